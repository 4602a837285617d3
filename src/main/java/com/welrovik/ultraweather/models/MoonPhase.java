/*
 * Keeps moon rise and set times as hour and minute integers in the MoonPhase table, linked to a
 * WeatherModel by a foreign key that cascades on update and delete. The same four values are also
 * parcelled for passing between components. Values arrive through the JSON constructor, through
 * update(JSONObject), which also saves, or through update(MoonPhase), which copies without saving.
 */
package com.welrovik.ultraweather.models;

import android.os.Parcel;
import android.os.Parcelable;

import com.activeandroid.Model;
import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;

import org.json.JSONObject;

@Table(name = "MoonPhase")
public class MoonPhase extends Model implements Parcelable {

	@Column(name = "WeatherModel", onUpdate = Column.ForeignKeyAction.CASCADE, onDelete = Column.ForeignKeyAction.CASCADE)
	private WeatherModel weatherModel;

	/**
	 * Hour and minute are stored separately; nothing here checks their ranges.
	 */
	@Column(name = "riseH")
	private int riseH;

	@Column(name = "riseM")
	private int riseM;

	@Column(name = "setH")
	private int setH;

	@Column(name = "setM")
	private int setM;

	public MoonPhase() {
	}

	/**
	 * optInt gives 0 for an absent key, so a missing time reads as 0:00 and cannot be told apart
	 * from a real value of zero. Nothing is saved here.
	 */
	public MoonPhase(JSONObject moonPhase) throws Throwable {
		this.riseH = moonPhase.optInt("rise_h");
		this.riseM = moonPhase.optInt("rise_m");
		this.setH = moonPhase.optInt("set_h");
		this.setM = moonPhase.optInt("set_m");
	}

	public void update(JSONObject moonPhase) throws Throwable {
		this.riseH = moonPhase.optInt("rise_h");
		this.riseM = moonPhase.optInt("rise_m");
		this.setH = moonPhase.optInt("set_h");
		this.setM = moonPhase.optInt("set_m");

		this.save();
	}

	/**
	 * Copies the four times from another instance but does not call save(), unlike the JSON
	 * update; the change reaches the database only if the caller saves. The weatherModel link is
	 * left as it is.
	 */
	public void update(MoonPhase moonPhase) {
		this.riseH = moonPhase.getRiseH();
		this.riseM = moonPhase.getRiseM();
		this.setH = moonPhase.getSetH();
		this.setM = moonPhase.getSetM();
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

	/**
	 * Unlike the other models here, MoonPhase exposes its owner through a getter.
	 */
	public WeatherModel getWeatherModel() {
		return weatherModel;
	}

	@Override
	public String toString() {
		return "MoonPhase{" +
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
	 * Writes four ints in the order MoonPhase(Parcel) reads them. weatherModel is not written.
	 */
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeInt(this.riseH);
		dest.writeInt(this.riseM);
		dest.writeInt(this.setH);
		dest.writeInt(this.setM);
	}

	public static final Parcelable.Creator<MoonPhase> CREATOR = new Parcelable.Creator<MoonPhase>() {
		public MoonPhase createFromParcel(Parcel source) {
			return new MoonPhase(source);
		}

		public MoonPhase[] newArray(int size) {
			return new MoonPhase[size];
		}
	};

	/**
	 * Reads the four ints back in the order they were written; the copy has no weatherModel.
	 */
	protected MoonPhase(Parcel in) {
		this.riseH = in.readInt();
		this.riseM = in.readInt();
		this.setH = in.readInt();
		this.setM = in.readInt();
	}
}
