/*
 * Holds string keys that name the fields of each object kind. The keys are grouped by prefixes
 * that match the constant names in XbiObjects, such as ABONENT_, FLAT_ and ZONE_OPS_. Values
 * repeat across groups, so a key such as "number", "comment" or "param_schedule" names a field
 * only together with the object kind it belongs to, and a lookup from value back to constant has
 * many answers. The class has only public static final String constants, with no methods or
 * mutable state. Because these are compile-time constants they are inlined where used, so changing
 * a value means rebuilding every class that refers to it.
 */
package ru.renvorix.aegis.web.util;

public class XbiFields {
	/**
	 * "guid" is also the value of EVENTS_PROTOCOL_OBJECT_GUID, so the same key names different
	 * things in different objects.
	 */
	public static final String GUID = "guid";
	/**
	 * Abonent fields: the values match the GLOBAL_ABONENT_ group key for key, so a change here
	 * usually needs the same change there.
	 */
	public static final String ABONENT_NUMBER = "number";
	public static final String ABONENT_SURNAME = "surname";
	/**
	 * The first-name key is "abonent_name", not "name", and GLOBAL_ABONENT_FIRST_NAME uses the
	 * same value.
	 */
	public static final String ABONENT_NAME = "abonent_name";
	public static final String ABONENT_PATRONYMIC = "patronymic";
	public static final String ABONENT_STATUS = "status";
	public static final String ABONENT_PASSWORD = "password";
	public static final String ABONENT_WORK_PLACE = "work_place";
	public static final String ABONENT_COMMENT = "comment";
	public static final String ABONENT_PARAM_ACCESS_LEVEL = "param_access_level";
	public static final String ABONENT_TRANSMITTER = "transmitter";
	public static final String ABONENT_SMTP_SERVER = "smtp_server";
	public static final String ABONENT_EMAIL = "email";
	/**
	 * The three selfcare keys are "login", "profile" and "pas_profile", so constant names and
	 * values differ here.
	 */
	public static final String ABONENT_SELFCARE_LOGIN = "login";
	public static final String ABONENT_SELFCARE_USAGE = "profile";
	public static final String ABONENT_SELFCARE_PASSWORD = "pas_profile";
	/**
	 * Keys for an entry in the PHONES list of an abonent. ABONENT_PHONES_COMMENT shares "comment"
	 * with ABONENT_COMMENT.
	 */
	public static final String ABONENT_PHONES_PHONE = "phone";
	public static final String ABONENT_PHONES_COMMENT = "comment";
	public static final String ABONENT_PHONES_PRIORITY = "priority";
	public static final String ABONENT_PHONES_USED = "used";
	public static final String ABONENT_PHONES_ALARM = "alarm";

	/**
	 * The arm_off, arm_off_date, arm_off_reason and strict_arm_off keys also appear in the RELAY_
	 * and ZONE_OPS_ groups.
	 */
	public static final String CAMERA_ARM_OFF = "arm_off";
	public static final String CAMERA_ARM_OFF_DATE = "arm_off_date";
	public static final String CAMERA_ARM_OFF_REASON = "arm_off_reason";
	public static final String CAMERA_NUMBER = "number";
	public static final String CAMERA_COMMENT = "comment";
	public static final String CAMERA_STRICT_ARM_OFF = "strict_arm_off";

	/**
	 * CAMERA_PARAM_SCHEDULE and CAMERAS_PARAM_SCHEDULE hold the same "param_schedule" value under
	 * both the single and the plural object prefix.
	 */
	public static final String CAMERA_PARAM_SCHEDULE = "param_schedule";
	public static final String CAMERAS_MARKING = "marking";
	public static final String CAMERAS_COMMENT = "comment";
	public static final String CAMERAS_PARAM_SCHEDULE = "param_schedule";

	/**
	 * Keys of an events protocol record: event_guid and guid are different keys, and status, type,
	 * action and dtime sit next to them.
	 */
	public static final String EVENTS_PROTOCOL_EVENT_GUID = "event_guid";
	public static final String EVENTS_PROTOCOL_STATUS = "status";
	public static final String EVENTS_PROTOCOL_OBJECT_GUID = "guid";
	public static final String EVENTS_PROTOCOL_OBJECT_TYPE = "type";
	public static final String EVENTS_PROTOCOL_ACTION = "action";
	public static final String EVENTS_PROTOCOL_DTIME = "dtime";

