/*
 * Keeps sun rise and set times as hour and minute integers in the SunPhase table, linked to a
 * WeatherModel by a foreign key that cascades on update and delete, and parcels them. Both JSON
 * paths store -1 for any absent key, and hasSunPhase treats -1 in any field as no data.
 * update(JSONObject) saves the row, while update(SunPhase) only copies.
 */
package com.welrovik.ultraweather.models;

import android.os.Parcel;
import android.os.Parcelable;

import com.activeandroid.Model;
import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;

import org.json.JSONObject;

@Table(name = "SunPhase")
public class SunPhase extends Model implements Parcelable {

	@Column(name = "WeatherModel", onUpdate = Column.ForeignKeyAction.CASCADE, onDelete = Column.ForeignKeyAction.CASCADE)
	private WeatherModel weatherModel;

	@Column(name = "riseH")
	private int riseH;

	@Column(name = "riseM")
	private int riseM;

	@Column(name = "setH")
	private int setH;

	@Column(name = "setM")
	private int setM;

	/**
	 * Leaves all four fields at 0, not -1, so hasSunPhase returns true for a blank instance until
	 * values are set.
	 */
	public SunPhase() {
	}

	/**
	 * -1 marks an absent key. For example, JSON with rise_h 6, rise_m 30 and set_h 18 but no set_m
	 * gives setM = -1, and hasSunPhase then returns false. Nothing is saved here.
	 */
	public SunPhase(JSONObject sunPhase) throws Throwable {
		this.riseH = sunPhase.optInt("rise_h", -1);
		this.riseM = sunPhase.optInt("rise_m", -1);
		this.setH = sunPhase.optInt("set_h", -1);
		this.setM = sunPhase.optInt("set_m", -1);
	}

	/**
	 * Same mapping and -1 default as the constructor, followed by save().
	 */
	public void update(JSONObject sunPhase) throws Throwable {
		this.riseH = sunPhase.optInt("rise_h", -1);
		this.riseM = sunPhase.optInt("rise_m", -1);
		this.setH = sunPhase.optInt("set_h", -1);
		this.setM = sunPhase.optInt("set_m", -1);

		this.save();
	}

	/**
	 * Copies the four times, including any -1 markers, but does not call save(), unlike the JSON
	 * update. The weatherModel link stays unchanged.
	 */
	public void update(SunPhase sunPhase) {
		this.riseH = sunPhase.getRiseH();
		this.riseM = sunPhase.getRiseM();
		this.setH = sunPhase.getSetH();
		this.setM = sunPhase.getSetM();
	}

	public Integer getRiseH() {
		return riseH;
	}

	public void setRiseH(Integer riseH) {
		this.riseH = riseH;
	}

	public Integer getRiseM() {
		return riseM;
	}

	public void setRiseM(Integer riseM) {
		this.riseM = riseM;
	}

	public Integer getSetH() {
		return setH;
	}

	public void setSetH(Integer setH) {
		this.setH = setH;
	}

	public Integer getSetM() {
		return setM;
	}

	public void setSetM(Integer setM) {
		this.setM = setM;
	}

	public void setWeatherModel(WeatherModel weatherModel) {
		this.weatherModel = weatherModel;
	}

	@Override
	public String toString() {
		return "SunPhase{" +
			   "riseH=" + riseH +
			   ", riseM=" + riseM +
			   ", setH=" + setH +
			   ", setM=" + setM +
			   '}';
	}

	@Override
	public int describeContents() {
		return 0;
	}

	/**
	 * Writes four ints in the order SunPhase(Parcel) reads them; -1 markers pass through the
	 * parcel unchanged.
	 */
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeInt(this.riseH);

		dest.writeInt(this.riseM);

		dest.writeInt(this.setH);

		dest.writeInt(this.setM);
	}

	public static final Creator<SunPhase> CREATOR = new Creator<SunPhase>() {
		public SunPhase createFromParcel(Parcel source) {
			return new SunPhase(source);
		}

		public SunPhase[] newArray(int size) {
			return new SunPhase[size];
		}
	};

	protected SunPhase(Parcel in) {
		this.riseH = in.readInt();
		this.riseM = in.readInt();
		this.setH = in.readInt();
		this.setM = in.readInt();
	}

	/**
	 * Returns true only when none of the four fields is -1. A single missing part, for example
	 * setM = -1 with the others set, makes it false.
	 */
	public boolean hasSunPhase(){
		return !(riseH==-1 || riseM==-1 || setH==-1 || setM== -1);
	}
}
