package com.welrovik.ultraweather.models;

import android.os.Parcel;
import android.os.Parcelable;

import com.activeandroid.Model;
import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;

import org.json.JSONObject;

@Table(name = "HourlyForecast")
public class HourlyForecast extends Model implements Parcelable {

	/**
	 * Deleting or rekeying the owning WeatherModel row cascades to this row.
	 */
	@Column(name = "WeatherModel", onUpdate = Column.ForeignKeyAction.CASCADE, onDelete = Column.ForeignKeyAction.CASCADE)
	private WeatherModel weatherModel;

	@Column(name = "hour")
	private int hour;

	@Column(name = "date")
	private String date;

	@Column(name = "icon")
	private String icon;

	@Column(name = "humidity")
	private double humidity;

	@Column(name = "temp")
	private double temp;

	@Column(name = "feelslike")
	private double feelslike;

	public HourlyForecast() {
	}

	/**
	 * A missing key gives 0 for hour and NaN for the doubles. date is not read here and comes from
	 * setDate.
	 */
	public HourlyForecast(JSONObject hourlyForecast) throws Throwable {
		this.hour = hourlyForecast.optInt("hour");
		this.icon = hourlyForecast.optString("icon");
		this.humidity = hourlyForecast.optDouble("humidity");
		this.temp = hourlyForecast.optDouble("temp");
		this.feelslike = hourlyForecast.optDouble("feelslike");
	}

	public int getHour() {
		return hour;
	}

	public String getDate() {
		return date;
	}

	public void setDate(String date) {
		this.date = date;
	}

	public String getIcon() {
		return icon;
	}

	public void setIcon(String icon) {
		this.icon = icon;
	}

	/**
	 * The getters box the stored doubles, so a missing value arrives as NaN, never null.
	 */
	public Double getHumidity() {
		return humidity;
	}

	public Double getTemp() {
		return temp;
	}

	public Double getFeelslike() {
		return feelslike;
	}

	public void setWeatherModel(WeatherModel weatherModel) {
		this.weatherModel = weatherModel;
	}

	@Override
	public String toString() {
		return "HourlyForecast{" +
				"hour=" + hour +
				", date='" + date + '\'' +
				", icon='" + icon + '\'' +
				", humidity=" + humidity +
				", temp=" + temp +
				", feelslike=" + feelslike +
				'}';
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// The write order must match the read order in the Parcel constructor. The owning model
		// and row id are not written, so a parcelled copy has no link to its row.
		dest.writeInt(this.hour);
		dest.writeString(this.date);
		dest.writeString(this.icon);
		dest.writeDouble(this.humidity);
		dest.writeDouble(this.temp);
		dest.writeDouble(this.feelslike);
	}

	public static final Creator<HourlyForecast> CREATOR = new Creator<HourlyForecast>() {
		public HourlyForecast createFromParcel(Parcel source) {
			return new HourlyForecast(source);
		}

		public HourlyForecast[] newArray(int size) {
			return new HourlyForecast[size];
		}
	};

	protected HourlyForecast(Parcel in) {
		this.hour = in.readInt();
		this.date = in.readString();
		this.icon = in.readString();
		this.humidity = in.readDouble();
		this.temp = in.readDouble();
		this.feelslike = in.readDouble();
	}
}
