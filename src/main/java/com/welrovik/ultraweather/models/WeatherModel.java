/*
 * Holds one location's weather as an ActiveAndroid row, with child records (location, current
 * conditions, sun and moon phase, address, hourly and daily forecasts) that point back to it
 * through a "WeatherModel" column. Instances are built from a JSON response, rebuilt from a
 * Parcel, or loaded from the database, in which case the children are read lazily by their getters
 * on first use. update copies a fresh instance into an existing one and removes the old forecast
 * rows, and saveAll then writes the parent and every child it holds. Static lookups turn condition
 * codes such as "rain" or "nt_rain" into icon and background drawable ids.
 */
package com.welrovik.ultraweather.models;

import android.os.Parcel;
import android.os.Parcelable;
import android.util.Log;

import com.activeandroid.Model;
import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;
import com.activeandroid.query.Delete;
import com.activeandroid.query.Select;
import com.welrovik.ultraweather.R;

import io.reactivex.Observable;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

@Table(name = "WeatherModel")
public class WeatherModel extends Model implements Parcelable {

    /**
     * Not read by anything in this class.
     */
    public static double DEFAULT_VALUE = -9999.0d;
    private static final String TAG = "logd";
    /**
     * Lets Android rebuild a model from a Parcel through the protected Parcel constructor, for
     * example when the model is passed in a Bundle or Intent.
     */
    public static final Parcelable.Creator<WeatherModel> CREATOR = new Parcelable.Creator<WeatherModel>() {
        public WeatherModel createFromParcel(Parcel source) {
            return new WeatherModel(source);
        }

        public WeatherModel[] newArray(int size) {
            return new WeatherModel[size];
        }
    };
    /**
     * Not an ActiveAndroid column and not written to the Parcel, so it is set only through
     * setAndroidAddress or update, and a parcelled copy arrives with it null.
     */
    private AndroidAddress androidAddress;
    private Current current;
    /**
     * Both forecast lists start as synchronized wrappers. The getters load them from the database
     * while they are empty, so a saved model with no forecast rows is queried again on every call.
     */
    private List<DayForecast> dayForecast;
    private List<HourlyForecast> hourlyForecast;
    /**
     * Travels only through the Parcel and toString. It is not a database column and has only
     * private accessors.
     */
    private boolean isSelected;
    /**
     * Starts at -1 in every constructor. A real position comes only from setLocationOrder.
     */
    @Column(name = "locationOrder")
    private int locationOrder;
    private Location location;
    private MoonPhase moonPhase;
    @Column(name = "primaryLocation")
    private boolean primaryLocation;
    /**
     * requestLat and requestLng use -1 to mean "not given", and their getters then fall back to
     * the stored Location's coordinates.
     */
    @Column(name = "requestLat")
    private double requestLat;
    @Column(name = "requestLng")
    private double requestLng;
    @Column(name = "requestName")
    private String requestName;
    /**
     * Milliseconds since the epoch. It is set when the model is built from JSON or updated, and
     * set to 0 by prePopulate and resetTimeStamp.
     */
    @Column(name = "timeStamp")
    private long timeStamp;
    private SunPhase sunPhase;
    @Column(name = "weatherTime")
    private String weatherTime;

    /**
     * No-argument constructor, which ActiveAndroid also needs to make instances for rows it reads.
     * The children stay null so the getters load them lazily once the row has an id.
     */
    public WeatherModel() {
        hourlyForecast = Collections.synchronizedList(new ArrayList<>());
        dayForecast = Collections.synchronizedList(new ArrayList<>());
        locationOrder = -1;
        requestLng = -1;
        requestLat = -1;
        timeStamp = 0;
    }

    public int describeContents() {
        return 0;
    }

