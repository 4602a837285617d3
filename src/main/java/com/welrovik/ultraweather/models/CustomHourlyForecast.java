package com.welrovik.ultraweather.models;

/**
 * A row of the hourly list that is no forecast: the sunrise or sunset, at its time ("h:m").
 */
public class CustomHourlyForecast extends HourlyForecast {

	/**
	 * Not a column and not parcelled, so time is lost when the row is stored or sent through a
	 * Parcel.
	 */
	private String time;

	public String getTime() {
		return time;
	}

	public void setTime(String time) {
		this.time = time;
	}
}