	/**
	 * The FLAT_ keys mostly match the OBJECT_ keys. Only FLAT_ has householder, key_duplicates and
	 * zoom, and OBJECT_ has obj_type.
	 */
	public static final String FLAT_HOUSEHOLDER = "householder";
	public static final String FLAT_CIPHERLOCK = "cipherlock";
	public static final String FLAT_CITY = "city";
	public static final String FLAT_STREET = "street";
	public static final String FLAT_HOUSE = "house";
	public static final String FLAT_BUILDING_NUM = "building_num";
	public static final String FLAT_BUILDING = "building";
	public static final String FLAT_PORCH = "porch";
	public static final String FLAT_FLOOR = "floor";
	public static final String FLAT_NUMBER_ADDRESS = "number_address";
	public static final String FLAT_DESCRIPTION = "description";
	public static final String FLAT_INTRUDE_PLACES = "intrude_places";
	public static final String FLAT_LAMP_PLACE = "lamp_place";
	public static final String FLAT_POLICE_DEPARTMENT = "police_department";
	public static final String FLAT_WORK_MODE = "work_mode";
	public static final String FLAT_BEGIN = "begin";
	public static final String FLAT_END = "end";
	public static final String FLAT_END_FLAG = "end_flag";
	public static final String FLAT_NUMBER = "number";
	public static final String FLAT_KEY_DUPLICATES = "key_duplicates";
	public static final String FLAT_SPECIALLY_PROTECTED = "specially_protected";
	public static final String FLAT_AUTO_ALARM = "auto_alarm";
	public static final String FLAT_PARAM_SCHEDULE = "param_schedule";

	/**
	 * Map placement keys, with latitude, longitude, added_to_map and change_state also present in
	 * the OBJECT_ group.
	 */
	public static final String FLAT_LATITUDE = "latitude";
	public static final String FLAT_LONGITUDE = "longitude";
	public static final String FLAT_ZOOM = "zoom";
	public static final String FLAT_ADDED_TO_MAP = "added_to_map";
	public static final String FLAT_CHANGE_STATE = "change_state";

	/**
	 * The GLOBAL_ABONENT_ names say last, first and middle name where the ABONENT_ group says
	 * surname, name and patronymic, but the stored values are the same.
	 */
	public static final String GLOBAL_ABONENT_NUMBER = "number";
	public static final String GLOBAL_ABONENT_LAST_NAME = "surname";
	public static final String GLOBAL_ABONENT_FIRST_NAME = "abonent_name";
	public static final String GLOBAL_ABONENT_MIDDLE_NAME = "patronymic";
	public static final String GLOBAL_ABONENT_STATUS = "status";
	public static final String GLOBAL_ABONENT_PASSWORD = "password";
	public static final String GLOBAL_ABONENT_WORK_PLACE = "work_place";
	public static final String GLOBAL_ABONENT_COMMENT = "comment";
	public static final String GLOBAL_ABONENT_PARAM_ACCESS_LEVEL = "param_access_level";
	public static final String GLOBAL_ABONENT_TRANSMITTER = "transmitter";
	public static final String GLOBAL_ABONENT_SMTP_SERVER = "smtp_server";
	public static final String GLOBAL_ABONENT_EMAIL = "email";
	public static final String GLOBAL_ABONENT_SELFCARE_LOGIN = "login";
	public static final String GLOBAL_ABONENT_SELFCARE_USAGE = "profile";
	public static final String GLOBAL_ABONENT_SELFCARE_PASSWORD = "pas_profile";

	/**
	 * The GROUPFR_IMEI key is "device_id". REGISTRATION_DEVICE_IMEI uses "imei", so the two IMEI
	 * constants use different keys.
	 */
	public static final String GROUPFR_IMEI = "device_id";
	public static final String GROUPFR_RECEIVE_GPS_FROM_ARM_GFR = "receive_gps_from_arm_gfr";

	public static final String IMAGE_BACKGROUND = "background";
	public static final String IMAGE_FORMAT = "format";

	public static final String LINKS_LINKING_GUID = "linking_obj_guid";

	/**
	 * Message keys: MESSAGES_COLOR and MESSAGES_FONT_COLOR are different keys, "color" and
	 * "font_color". PARTITION_COLOR also uses "color".
	 */
	public static final String MESSAGES_TYPE_MESSAGE = "type_message";
	public static final String MESSAGES_PARAM_NUMBER = "param_number";
	public static final String MESSAGES_LOG = "log";
	public static final String MESSAGES_DESCRIPTION = "description";
	public static final String MESSAGES_FONT_COLOR = "font_color";
	public static final String MESSAGES_COLOR = "color";
	public static final String MESSAGES_GROUP_MESSAGES = "group_messages";

	/**
	 * The OBJECT_ keys mirror the FLAT_ keys and add obj_type, which the FLAT_ group does not
	 * have.
	 */
	public static final String OBJECT_OBJ_TYPE = "obj_type";
	public static final String OBJECT_CIPHERLOCK = "cipherlock";
	public static final String OBJECT_CITY = "city";
	public static final String OBJECT_STREET = "street";
	public static final String OBJECT_HOUSE = "house";
	public static final String OBJECT_BUILDING_NUM = "building_num";
	public static final String OBJECT_BUILDING = "building";
	public static final String OBJECT_PORCH = "porch";
	public static final String OBJECT_FLOOR = "floor";
	public static final String OBJECT_NUMBER_ADDRESS = "number_address";
	public static final String OBJECT_DESCRIPTION = "description";
	public static final String OBJECT_INTRUDE_PLACES = "intrude_places";
	public static final String OBJECT_LAMP_PLACE = "lamp_place";
	public static final String OBJECT_POLICE_DEPARTMENT = "police_department";
	public static final String OBJECT_WORK_MODE = "work_mode";
	public static final String OBJECT_BEGIN = "begin";
	public static final String OBJECT_END = "end";
	public static final String OBJECT_END_FLAG = "end_flag";
	public static final String OBJECT_NUMBER = "number";

