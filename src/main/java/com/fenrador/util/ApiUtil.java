/*
 * Calls the weather web service whose address is the WEATHER_URL key of config.properties and
 * returns the JSON reply parsed into a map. Any transport, URI or JSON failure comes back as a
 * ServiceException.
 */
package com.fenrador.util;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONException;
import com.fenrador.lang.ServiceException;

import java.io.IOException;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.Map;

import org.apache.http.client.methods.CloseableHttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.utils.URIBuilder;
import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.impl.client.HttpClients;
import org.apache.http.util.EntityUtils;

/**
 * 外部接口调用
 */
public class ApiUtil {

	/**
	 * 按电站位置查询天气 (地址见 config.properties WEATHER_URL), 返回 {status, results:[{weather_data:[...]}]}
	 */
	public static Map<String, Object> getWeatherByPlantId(String location, String ak) throws ServiceException {
		try {
			// The location, a fixed json output format and the ak key are appended as query
			// parameters.
			URI uri = new URIBuilder(PropertiesUtil.getValue("config.properties", "WEATHER_URL"))
					.addParameter("location", location).addParameter("output", "json").addParameter("ak", ak).build();
			// Try-with-resources closes both the response and the client after the body is read,
			// whether parsing succeeds or not.
			try (CloseableHttpClient client = HttpClients.createDefault();
					CloseableHttpResponse response = client.execute(new HttpGet(uri))) {
				return JSON.parseObject(EntityUtils.toString(response.getEntity(), "UTF-8"));
			}
		} catch (IOException | URISyntaxException | JSONException e) {
			// Only the cause's message is kept in the new exception.
			throw new ServiceException("天气查询失败: " + e.getMessage());
		}
	}
}
