package com.almeren.client.android;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The full JSON request sent when syncing data up to the server. Each type of data
 * is serialized into its appropriate JSON format and placed into the JSON 
 * object managed herein.
 */
class SyncRequest implements Payload {
	
	private String deviceIdentifier;
	private DeviceInfo device;
	private String batchKey;
	private List<PlaceQuery> placeQueries;
	private List<LocationSample> locations;
	private List<SensorReading> sensors;
	private List<EventRecord> events;

	/**
	 * Convert to JSON for sending to the server.  This method takes the entirety
	 * of the data stored in the object and converts it into the ultimate JSON
	 * format for sending to the server. Returns null when there is no data.
	 */
	public String toJsonString() {
		// deviceIdentifier, batchKey and device are written when non-null but never make the
		// request non-empty. Only a non-empty list of locations, sensors, events or place queries
		// does.
		JSONObject jObj = new JSONObject();
		boolean empty = true;
		try {
			jObj.put("deviceIdentifier", deviceIdentifier);
			jObj.put("batchKey", this.batchKey);
			// A null device is not dereferenced; putting null leaves the "device" key out.
			jObj.put("device", this.device == null ? null : this.device.toJson());
			if (this.getLocations() != null && this.getLocations().size() > 0) {
				empty = false;
				jObj.put("location", LocationSample.toJsonArray(this.getLocations()));
			}
			if (this.getSensors() != null && this.getSensors().size() > 0) {
				empty = false;
				jObj.put("sensor", SensorReading.toJsonArray(this.getSensors()));
			}

			if (this.getEvents() != null && this.getEvents().size() > 0) {
				empty = false;
				jObj.put("event", EventRecord.toJsonArray(this.getEvents()));
			}

			if (this.getPlaceQueries() != null && this.getPlaceQueries().size() > 0) {
				empty = false;
				jObj.put("placeQuery", PlaceQuery.toJsonArray(this.getPlaceQueries()));
			}
		}
		catch (JSONException e) {
			PlacedLog.e("PlacedAgent", "Failed to create JSON String for Sync", e);
		}
		// Callers get null when no data list holds anything, even if identifiers are set. After a
		// JSONException, the JSON built so far is still returned unless empty.
		return empty ? null : jObj.toString();
	}

	/**
	 * The device information sent with this request.
	 */
	public void setDevice(DeviceInfo device) {
		this.device = device;
	}

	/**
	 * Add an event to the collection of events held to be uploaded.
	 */
	public void addEvent(EventRecord event) {
		// Each list is created on first add, so until then its getter returns null. That is why
		// toJsonString checks both null and size.
		if(this.events == null){
			this.events = new ArrayList<EventRecord>();
		}
		this.events.add(event);
	}
	
	/**
	 * Add a location measurement to the collection of location measurements
	 * held to be uploaded.
	 */
	public void addLocation(LocationSample location) {
		if(this.locations == null){
			this.locations = new ArrayList<LocationSample>();
		}
		this.locations.add(location);
	}
	
	/**
	 * Add a PlaceQuery to the collection of PlaceQuery objects held to be uploaded.
	 */
	public void addPlaceQuery(PlaceQuery placeQuery) {
		if(this.placeQueries == null){
			this.placeQueries = new ArrayList<PlaceQuery>();
		}
		this.placeQueries.add(placeQuery);
	}

	/**
	 * Add a sensor event to the collection of sensor events held to be uploaded.
	 */
	public void addSensor(SensorReading sensor) {
		if(this.sensors == null){
			this.sensors = new ArrayList<SensorReading>();
		}
		this.sensors.add(sensor);
	}

	/**
	 * The identifier of the device sending this request.
	 */
	public void setDeviceIdentifier(String id) {
		this.deviceIdentifier = id;
	}

	/**
	 * Returns the collection of location samples held in the batch object.
	 */
	public List<LocationSample> getLocations() {
		// Returns the live list; changes to it change what is sent.
		return this.locations;
	}

	/**
	 * The batch key this sync belongs to.
	 */
	public void setBatchKey(String batchKey){
		this.batchKey = batchKey;
	}

	/**
	 * Returns the collection of sensor readings held in the batch object.
	 */
	public List<SensorReading> getSensors() {
		return this.sensors;
	}

	/**
	 * Returns the collection of event records held in the batch object.
	 */
	public List<EventRecord> getEvents() {
		return this.events;
	}

	/**
	 * Returns the stored collection of PlaceQuery objects held by the class.
	 */
	public List<PlaceQuery> getPlaceQueries() {
		return this.placeQueries;
	}

}
