/*
 * Holds one snapshot of current weather conditions. It is stored as an ActiveAndroid row in the
 * Current table and linked to its owning WeatherModel by a foreign key that cascades on update and
 * delete. It is also Parcelable, so it can be passed between Android components. Values come in
 * through the JSON constructor, which only fills fields, or through the two update methods, which
 * overwrite every weather field and then call save() to write the row. The parcel writer and the
 * parcel constructor must keep the same field order, because values are read back by position. A
 * static helper maps a raw description to localized text through two parallel string-array
 * resources.
 */
package com.welrovik.ultraweather.models;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;

import com.activeandroid.Model;
import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;
import com.welrovik.ultraweather.R;

import org.json.JSONObject;

@Table(name = "Current")
public class Current extends Model implements Parcelable {

    /**
     * Link to the owning WeatherModel. It is set only through setWeatherModel and never from JSON,
     * from a parcel or by update(Current), so the row is linked only if this is set before saving.
     */
    @Column(name = "WeatherModel", onUpdate = Column.ForeignKeyAction.CASCADE, onDelete = Column.ForeignKeyAction.CASCADE)
    private WeatherModel weatherModel;

    /**
     * Each measurement is kept in both units side by side, as the source gives them. Nothing here
     * converts one unit into the other, so a pair can disagree if only one of its setters is
     * called.
     */
    @Column(name = "tempF")
    private double tempF;

    @Column(name = "tempC")
    private double tempC;

    /**
     * Unlike the other measurements, humidity is kept as a String, exactly as optString returns
     * it.
     */
    @Column(name = "humidity")
    private String humidity;

    @Column(name = "description")
    private String description;

    @Column(name = "icon")
    private String icon;

    @Column(name = "feelC")
    private double feelC;

    @Column(name = "feelF")
    private double feelF;

    @Column(name = "pressureMb")
    private double pressureMb;

    @Column(name = "pressureIn")
    private double pressureIn;

    @Column(name = "visibilityMi")
    private double visibilityMi;

    @Column(name = "visibilityKm")
    private double visibilityKm;

    @Column(name = "windMph")
    private double windMph;

    @Column(name = "windKph")
    private double windKph;

    @Column(name = "fallout")
    private double fallout;

    /**
     * Leaves every double at 0 and every String null, unlike the JSON path, which yields NaN and
     * empty strings for absent keys.
     */
    public Current() {
    }

    /**
     * Fills fields without saving. For an absent key, optDouble gives NaN and optString gives an
     * empty string, so a partial payload does not throw here and the missing values simply show up
     * as NaN or empty text.
     */
    public Current(JSONObject current) throws Throwable {
        this.tempF = current.optDouble("temp_f");
        this.tempC = current.optDouble("temp_c");
        this.humidity = current.optString("humidity");
        this.description = current.optString("description");
        this.icon = current.optString("icon");
        this.feelC = current.optDouble("feel_c");
        this.feelF = current.optDouble("feel_f");
        this.pressureMb = current.optDouble("pressure_mb");
        this.pressureIn = current.optDouble("pressure_in");
        this.visibilityMi = current.optDouble("visibility_mi");
        this.visibilityKm = current.optDouble("visibility_km");
        this.windMph = current.optDouble("wind_mph");
        this.windKph = current.optDouble("wind_kph");
        this.fallout = current.optDouble("fallout");
    }

    /**
     * Uses the same key mapping as the JSON constructor and then writes the row with save(). When
     * a field is added, keep both key lists in step.
     */
    public void update(JSONObject current) throws Throwable {
        this.tempF = current.optDouble("temp_f");
        this.tempC = current.optDouble("temp_c");
        this.humidity = current.optString("humidity");
        this.description = current.optString("description");
        this.icon = current.optString("icon");
        this.feelC = current.optDouble("feel_c");
        this.feelF = current.optDouble("feel_f");
        this.pressureMb = current.optDouble("pressure_mb");
        this.pressureIn = current.optDouble("pressure_in");
        this.visibilityMi = current.optDouble("visibility_mi");
        this.visibilityKm = current.optDouble("visibility_km");
        this.windMph = current.optDouble("wind_mph");
        this.windKph = current.optDouble("wind_kph");
        this.fallout = current.optDouble("fallout");

        this.save();
    }

    /**
     * Copies all fourteen weather values from another instance and saves. The other instance's
     * weatherModel is not copied, so this row keeps its own link.
     */
    public void update(Current current) {
        this.tempF = current.getTempF();
        this.tempC = current.getTempC();
        this.humidity = current.getHumidity();
        this.description = current.getDescription();
        this.icon = current.getIcon();
        this.feelC = current.getFeelC();
        this.feelF = current.getFeelF();
        this.pressureMb = current.getPressureMb();
        this.pressureIn = current.getPressureIn();
        this.visibilityMi = current.getVisibilityMi();
        this.visibilityKm = current.getVisibilityKm();
        this.windMph = current.getWindMph();
        this.windKph = current.getWindKph();
        this.fallout = current.getFallout();

        this.save();
    }

    /**
     * Getters box the stored primitives into Double and setters unbox their argument, so passing
     * null to any of these setters throws NullPointerException.
     */
    public Double getTempF() {
        return tempF;
    }

    public void setTempF(Double tempF) {
        this.tempF = tempF;
    }

    public Double getTempC() {
        return tempC;
    }

