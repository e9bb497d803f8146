/*
 * Public static codes are grouped by name prefix: parameter types (ETP), field types (EFT),
 * message actions, connection states, message parameter keys, image parameter keys, state groups
 * and link-change indices. The class has no state or methods, so callers read the fields directly
 * and pass the values to the native core unchanged.
 */
package ru.renvorix.aegis.JNICoreWrap;

/**
 * Integer codes kept in step with the native core. The ETP values are matched against GetParamType
 * results in AegisCoreObject.json() and AegisMsg.json(), so changing one makes those switches skip
 * or misread parameters.
 */
public class AegisConstants {
    /**
     * ETPChar, ETPBuffer and ETPBinary have no case in the AegisCoreObject.json() switches, so
     * parameters of those types reach the default branch and are left out of the output.
     */
    public static final int ETPError = -1;
    public static final int ETPInt = 0;
    public static final int ETPChar = 1;
    public static final int ETPDouble = 2;
    public static final int ETPStr = 3;
    public static final int ETPBuffer = 4;
    public static final int ETPDateTime = 5;
    public static final int ETPBinary = 6;

    /**
     * The EFT values reuse the numbers of the matching ETP codes (Int 0, Double 2, String 3,
     * DateTime 5); no EFT field is defined for 1, 4 or 6.
     */
    public static final int EFTError = -1;
    public static final int EFTInt = 0;
    public static final int EFTDouble = 2;
    public static final int EFTString = 3;
    public static final int EFTDateTime = 5;

    /**
     * Core actions count down from -1 to -12, and MSG_CHANGE_LINKS continues the sequence at -13.
     * The operator-side codes lie in the 1000 range and the from-source codes run from 2012 to
     * 2018. An action value has to stay unique, because AegisCore.SubscribeByAction selects
     * messages by this number alone.
     */
    public static final int MSG_ACTION_UPDATE = -1;
    public static final int MSG_ACTION_CREATE = -2;
    public static final int MSG_ACTION_DELETE = -3;
    public static final int MSG_ACTION_GET_HANDLE = -4;
    public static final int MSG_ACTION_CHANGEPARENT = -5;
    public static final int MSG_ACTION_ACTIVATE = -6;
    public static final int MSG_ACTION_DEACTIVATE = -7;
    public static final int MSG_ACTION_CHANGESTATE = -8;
    public static final int MSG_ACTION_KEY_PRESS = -9;
    public static final int MSG_ACTION_UPDATERIGHTS = -10;// при изменении прав
    public static final int MSG_ACTION_CHANGE_MSG_STATUS = -11;
    public static final int MSG_ACTION_UPDATE_FOR_CM = -12;
    public static final int MSG_ACTION_GFR_CALL = 1000;
    public static final int MSG_ACTION_GFR_CHANGE = 1001;
    public static final int MSG_ACTION_GFR_CANCEL_FROM_OPERATOR = 1002;
    public static final int MSG_ACTION_GFR_ARRIVE_FROM_OPERATOR = 1003;
    public static final int MSG_ACTION_GFR_REPORT_FROM_OPERATOR = 1004;
    public static final int MSG_ACTION_GFR_REASONS_FROM_OPERATOR = 1005;
    public static final int MSG_ACTION_GFR_ACTIONS_FROM_OPERATOR = 1006;
    public static final int MSG_ACTION_GFR_DONE_FROM_OPERATOR = 1018;
    public static final int MSG_ACTION_GFR_ACCEPT_FROM_OPERATOR = 1035;
    public static final int MSG_ACTION_GFR_CANCEL_FROM_GFR = 2012;
    public static final int MSG_ACTION_GFR_DONE_FROM_GFR = 2013;
    public static final int MSG_ACTION_GFR_ARRIVE_FROM_GFR = 2014;
    public static final int MSG_ACTION_GFR_REPORT_FROM_GFR = 2015;
    public static final int MSG_ACTION_GFR_REASONS_FROM_GFR = 2016;
    public static final int MSG_ACTION_GFR_ACTIONS_FROM_GFR = 2017;
    public static final int MSG_ACTION_GFR_ACCEPT_FROM_GFR = 2018;
    public static final int MSG_ACTION_OBJECT_AUTONOM = 1007;
    public static final int MSG_GFR_CHANGE_ACTION = 11111;

    /**
     * These two connection state values sit next to each other, 132 and 133.
     */
    public static final int MSG_STATE_DISCONNECTED = 132;
    public static final int MSG_STATE_CONNECTED = 133;

    /**
     * Parameter keys reuse the numbers -1 to -4 that the action codes also use, so a value is read
     * as one kind or the other only by the place it is passed to.
     */
    public static final int MSG_PARAM_DATETIME = -1;
    public static final int MSG_PARAM_INFO = -2;
    public static final int MSG_PARAM_STATEDATA = -3;
    public static final int MSG_PARAM_PERSON = -4;

    public static final String IMAGE_TYPE = "IMAGE";
    public static final String IMAGE_PARAM_BACKGROUND = "background";
    public static final String IMAGE_PARAM_FORMAT = "format";

    /**
     * The char type matches the ucState argument of AegisCore.GetStateImage and
     * GetStateDescription. 255 is the largest value an unsigned byte can hold.
     */
    public static final char STATE_NO_ALARM = 255;

    /**
     * The count of 8 covers group indices 0 to 7. STATE_GROUP_AUTONOM_SECURITY (8) and
     * STATE_GROUP_REGIME (9) are numbered past it.
     */
    public static final int COUNT_STATE_GROUP = 8;
    public static final int STATE_GROUP_CONNECTION = 0;
    public static final int STATE_GROUP_FIRE = 1;
    public static final int STATE_GROUP_WARNING = 2;
    public static final int STATE_GROUP_ALARM = 3;
    public static final int STATE_GROUP_FAILURE = 4;
    public static final int STATE_GROUP_GUARD_DISCONNECT = 5;
    public static final int STATE_GROUP_GUARD_EXCEPTION = 6;
    public static final int STATE_GROUP_GUARD = 7;
    public static final int STATE_GROUP_AUTONOM_SECURITY = 8;
    public static final int STATE_GROUP_REGIME = 9;

    public static final int STATE_CONNECTION_DISCONNECT = 0;

    public static final int GOOD_COLOR = 0xA300;

    /**
     * These codes sit far above the other action ranges, so they do not collide with core or
     * operator actions.
     */
    public static final int SKYWAVE_MSG_ACTION_SEND_TO_AEGIS = 33333;
    public static final int IDP6000SERIES_MSG_ACTION_SEND_RESPONSE = 33335;

    public static final int MSG_CHANGE_LINKS = -13;
    /**
     * Indices 0 to 3 follow the same order as the arguments of AegisCore.SetLink and DeleteLink:
     * linking type, linking GUID, linked type, linked GUID.
     */
    public static final int MSG_CHANGE_LINKS_LINKING_TYPE_ID = 0;
    public static final int MSG_CHANGE_LINKS_LINKING_GUID_ID = 1;
    public static final int MSG_CHANGE_LINKS_LINKED_TYPE_ID = 2;
    public static final int MSG_CHANGE_LINKS_LINKED_GUID_ID = 3;

    public static final int MSG_REQUEST_NEW_GPSDEVICES = 22222;

}
