package ru.renvorix.aegis.web.selfcare.domain;

import ru.renvorix.aegis.JNICoreWrap.AegisCoreObject;
import ru.renvorix.aegis.JNICoreWrap.HresultNotNullException;
import ru.renvorix.aegis.web.util.XbiFields;

/**
 * What a secured object (OBJECT) and a flat (FLAT) share: name and address, read under the same
 * keys (the FLAT keys of XbiFields mirror the OBJECT ones).
 */
public abstract class AbstractSecuredPlace {

	protected String guid;
	private String name;
	private String number;
	private String city;
	private String street;
	private String house;
	private String building;
	private String porch;
	private String floor;
	private String numberAddress;
	private String description;
	private Double latitude;
	private Double longitude;

	public String getGuid() {
		return guid;
	}
	public void setGuid(String guid) {
		this.guid = guid;
	}

	public String getName() {
		return name;
	}
	public String getNumber() {
		return number;
	}
	public String getCity() {
		return city;
	}
	public String getStreet() {
		return street;
	}
	public String getHouse() {
		return house;
	}
	public String getBuilding() {
		return building;
	}
	public String getPorch() {
		return porch;
	}
	public String getFloor() {
		return floor;
	}
	public String getNumberAddress() {
		return numberAddress;
	}
	public String getDescription() {
		return description;
	}
	public Double getLatitude() {
		return latitude;
	}
	public Double getLongitude() {
		return longitude;
	}

	/**
	 * A core error stops the reads and leaves the rest of the fields as they were.
	 */
	protected void fill(AegisCoreObject obj) throws HresultNotNullException {
		name = obj.GetName();
		number = obj.GetParamString(XbiFields.OBJECT_NUMBER);
		city = obj.GetParamString(XbiFields.OBJECT_CITY);
		street = obj.GetParamString(XbiFields.OBJECT_STREET);
		house = obj.GetParamString(XbiFields.OBJECT_HOUSE);
		building = obj.GetParamString(XbiFields.OBJECT_BUILDING);
		porch = obj.GetParamString(XbiFields.OBJECT_PORCH);
		floor = obj.GetParamString(XbiFields.OBJECT_FLOOR);
		numberAddress = obj.GetParamString(XbiFields.OBJECT_NUMBER_ADDRESS);
		description = obj.GetParamString(XbiFields.OBJECT_DESCRIPTION);
		latitude = obj.GetParamDouble(XbiFields.OBJECT_LATITUDE);
		longitude = obj.GetParamDouble(XbiFields.OBJECT_LONGITUDE);
	}
}
