/*
 * Stored weather for one plant and day. All readings, including wind, both temperatures and the
 * picture address, are kept as text, so callers must parse any number they need.
 */
package com.fenrador.bean;

/**
 * 电站天气 (sys_weather)
 */
public class SysWeather {

	private Integer plantId;
	/**
	 * The day the row belongs to; SysWeatherMapper finds today's row by passing the day's midnight
	 * timestamp here.
	 */
	private Long dataTime;
	private String weather;
	private String dayPictureUrl;
	private String wind;
	private String temperature;
	private String currentTemperature;

	public Integer getPlantId() {
		return plantId;
	}

	public void setPlantId(Integer plantId) {
		this.plantId = plantId;
	}

	public Long getDataTime() {
		return dataTime;
	}

	public void setDataTime(Long dataTime) {
		this.dataTime = dataTime;
	}

	public String getWeather() {
		return weather;
	}

	public void setWeather(String weather) {
		this.weather = weather;
	}

	public String getDayPictureUrl() {
		return dayPictureUrl;
	}

	public void setDayPictureUrl(String dayPictureUrl) {
		this.dayPictureUrl = dayPictureUrl;
	}

	public String getWind() {
		return wind;
	}

	public void setWind(String wind) {
		this.wind = wind;
	}

	public String getTemperature() {
		return temperature;
	}

	public void setTemperature(String temperature) {
		this.temperature = temperature;
	}

	public String getCurrentTemperature() {
		return currentTemperature;
	}

	public void setCurrentTemperature(String currentTemperature) {
		this.currentTemperature = currentTemperature;
	}
}
