/*
 * Stores one day of a forecast as an ActiveAndroid row in the DayForecast table, tied to a
 * WeatherModel by a foreign key that cascades on update and delete. It is also Parcelable, for
 * passing between components. The JSON constructor only fills fields, while update(JSONObject)
 * refills them from the same keys and then saves the row. The parcel writer and the parcel
 * constructor share one positional order, and neither carries the weatherModel link.
 */
package com.welrovik.ultraweather.models;

import android.os.Parcel;
import android.os.Parcelable;

import com.activeandroid.Model;
import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;

import org.json.JSONObject;

@Table(name = "DayForecast")
public class DayForecast extends Model implements Parcelable {

	/**
	 * Set only through setWeatherModel; none of the JSON or parcel paths touch it.
	 */
	@Column(name = "WeatherModel", onUpdate = Column.ForeignKeyAction.CASCADE, onDelete = Column.ForeignKeyAction.CASCADE)
	private WeatherModel weatherModel;

	/**
	 * Kept as an int straight from the period key; nothing here checks its range.
	 */
	@Column(name = "period")
	private int period;

	@Column(name = "day")
	private String day;

	@Column(name = "condition")
	private String condition;

	@Column(name = "icon")
	private String icon;

	/**
	 * Maximum and minimum temperatures are each stored in both units as received, with no
	 * conversion between them.
	 */
	@Column(name = "tempMaxF")
	private double tempMaxF;

	@Column(name = "tempMaxC")
	private double tempMaxC;

	@Column(name = "tempMinF")
	private double tempMinF;

	@Column(name = "tempMinC")
	private double tempMinC;

	/**
	 * Humidity is stored as whole numbers, unlike Current, which keeps humidity as a String.
	 */
	@Column(name = "humidityMin")
	private int humidityMin;

	@Column(name = "humidityMax")
	private int humidityMax;

	/**
	 * Leaves numbers at 0 and Strings null until set.
	 */
	public DayForecast() {
	}

	/**
	 * For an absent key, optInt yields 0 and optDouble yields NaN. A missing temperature therefore
	 * shows as NaN, but a missing period or humidity shows as 0, the same as a real zero. Nothing
	 * is saved here.
	 */
	public DayForecast(JSONObject dayForecast) throws Throwable {
		this.period = dayForecast.optInt("period");
		this.day = dayForecast.optString("day");
		this.condition = dayForecast.optString("condition");
		this.icon = dayForecast.optString("icon");
		this.tempMaxF = dayForecast.optDouble("temp_max_f");
		this.tempMaxC = dayForecast.optDouble("temp_max_c");
		this.tempMinF = dayForecast.optDouble("temp_min_f");
		this.tempMinC = dayForecast.optDouble("temp_min_c");
		this.humidityMax = dayForecast.optInt("humidity_max");
		this.humidityMin = dayForecast.optInt("humidity_min");
	}

	/**
	 * Repeats the constructor's mapping and then saves. There is no update from another
	 * DayForecast, so copying between instances goes through JSON or the setters.
	 */
	public void update(JSONObject dayForecast) throws Throwable {
		this.period = dayForecast.optInt("period");
		this.day = dayForecast.optString("day");
		this.condition = dayForecast.optString("condition");
		this.icon = dayForecast.optString("icon");
		this.tempMaxF = dayForecast.optDouble("temp_max_f");
		this.tempMaxC = dayForecast.optDouble("temp_max_c");
		this.tempMinF = dayForecast.optDouble("temp_min_f");
		this.tempMinC = dayForecast.optDouble("temp_min_c");
		this.humidityMax = dayForecast.optInt("humidity_max");
		this.humidityMin = dayForecast.optInt("humidity_min");

		this.save();
	}

	/**
	 * Getters box the stored primitives and setters unbox their argument, so passing null to any
	 * setter throws NullPointerException.
	 */
	public Integer getPeriod() {
		return period;
	}

	public void setPeriod(Integer period) {
		this.period = period;
	}

	public String getDay() {
		return day;
	}

	public void setDay(String day) {
		this.day = day;
	}

	public String getCondition() {
		return condition;
	}

	public void setCondition(String condition) {
		this.condition = condition;
	}

	public String getIcon() {
		return icon;
	}

	public void setIcon(String icon) {
		this.icon = icon;
	}

	public Double getTempMaxF() {
		return tempMaxF;
	}

	public void setTempMaxF(Double tempMaxF) {
		this.tempMaxF = tempMaxF;
	}

	public Double getTempMaxC() {
		return tempMaxC;
	}

	public void setTempMaxC(Double tempMaxC) {
		this.tempMaxC = tempMaxC;
	}

	public Double getTempMinF() {
		return tempMinF;
	}

	public void setTempMinF(Double tempMinF) {
		this.tempMinF = tempMinF;
	}

	public Double getTempMinC() {
		return tempMinC;
	}

	public void setTempMinC(Double tempMinC) {
		this.tempMinC = tempMinC;
	}

	public Integer getHumidityMin() {
		return humidityMin;
	}

	public void setHumidityMin(Integer humidityMin) {
		this.humidityMin = humidityMin;
	}

	public Integer getHumidityMax() {
		return humidityMax;
	}

	public void setHumidityMax(Integer humidityMax) {
		this.humidityMax = humidityMax;
	}

	public void setWeatherModel(WeatherModel weatherModel) {
		this.weatherModel = weatherModel;
	}

	@Override
	public String toString() {
		return "DayForecast{" +
				"period=" + period +
				", day='" + day + '\'' +
				", condition='" + condition + '\'' +
				", icon='" + icon + '\'' +
				", tempMaxF=" + tempMaxF +
				", tempMaxC=" + tempMaxC +
				", tempMinF=" + tempMinF +
				", tempMinC=" + tempMinC +
				", humidityMin=" + humidityMin +
				", humidityMax=" + humidityMax +
				'}';
	}

	@Override
	public int describeContents() {
		return 0;
	}

	/**
	 * The order here must match DayForecast(Parcel) exactly. humidityMin is written before
	 * humidityMax, the reverse of the JSON reading order; only agreement with the parcel
	 * constructor matters.
	 */
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeInt(this.period);

		dest.writeString(this.day);

		dest.writeString(this.condition);

		dest.writeString(this.icon);

		dest.writeDouble(this.tempMaxF);

		dest.writeDouble(this.tempMaxC);

		dest.writeDouble(this.tempMinF);

		dest.writeDouble(this.tempMinC);

		dest.writeInt(this.humidityMin);
		dest.writeInt(this.humidityMax);
	}

	/**
	 * Android uses this static CREATOR to rebuild instances; createFromParcel delegates to the
	 * parcel constructor.
	 */
	public static final Creator<DayForecast> CREATOR = new Creator<DayForecast>() {
		public DayForecast createFromParcel(Parcel source) {
			return new DayForecast(source);
		}

		public DayForecast[] newArray(int size) {
			return new DayForecast[size];
		}
	};

	/**
	 * Reads back in writeToParcel's order. The copy has no weatherModel and is not saved.
	 */
	protected DayForecast(Parcel in) {
		this.period = in.readInt();
		this.day = in.readString();
		this.condition = in.readString();
		this.icon = in.readString();
		this.tempMaxF = in.readDouble();
		this.tempMaxC = in.readDouble();
		this.tempMinF = in.readDouble();
		this.tempMinC = in.readDouble();
		this.humidityMin = in.readInt();
		this.humidityMax = in.readInt();
	}
}