    /**
     * The write order here must match the read order in WeatherModel(Parcel) field for field.
     * Adding, removing or reordering a write without the matching read shifts every later value.
     * The database id and androidAddress are not written.
     */
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeParcelable(location, 0);
        dest.writeParcelable(current, 0);
        dest.writeTypedList(hourlyForecast);
        dest.writeTypedList(dayForecast);
        dest.writeParcelable(sunPhase, 0);
        dest.writeParcelable(moonPhase, 0);
        dest.writeString(weatherTime);
        dest.writeByte(primaryLocation ? (byte) 1 : (byte) 0);
        dest.writeInt(locationOrder);
        dest.writeString(requestName);
        dest.writeDouble(requestLng);
        dest.writeDouble(requestLat);
        dest.writeByte(isSelected ? (byte) 1 : (byte) 0);
        dest.writeLong(timeStamp);
    }

    /**
     * The defaults are assigned first and then overwritten, so the result matches a default-built
     * model except for the values that travel in the parcel.
     */
    protected WeatherModel(Parcel in) {
        hourlyForecast = Collections.synchronizedList(new ArrayList<>());
        dayForecast = Collections.synchronizedList(new ArrayList<>());
        locationOrder = -1;
        requestLng = -1;
        requestLat = -1;
        timeStamp = 0;
        location = in.readParcelable(Location.class.getClassLoader());
        current = in.readParcelable(Current.class.getClassLoader());
        // createTypedArrayList returns a plain ArrayList, so it is wrapped again to keep the lists
        // synchronized, like the other constructors.
        hourlyForecast = Collections.synchronizedList(in.createTypedArrayList(HourlyForecast.CREATOR));
        dayForecast = Collections.synchronizedList(in.createTypedArrayList(DayForecast.CREATOR));
        sunPhase = in.readParcelable(SunPhase.class.getClassLoader());
        moonPhase = in.readParcelable(MoonPhase.class.getClassLoader());
        weatherTime = in.readString();
        primaryLocation = in.readByte() != 0;
        locationOrder = in.readInt();
        requestName = in.readString();
        requestLng = in.readDouble();
        requestLat = in.readDouble();
        isSelected = in.readByte() != 0;
        timeStamp = in.readLong();
    }

    /**
     * Builds a full model from one response object. Each child is made from its own key and linked
     * back through setWeatherModel so it carries this parent when saved. The org.json get methods
     * throw when a key is missing or has the wrong type, so a partial response fails the whole
     * constructor instead of leaving fields null.
     */
    public WeatherModel(JSONObject json) throws Throwable {
        hourlyForecast = Collections.synchronizedList(new ArrayList<>());
        dayForecast = Collections.synchronizedList(new ArrayList<>());
        locationOrder = -1;
        requestLng = -1;
        requestLat = -1;
        timeStamp = 0;
        // Records when the data was fetched, replacing the 0 set just above.
        timeStamp = System.currentTimeMillis();
        location = new Location(json.getJSONObject("location"));
        location.setWeatherModel(this);
        current = new Current(json.getJSONObject("current"));
        current.setWeatherModel(this);
        sunPhase = new SunPhase(json.getJSONObject("sun_phase"));
        sunPhase.setWeatherModel(this);
        moonPhase = new MoonPhase(json.getJSONObject("moon_phase"));
        moonPhase.setWeatherModel(this);
        // androidAddress is never assigned in this constructor, so this link only matters if a
        // field initializer sets it.
        if (androidAddress != null) {
            androidAddress.setWeatherModel(this);
        }
        // Forecast entries keep the order of the JSON arrays. For example, an array of 24 hourly
        // objects yields 24 HourlyForecast children, each linked to this model.
        JSONArray hourly = json.getJSONArray("hourly_forecast");
        for (int i = 0; i < hourly.length(); i++) {
            HourlyForecast forecast = new HourlyForecast(hourly.getJSONObject(i));
            forecast.setWeatherModel(this);
            hourlyForecast.add(forecast);
        }
        JSONArray day = json.getJSONArray("day_forecast");
        for (int i = 0; i < day.length(); i++) {
            DayForecast forecast = new DayForecast(day.getJSONObject(i));
            forecast.setWeatherModel(this);
            dayForecast.add(forecast);
        }
        weatherTime = json.getString("weather_time");
    }

    /**
     * Merges freshly fetched data into this instance, which may already be saved, and returns
     * this. Any single child that is missing is first created and linked, so the child's own
     * update always has a target. The lock on this is the same one saveAll takes, so an update and
     * a save of the same model cannot interleave.
     */
    public WeatherModel update(WeatherModel newData) {
        synchronized (this) {
            this.timeStamp = System.currentTimeMillis();
            if (this.location == null) {
                this.location = new Location();
                this.location.setWeatherModel(this);
            }
            this.location.update(newData.getLocation());
            if (this.current == null) {
                this.current = new Current();
                this.current.setWeatherModel(this);
            }
            this.current.update(newData.getCurrent());
            if (this.sunPhase == null) {
                this.sunPhase = new SunPhase();
                this.sunPhase.setWeatherModel(this);
            }
            this.sunPhase.update(newData.getSunPhase());
            if (this.moonPhase == null) {
                this.moonPhase = new MoonPhase();
                this.moonPhase.setWeatherModel(this);
            }
            this.moonPhase.update(newData.getMoonPhase());
            // The address link is set outside the null check, so an address that was set earlier
            // without a parent is linked too.
            if (this.androidAddress == null) {
                this.androidAddress = new AndroidAddress();
            }
            this.androidAddress.setWeatherModel(this);
            this.androidAddress.update(newData.getAndroidAddress());
            // Only a saved model has forecast rows to remove. The deletes run at once in the
            // database, and nothing here saves, so until saveAll runs the database holds no
            // forecast rows for this model.
            if (getId() != null) {
                new Delete().from(HourlyForecast.class).where("WeatherModel = ?", getId()).execute();
                new Delete().from(DayForecast.class).where("WeatherModel = ?", getId()).execute();
            }
            // The new forecast objects are moved over rather than copied, so they now point at
            // this model and are written under its id by the next saveAll.
            for (HourlyForecast forecast : newData.getHourlyForecast()) {
                forecast.setWeatherModel(this);
            }
            // The old lists are cleared in place rather than replaced, so the synchronized
            // wrappers from the constructors are kept.
            this.hourlyForecast.clear();
            this.hourlyForecast.addAll(newData.getHourlyForecast());
            for (DayForecast forecast : newData.getDayForecast()) {
                forecast.setWeatherModel(this);
            }
            this.dayForecast.clear();
            this.dayForecast.addAll(newData.getDayForecast());
            this.weatherTime = newData.getWeatherTime();
            return this;
        }
    }

    public WeatherModel prePopulate() {
        return prePopulate(true);
    }

    /**
     * Calls each lazy getter once so all children are loaded from the database before the model is
     * used, for example on another thread. With resetTime true the timestamp goes back to 0, like
     * resetTimeStamp.
     */
    public WeatherModel prePopulate(boolean resetTime) {
        if (resetTime) {
            this.timeStamp = 0;
        }
        getDayForecast();
        getHourlyForecast();
        getLocation();
        getCurrent();
        getMoonPhase();
        getSunPhase();
        return this;
    }

    /**
     * Goes through the lazy getters, so on a saved model this can run up to four database queries.
     * The address and the forecast lists are not checked.
     */
    public boolean hasData() {
        if (getLocation() == null || getCurrent() == null || getMoonPhase() == null || getSunPhase() == null) {
            return false;
        }
        return true;
    }

    /**
     * Loads the child only when the field is still null and this row has an id. An unsaved model
     * without a location returns null.
     */
    public Location getLocation() {
        if (location == null && getId() != null) {
            location = new Select().from(Location.class).where("WeatherModel = ?", getId()).executeSingle();
        }
        return location;
    }

    public void setLocation(Location location) {
        this.location = location;
    }

    public Current getCurrent() {
        if (current == null && getId() != null) {
            current = new Select().from(Current.class).where("WeatherModel = ?", getId()).executeSingle();
        }
        return current;
    }

    public void setCurrent(Current current) {
        this.current = current;
    }

    /**
     * Uses getMany to load the rows linked to this id when the list is empty or null. An unsaved
     * model gets an empty synchronized list, never null.
     */
    public List<HourlyForecast> getHourlyForecast() {
        if (getId() != null && (hourlyForecast == null || hourlyForecast.isEmpty())) {
            hourlyForecast = getMany(HourlyForecast.class, "WeatherModel");
        } else if (hourlyForecast == null) {
            hourlyForecast = Collections.synchronizedList(new ArrayList<>());
        }
        return hourlyForecast;
    }

    public void setHourlyForecast(List<HourlyForecast> hourlyForecast) {
        this.hourlyForecast = hourlyForecast;
    }

    public List<DayForecast> getDayForecast() {
        if (getId() != null && (dayForecast == null || dayForecast.isEmpty())) {
            dayForecast = getMany(DayForecast.class, "WeatherModel");
        } else if (dayForecast == null) {
            dayForecast = Collections.synchronizedList(new ArrayList<>());
        }
        return dayForecast;
    }

    public void setDayForecast(List<DayForecast> dayForecast) {
        this.dayForecast = dayForecast;
    }

    public SunPhase getSunPhase() {
        if (sunPhase == null && getId() != null) {
            sunPhase = new Select().from(SunPhase.class).where("WeatherModel = ?", getId()).executeSingle();
        }
        return sunPhase;
    }

    public void setSunPhase(SunPhase sunPhase) {
        this.sunPhase = sunPhase;
    }

    public MoonPhase getMoonPhase() {
        if (moonPhase == null && getId() != null) {
            moonPhase = new Select().from(MoonPhase.class).where("WeatherModel = ?", getId()).executeSingle();
        }
        return moonPhase;
    }

    public void setMoonPhase(MoonPhase moonPhase) {
        this.moonPhase = moonPhase;
    }

    public String getWeatherTime() {
        return weatherTime;
    }

    public void setWeatherTime(String weatherTime) {
        this.weatherTime = weatherTime;
    }

    public boolean isPrimaryLocation() {
        return primaryLocation;
    }

    public void setPrimaryLocation(boolean isPrimaryLocation) {
        this.primaryLocation = isPrimaryLocation;
    }

    public void setLocationOrder(int locationOrder) {
        this.locationOrder = locationOrder;
    }

    private boolean isSelected() {
        return isSelected;
    }

    private void setSelected(boolean selected) {
        this.isSelected = selected;
    }

    public int getLocationOrder() {
        return locationOrder;
    }

    /**
     * Falls back to the stored Location's city, then to the literal "Location" when no Location
     * exists.
     */
    public String getRequestName() {
        if (requestName != null) {
            return requestName;
        }
        return getLocation() != null ? getLocation().getCity() : "Location";
    }

    public void setRequestName(String requestName) {
        this.requestName = requestName;
    }

    /**
     * A stored value of exactly -1 counts as unset. For example, after the default constructor
     * this returns getLocation().getLng(), or -1 when no Location can be found.
     */
    public double getRequestLng() {
        if (requestLng == -1.0d) {
            return getLocation() != null ? getLocation().getLng() : -1.0d;
        } else {
            return requestLng;
        }
    }

    public void setRequestLng(double requestLng) {
        this.requestLng = requestLng;
    }

    public double getRequestLat() {
        if (requestLat == -1.0d) {
            return getLocation() != null ? getLocation().getLat() : -1.0d;
        } else {
            return requestLat;
        }
    }

    public void setRequestLat(double requestLat) {
        this.requestLat = requestLat;
    }

    public long getTimeStamp() {
        return timeStamp;
    }

    public void resetTimeStamp() {
        this.timeStamp = 0;
    }

    public AndroidAddress getAndroidAddress() {
        return androidAddress;
    }

    public void setAndroidAddress(AndroidAddress androidAddress) {
        this.androidAddress = androidAddress;
    }

    public String toString() {
        return "WeatherModel{\nlocation=" + location + ", \ncurrent=" + current + ", \nhourlyForecast=" + hourlyForecast + ", \ndayForecast=" + dayForecast + ", \nsunPhase=" + sunPhase + ", \nmoonPhase=" + moonPhase + ", \nweatherTime='" + weatherTime + '\'' + ", \nprimaryLocation=" + primaryLocation + ", \nlocationOrder=" + locationOrder + ", \nrequestName=" + requestName + ", \nrequestLng=" + requestLng + ", \nrequestLat=" + requestLat + ", \nisSelected=" + isSelected + '}';
    }

    /**
     * Saves this row first so it has an id when the children, which point back at it, are written.
     * Children that are null are skipped. The lock keeps update from changing the fields while
     * they are being saved.
     */
    public WeatherModel saveAll() {
        synchronized (this) {
            save();
            if (current != null) {
                current.save();
            }
            if (location != null) {
                location.save();
            }
            if (moonPhase != null) {
                moonPhase.save();
            }
            if (sunPhase != null) {
                sunPhase.save();
            }
            if (androidAddress != null) {
                androidAddress.save();
            }
            // The enhanced for loop over a synchronized list is not guarded by the list's own
            // lock. Here it relies on the lock on this shared with update.
            for (HourlyForecast forecast : hourlyForecast) {
                forecast.save();
            }
            for (DayForecast forecast : dayForecast) {
                forecast.save();
            }
            return this;
        }
    }

    /**
     * Nothing runs until the Observable is subscribed. saveAll then runs on RxJava's io scheduler
     * and its return value, this model, is emitted once. An exception from saveAll arrives as an
     * error.
     */
    public Observable<WeatherModel> saveAllRx() {
        return Observable.fromCallable(() -> {
            return saveAll();
        }).subscribeOn(Schedulers.io());
    }

    /**
     * Maps a condition code to an icon drawable. Codes with the "nt_" prefix use night icons where
     * there is one, for example "nt_partlysunny" gives ic_weather_partlysunny_nt while
     * "partlysunny" gives ic_weather_mostly_sunny. Because switch on a String calls hashCode, a
     * null type throws NullPointerException.
     */
    public static int getResourceFor(String type) {
        int resourceId = R.drawable.ic_weather_chance_flurrience;
        switch (type) {
            // Both flurries codes break at once and keep the initial ic_weather_chance_flurrience
            // value.
            case "chanceflurries":
            case "nt_chanceflurries":
                break;
            case "chancerain":
                resourceId = R.drawable.ic_weather_chance_rain;
                break;
            case "chancesleet":
                resourceId = R.drawable.ic_weather_chance_sleet;
                break;
            case "chancesnow":
                resourceId = R.drawable.ic_weather_chance_snow;
                break;
            case "chancetstorms":
                resourceId = R.drawable.ic_weather_chancetstorm;
                break;
            case "clear":
                resourceId = R.drawable.ic_weather_clear;
                break;
            case "cloudy":
                resourceId = R.drawable.ic_weather_cloudy;
                break;
            case "flurries":
                resourceId = R.drawable.ic_weather_flurries;
                break;
            case "hazy":
                resourceId = R.drawable.ic_weather_hazy;
                break;
            case "mostlycloudy":
                resourceId = R.drawable.ic_weather_mostly_cloudy;
                break;
            case "mostlysunny":
                resourceId = R.drawable.ic_weather_mostly_sunny;
                break;
            case "partlycloudy":
                resourceId = R.drawable.ic_weather_partlycloudy;
                break;
            case "partlysunny":
                resourceId = R.drawable.ic_weather_mostly_sunny;
                break;
            case "rain":
                resourceId = R.drawable.ic_weather_rain;
                break;
            case "sleet":
                resourceId = R.drawable.ic_weather_chance_sleet;
                break;
            case "snow":
                resourceId = R.drawable.ic_weather_chance_snow;
                break;
            case "sunny":
                resourceId = R.drawable.ic_weather_clear;
                break;
            case "fog":
                resourceId = R.drawable.ic_weather_hazy;
                break;
            case "tstorms":
                resourceId = R.drawable.ic_weather_tstorms;
                break;
            // Only these two spellings are matched in both cases. Other codes must match exactly,
            // so "Rain" falls to the default.
            case "sunset":
            case "Sunset":
                resourceId = R.drawable.ic_weather_sunset;
                break;
            case "Sunrise":
            case "sunrise":
                resourceId = R.drawable.ic_weather_sunrise;
                break;
            case "nt_chancerain":
                resourceId = R.drawable.ic_weather_chance_rain;
                break;
            case "nt_chancesleet":
                resourceId = R.drawable.ic_weather_chance_sleet;
                break;
            case "nt_chancesnow":
                resourceId = R.drawable.ic_weather_chance_snow;
                break;
            case "nt_chancetstorms":
                resourceId = R.drawable.ic_weather_chancetstorm;
                break;
            case "nt_clear":
                resourceId = R.drawable.ic_weather_cleary_nt;
                break;
            case "nt_cloudy":
                resourceId = R.drawable.ic_weather_cloudy;
                break;
            case "nt_flurries":
                resourceId = R.drawable.ic_weather_flurries;
                break;
            case "nt_hazy":
                resourceId = R.drawable.ic_weather_hazy;
                break;
            case "nt_mostlycloudy":
                resourceId = R.drawable.ic_weather_mostly_cloudy;
                break;
            case "nt_mostlysunny":
                resourceId = R.drawable.ic_weather_partlysunny_nt;
                break;
            case "nt_partlycloudy":
                resourceId = R.drawable.ic_weather_partlycloudy_nt;
                break;
            case "nt_partlysunny":
                resourceId = R.drawable.ic_weather_partlysunny_nt;
                break;
            case "nt_rain":
                resourceId = R.drawable.ic_weather_rain;
                break;
            case "nt_sleet":
                resourceId = R.drawable.ic_weather_chance_sleet;
                break;
            case "nt_snow":
                resourceId = R.drawable.ic_weather_chance_snow;
                break;
            case "nt_sunny":
                resourceId = R.drawable.ic_weather_cleary_nt;
                break;
            case "nt_fog":
                resourceId = R.drawable.ic_weather_hazy;
                break;
            case "nt_tstorms":
                resourceId = R.drawable.ic_weather_tstorms;
                break;
            // Any unlisted code, including the empty string, gets the clear-sky icon.
            default:
                resourceId = R.drawable.ic_weather_clear;
                break;
        }
        return resourceId;
    }

    public static int getBackground(String type) {
        return getBackground(type, false);
    }

    /**
     * Picks a full-screen background for a condition code. With round set to true it returns the
     * "_r" variant, for example "nt_rain" with round gives background_rain_nt_r. Like
     * getResourceFor, a null type throws NullPointerException.
     */
    public static int getBackground(String type, boolean round) {
        int i;
        switch (type) {
            case "chancerain":
                i = round ? R.drawable.background_chancerain_r : R.drawable.background_chancerain;
                break;
            case "nt_chancerain":
                i = round ? R.drawable.background_chancerain_nt_r : R.drawable.background_chancerain_nt;
                break;
            case "chanceflurries":
                i = round ? R.drawable.background_chanceflurrience_r : R.drawable.background_chanceflurrience;
                break;
            case "nt_chanceflurries":
                i = round ? R.drawable.background_chanceflurrience_nt_r : R.drawable.background_chanceflurrience_nt;
                break;
            case "chancesleet":
                i = round ? R.drawable.background_chancesleet_r : R.drawable.background_chancesleet;
                break;
            case "nt_chancesleet":
                i = round ? R.drawable.background_chancesleet_nt_r : R.drawable.background_chancesleet_nt;
                break;
            case "chancesnow":
                i = round ? R.drawable.background_chancesnow_r : R.drawable.background_chancesnow;
                break;
            case "nt_chancesnow":
                i = round ? R.drawable.background_chancesnow_nt_r : R.drawable.background_chancesnow_nt;
                break;
            case "chancetstorms":
                i = round ? R.drawable.background_chancestorm_r : R.drawable.background_chancestorm;
                break;
            case "nt_chancetstorms":
                i = round ? R.drawable.background_chancestorm_nt_r : R.drawable.background_chancestorm_nt;
                break;
            case "clear":
                i = round ? R.drawable.background_clear_r : R.drawable.background_clear;
                break;
            case "nt_clear":
                i = round ? R.drawable.background_clear_nt_r : R.drawable.background_clear_nt;
                break;
            case "mostlycloudy":
                i = round ? R.drawable.background_mostlycloudy_r : R.drawable.background_mostlycloudy;
                break;
            case "nt_mostlycloudy":
                i = round ? R.drawable.background_mostlycloudy_nt_r : R.drawable.background_mostlycloudy_nt;
                break;
            // Fog shares the hazy background, as it does in getResourceFor.
            case "hazy":
            case "fog":
                i = round ? R.drawable.background_hazy_r : R.drawable.background_hazy;
                break;
            case "nt_hazy":
            case "nt_fog":
                i = round ? R.drawable.background_hazy_nt_r : R.drawable.background_hazy_nt;
                break;
            case "flurries":
                i = round ? R.drawable.background_flurries_r : R.drawable.background_flurries;
                break;
            case "nt_flurries":
                i = round ? R.drawable.background_flurries_nt_r : R.drawable.background_flurries_nt;
                break;
            case "cloudy":
                i = round ? R.drawable.background_cloudy_r : R.drawable.background_cloudy;
                break;
            case "nt_cloudy":
                i = round ? R.drawable.background_cloudy_nt_r : R.drawable.background_cloudy_nt;
                break;
            case "mostlysunny":
                i = round ? R.drawable.background_mostlysunny_r : R.drawable.background_mostlysunny;
                break;
            case "nt_mostlysunny":
                i = round ? R.drawable.background_mostlysunny_nt_r : R.drawable.background_mostlysunny_nt;
                break;
            case "partlycloudy":
                i = round ? R.drawable.background_partlycloudy_r : R.drawable.background_partlycloudy;
                break;
            case "nt_partlycloudy":
                i = round ? R.drawable.background_partlycloudy_nt_r : R.drawable.background_partlycloudy_nt;
                break;
            case "partlysunny":
                i = round ? R.drawable.background_partlysunny_r : R.drawable.background_partlysunny;
                break;
            case "nt_partlysunny":
                i = round ? R.drawable.background_partlysunny_nt_r : R.drawable.background_partlysunny_nt;
                break;
            case "rain":
                i = round ? R.drawable.background_rain_r : R.drawable.background_rain;
                break;
            case "nt_rain":
                i = round ? R.drawable.background_rain_nt_r : R.drawable.background_rain_nt;
                break;
            case "sleet":
                i = round ? R.drawable.background_sleet_r : R.drawable.background_sleet;
                break;
            case "nt_sleet":
                i = round ? R.drawable.background_sleet_nt_r : R.drawable.background_sleet_nt;
                break;
            case "snow":
                i = round ? R.drawable.background_snow_r : R.drawable.background_snow;
                break;
            case "nt_snow":
                i = round ? R.drawable.background_snow_nt_r : R.drawable.background_snow_nt;
                break;
            case "sunny":
                i = round ? R.drawable.background_sunny_r : R.drawable.background_sunny;
                break;
            case "nt_sunny":
                i = round ? R.drawable.background_sunny_nt_r : R.drawable.background_sunny_nt;
                break;
            case "tstorms":
                i = round ? R.drawable.background_storms_r : R.drawable.background_storms;
                break;
            case "nt_tstorms":
                i = round ? R.drawable.background_storms_nt_r : R.drawable.background_storms_nt;
                break;
            // Unknown codes get the main background, and the same applies to the empty string.
            // Only a non-empty unknown code is logged, so an empty one does not spam the log.
            default:
                if (!type.isEmpty()) {
                    Log.d(TAG, "getBackground: warning, not found for: " + type);
                }
                i = round ? R.drawable.background_main_r : R.drawable.background_main;
                break;
        }
        return i;
    }
}