	public static final String OBJECT_SPECIALLY_PROTECTED = "specially_protected";
	public static final String OBJECT_AUTO_ALARM = "auto_alarm";
	public static final String OBJECT_PARAM_SCHEDULE = "param_schedule";

	public static final String OBJECT_LATITUDE = "latitude";
	public static final String OBJECT_LONGITUDE = "longitude";
	public static final String OBJECT_ADDED_TO_MAP = "added_to_map";
	public static final String OBJECT_CHANGE_STATE = "change_state";

	/**
	 * Partition keys. time_ignore and param_schedule appear again in the RELAY_, ZONE_OPS_ and
	 * ZONE_STATE_ groups.
	 */
	public static final String PARTITION_NUMBER = "number";
	public static final String PARTITION_TIME_IGNORE = "time_ignore";
	public static final String PARTITION_PARAM_SCHEDULE = "param_schedule";
	public static final String PARTITION_COLOR = "color";

	/**
	 * RELAY_ adds activate_text and deactivate_text to the arm-off and schedule keys it shares
	 * with CAMERA_ and ZONE_OPS_.
	 */
	public static final String RELAY_ARM_OFF = "arm_off";
	public static final String RELAY_ARM_OFF_DATE = "arm_off_date";
	public static final String RELAY_ARM_OFF_REASON = "arm_off_reason";
    public static final String RELAY_STRICT_ARM_OFF = "strict_arm_off";
	public static final String RELAY_COMMENT = "comment";
	public static final String RELAY_NUMBER = "number";
	public static final String RELAY_TIME_IGNORE = "time_ignore";
	public static final String RELAY_ACTIVATE_TEXT = "activate_text";
	public static final String RELAY_DEACTIVATE_TEXT = "deactivate_text";
	public static final String RELAY_PARAM_SCHEDULE = "param_schedule";

	public static final String REGISTRATION_DEVICE_IMEI = "imei";

	/**
	 * The only SELFCARE_ key: "limit_storage".
	 */
	public static final String SELFCARE_EVENTS_LIMIT_STORAGE = "limit_storage";

	/**
	 * SKYWAVE_PASSWORD holds "password", the same value as ABONENT_PASSWORD and
	 * GLOBAL_ABONENT_PASSWORD.
	 */
	public static final String SKYWAVE_GATEWAY = "gateway";
	public static final String SKYWAVE_ACCESS_ID = "access_id";
	public static final String SKYWAVE_PASSWORD = "password";

	/**
	 * TCP_PROTOCOL_HOST stores its host under "ip_address", not "host".
	 */
	public static final String TCP_PROTOCOL_HOST = "ip_address";
	public static final String TCP_PROTOCOL_PORT = "port";
	public static final String TCP_PROTOCOL_NETWORK_INTERFACE = "network_interface";

	public static final String WEBSERVER_LAUNCHER_TIMEOUT = "timeout";

	/**
	 * ZONE_OPS_TIME_MIN and ZONE_OPS_TIME_SEC are separate keys, "time_min" and "time_sec".
	 */
	public static final String ZONE_OPS_TYPE_ZONE = "type_zone";
	public static final String ZONE_OPS_TIME_MIN = "time_min";
	public static final String ZONE_OPS_TIME_SEC = "time_sec";
	public static final String ZONE_OPS_ARM_OFF = "arm_off";
	public static final String ZONE_OPS_ARM_OFF_DATE = "arm_off_date";
	public static final String ZONE_OPS_ARM_OFF_REASON = "arm_off_reason";
    public static final String ZONE_OPS_STRICT_ARM_OFF = "strict_arm_off";
	public static final String ZONE_OPS_COMMENT = "comment";
	public static final String ZONE_OPS_NUMBER = "number";
	public static final String ZONE_OPS_TIME_IGNORE = "time_ignore";
	public static final String ZONE_OPS_PARAM_SCHEDULE = "param_schedule";

	/**
	 * Zone state keys: a subset of the ZONE_OPS_ keys with the same values.
	 */
	public static final String ZONE_STATE_NUMBER = "number";
	public static final String ZONE_STATE_TIME_IGNORE = "time_ignore";
	public static final String ZONE_STATE_COMMENT = "comment";
	public static final String ZONE_STATE_PARAM_SCHEDULE = "param_schedule";

	/**
	 * Key for the image of an entry under the FLOORS object kind.
	 */
	public static final String ADDITIONAL_FLOORS_IMAGE = "image";
}