    public void setTempC(Double tempC) {
        this.tempC = tempC;
    }

    public String getHumidity() {
        return humidity;
    }

    public void setHumidity(String humidity) {
        this.humidity = humidity;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getIcon() {
        return icon;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public Double getFeelC() {
        return feelC;
    }

    public void setFeelC(Double feelC) {
        this.feelC = feelC;
    }

    public Double getFeelF() {
        return feelF;
    }

    public void setFeelF(Double feelF) {
        this.feelF = feelF;
    }

    public Double getPressureMb() {
        return pressureMb;
    }

    public void setPressureMb(Double pressureMb) {
        this.pressureMb = pressureMb;
    }

    public Double getPressureIn() {
        return pressureIn;
    }

    public void setPressureIn(Double pressureIn) {
        this.pressureIn = pressureIn;
    }

    public Double getVisibilityMi() {
        return visibilityMi;
    }

    public void setVisibilityMi(Double visibilityMi) {
        this.visibilityMi = visibilityMi;
    }

    public Double getVisibilityKm() {
        return visibilityKm;
    }

    public void setVisibilityKm(Double visibilityKm) {
        this.visibilityKm = visibilityKm;
    }

    public Double getWindMph() {
        return windMph;
    }

    public void setWindMph(Double windMph) {
        this.windMph = windMph;
    }

    public Double getWindKph() {
        return windKph;
    }

    public void setWindKph(Double windKph) {
        this.windKph = windKph;
    }

    public Double getFallout() {
        return fallout;
    }

    public void setFallout(Double fallout) {
        this.fallout = fallout;
    }

    public void setWeatherModel(WeatherModel weatherModel) {
        this.weatherModel = weatherModel;
    }

    /**
     * Lists the weather values only; weatherModel is left out.
     */
    @Override
    public String toString() {
        return "Current{" +
                "tempF=" + tempF +
                ", tempC=" + tempC +
                ", humidity='" + humidity + '\'' +
                ", description='" + description + '\'' +
                ", icon='" + icon + '\'' +
                ", feelC=" + feelC +
                ", feelF=" + feelF +
                ", pressureMb=" + pressureMb +
                ", pressureIn=" + pressureIn +
                ", visibilityMi=" + visibilityMi +
                ", visibilityKm=" + visibilityKm +
                ", windMph=" + windMph +
                ", windKph=" + windKph +
                ", fallout=" + fallout +
                '}';
    }

    /**
     * No file descriptors are written into the parcel, hence 0.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Writes fourteen values in a fixed order that Current(Parcel) reads back by position. Adding,
     * removing or reordering a field here without the same change there shifts every later value.
     * weatherModel is not written.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeDouble(this.tempF);
        dest.writeDouble(this.tempC);
        dest.writeString(this.humidity);

        dest.writeString(this.description);

        dest.writeString(this.icon);

        dest.writeDouble(this.feelC);

        dest.writeDouble(this.feelF);

        dest.writeDouble(this.pressureMb);

        dest.writeDouble(this.pressureIn);

        dest.writeDouble(this.visibilityMi);

        dest.writeDouble(this.visibilityKm);

        dest.writeDouble(this.windMph);

        dest.writeDouble(this.windKph);
        dest.writeDouble(this.fallout);
    }

    /**
     * Android looks up this static CREATOR field to rebuild instances from a parcel.
     * createFromParcel hands off to the parcel constructor.
     */
    public static final Parcelable.Creator<Current> CREATOR = new Parcelable.Creator<Current>() {
        public Current createFromParcel(Parcel source) {
            return new Current(source);
        }

        public Current[] newArray(int size) {
            return new Current[size];
        }
    };

    /**
     * Reads values in exactly the order writeToParcel wrote them. The result has no weatherModel
     * and has not been saved.
     */
    protected Current(Parcel in) {
        this.tempF = in.readDouble();
        this.tempC = in.readDouble();
        this.humidity = in.readString();
        this.description = in.readString();
        this.icon = in.readString();
        this.feelC = in.readDouble();
        this.feelF = in.readDouble();
        this.pressureMb = in.readDouble();
        this.pressureIn = in.readDouble();
        this.visibilityMi = in.readDouble();
        this.visibilityKm = in.readDouble();
        this.windMph = in.readDouble();
        this.windKph = in.readDouble();
        this.fallout = in.readDouble();
    }

    /**
     * Finds the first key in description_keys that equals the trimmed description, ignoring case,
     * and returns the entry at the same index in description_values. For example, a description
     * whose trimmed text matches the key at index 4 returns description_values[4]. With no match,
     * the input is returned unchanged. If anything throws, such as a null description or a values
     * array shorter than the key array, the stack trace is printed and the input is also returned
     * unchanged.
     */
    public static String getLocalizedDescription(String description, Context context) {
        String customDescription = description;
        try {
            String arKeys[] = context.getResources().getStringArray(R.array.description_keys);
            for (int i = 0; i < arKeys.length; i++) {
                if (arKeys[i].equalsIgnoreCase(description.trim())) {
                    // The values array is loaded only after a key matches, and the loop returns on
                    // the first match.
                    String arValues[] = context.getResources().getStringArray(R.array.description_values);

                    customDescription = arValues[i];
                    return customDescription;
                }
            }
        } catch (Throwable throwable) {
            throwable.printStackTrace();
        }
        return customDescription;

    }
}
