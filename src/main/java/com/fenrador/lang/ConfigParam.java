/*
 * Deployment settings that Spring injects from property placeholders when the bean is created;
 * only LOCATION has a default, "0". Every value stays text, prices and per-kWh factors included,
 * so readers must parse numbers themselves.
 */
package com.fenrador.lang;

import org.springframework.beans.factory.annotation.Value;
import org.springframework.stereotype.Component;

/**
 * 系统配置 (config.properties)
 */
@Component
public class ConfigParam {

	/** 系统图片存放目录 (无结尾斜杠) */
	@Value("${SYSTEM_PHOTO_URL}")
	private String systemPhotoUrl;
	/** 系统图片访问地址前缀 */
	@Value("${SYSTEM_PHOTO_REQUEST_URL}")
	private String systemPhotoRequestUrl;
	/** 电站图片存放目录 (无结尾斜杠) */
	@Value("${PLANT_PHOTO_URL}")
	private String plantPhotoURL;
	/** 电站图片访问地址前缀 */
	@Value("${PLANT_PHOTO_REQUEST_URL}")
	private String plantPhotoRequestURL;
	/** 默认区域, '0' 为全国 */
	@Value("${LOCATION:0}")
	private String location;
	/** 天气服务 ak */
	@Value("${BAIDU_APP_AK}")
	private String baiduAppAk;
	/** 默认电价 (元/kWh) */
	@Value("${POWER_PRICE}")
	private String powerPrice;
	/** 每kWh 减排CO2 */
	@Value("${CO2}")
	private String co2;
	/** 每kWh 等效植树 */
	@Value("${TREE}")
	private String tree;
	/** 每kWh 节约标准煤 */
	@Value("${COAL}")
	private String coal;

	/**
	 * Directory path without a trailing slash, so a separator must be added when a file name is
	 * joined on.
	 */
	public String getSystemPhotoUrl() {
		return systemPhotoUrl;
	}

	public String getSystemPhotoRequestUrl() {
		return systemPhotoRequestUrl;
	}

	public String getPlantPhotoURL() {
		return plantPhotoURL;
	}

	public String getPlantPhotoRequestURL() {
		return plantPhotoRequestURL;
	}

	public String getLocation() {
		return location;
	}

	public String getBaiduAppAk() {
		return baiduAppAk;
	}

	/**
	 * Fallback price held as text; parse it before multiplying it by energy.
	 */
	public String getPowerPrice() {
		return powerPrice;
	}

	public String getCo2() {
		return co2;
	}

	public String getTree() {
		return tree;
	}

	public String getCoal() {
		return coal;
	}
}
