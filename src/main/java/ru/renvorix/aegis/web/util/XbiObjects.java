/*
 * Holds the string names of the object kinds, and the field keys in XbiFields take their group
 * prefixes from these names. Some values differ from the constant names: SELFCARE is
 * "PERSONAL_CABINET", GROUP_FAST_REACTION is "GROUPFR" and ADDITIONAL_FLOORS is "FLOORS". Values
 * also repeat, so a kind name alone does not always show which constant it came from.
 */
package ru.renvorix.aegis.web.util;

public class XbiObjects {
	public static final String ABONENT = "ABONENT";
	/**
	 * ABONENT_ADDITIONAL_PHONES and GLOBAL_ABONENT_ADDITIONAL_PHONES are both "PHONES", so the two
	 * phone lists share one kind name.
	 */
	public static final String ABONENT_ADDITIONAL_PHONES = "PHONES";
	public static final String ABONENTS = "ABONENTS";
	public static final String CAMERA = "CAMERA";
	public static final String CAMERAS = "CAMERAS";
	public static final String GLOBAL_ABONENTS = "GLOBAL_ABONENTS";
	public static final String GLOBAL_ABONENT = "GLOBAL_ABONENT";
	public static final String GLOBAL_ABONENT_ADDITIONAL_PHONES = "PHONES";
	public static final String GLOBAL_CAMERA = "GLOBAL_CAMERA";
	public static final String GLOBAL_ZONE_STATE = "GLOBAL_ZONE_STATE";

	public static final String EVENTS_PROTOCOL = "EVENTS_PROTOCOL";
	public static final String FLAT = "FLAT";
	public static final String GROUP_FAST_REACTION = "GROUPFR";
	public static final String IDP600SERIES = "IDP600SERIES";
	public static final String IMAGE = "IMAGE";
	public static final String LINKS = "LINKS";
	public static final String MESSAGES = "MESSAGES";
	public static final String MOBILE = "MOBILE";
	public static final String OBJECT = "OBJECT";
	public static final String PARTITION = "PARTITION";
	public static final String PLAN = "PLAN";
	public static final String PERSON = "PERSON";
	public static final String RELAY = "RELAY";
	/**
	 * SELFCARE holds the value "PERSONAL_CABINET", not "SELFCARE".
	 */
	public static final String SELFCARE = "PERSONAL_CABINET";
	public static final String SKYWAVE = "SKYWAVE";
	public static final String TCP_PROTOCOL = "TCP_PROTOCOL";
	public static final String WEBSERVER = "WEBSERVER";
	public static final String WEBSERVER_LAUNCHER = "WEBSERVER_LAUNCHER";
	public static final String ZONE_OPS = "ZONE_OPS";
	public static final String ZONE_STATES = "ZONE_STATES";
    public static final String ZONE_STATE = "ZONE_STATE";
    public static final String GPSDEVICES = "GPSDEVICES";

	public static final String ADDITIONAL_FLOORS = "FLOORS";

}
