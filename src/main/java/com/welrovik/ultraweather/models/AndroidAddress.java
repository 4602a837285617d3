package com.welrovik.ultraweather.models;

import android.location.Address;

import com.activeandroid.Model;
import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;

/**
 * The place name Android's geocoder gives for a location's coordinates.
 */
@Table(name = "AndroidAddress")
public class AndroidAddress extends Model {

	/**
	 * Deleting or rekeying the owning WeatherModel row cascades to this row.
	 */
	@Column(name = "WeatherModel", onUpdate = Column.ForeignKeyAction.CASCADE, onDelete = Column.ForeignKeyAction.CASCADE)
	private WeatherModel weatherModel;

	@Column(name = "locality")
	private String locality;

	public AndroidAddress() {
	}

	/**
	 * locality is null when the geocoder gives none.
	 */
	public AndroidAddress(Address address) {
		this.locality = address.getLocality();
	}

	public void update(AndroidAddress androidAddress) {
		// A null address keeps the current locality.
		if (androidAddress != null) {
			this.locality = androidAddress.getLocality();
		}
	}

	public String getLocality() {
		return locality;
	}

	public void setWeatherModel(WeatherModel weatherModel) {
		this.weatherModel = weatherModel;
	}
}
