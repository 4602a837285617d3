package com.welrovik.ultraweather.models;

import android.os.Parcel;
import android.os.Parcelable;

import com.activeandroid.Model;
import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;

import org.json.JSONObject;

@Table(name = "Location")
public class Location extends Model implements Parcelable {

	/**
	 * Deleting or rekeying the owning WeatherModel row cascades to this row.
	 */
	@Column(name = "WeatherModel", onUpdate = Column.ForeignKeyAction.CASCADE, onDelete = Column.ForeignKeyAction.CASCADE)
	private WeatherModel weatherModel;

	@Column(name = "city")
	private String city;

	@Column(name = "lat")
	private double lat;

	@Column(name = "lng")
	private double lng;

	/** The city's offset from UTC, "+hhmm". */
	@Column(name = "localOffset")
	private String localOffset;

	public Location() {
	}

	/**
	 * A missing lat or lng gives NaN. The JSON key local_offset fills localOffset.
	 */
	public Location(JSONObject location) throws Throwable {
		this.city = location.optString("city");
		this.lat = location.optDouble("lat");
		this.lng = location.optDouble("lng");
		this.localOffset = location.optString("local_offset");
	}

	/**
	 * Copies every data field but keeps this row's id and owning model. A null location throws.
	 */
	public void update(Location location) {
		this.city = location.getCity();
		this.lat = location.getLat();
		this.lng = location.getLng();
		this.localOffset = location.getLocalOffset();
	}

	public String getCity() {
		return city;
	}

	public double getLat() {
		return lat;
	}

	public double getLng() {
		return lng;
	}

	public String getLocalOffset() {
		return localOffset;
	}

	public void setWeatherModel(WeatherModel weatherModel) {
		this.weatherModel = weatherModel;
	}

	@Override
	public String toString() {
		return "Location{" +
				"city='" + city + '\'' +
				", lat=" + lat +
				", lng=" + lng +
				", localOffset='" + localOffset + '\'' +
				'}';
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// The write order must match the read order in the Parcel constructor. The owning model is
		// not written.
		dest.writeString(this.city);
		dest.writeDouble(this.lat);
		dest.writeDouble(this.lng);
		dest.writeString(this.localOffset);
	}

	public static final Creator<Location> CREATOR = new Creator<Location>() {
		public Location createFromParcel(Parcel source) {
			return new Location(source);
		}

		public Location[] newArray(int size) {
			return new Location[size];
		}
	};

	protected Location(Parcel in) {
		this.city = in.readString();
		this.lat = in.readDouble();
		this.lng = in.readDouble();
		this.localOffset = in.readString();
	}
}
