/*
 * Holds an abonent's type, GUID and coordinates, fixed at construction, and turns them into a flat
 * JSON object.
 */
package ru.renvorix.aegis.web.gfr;

import org.json.simple.JSONObject;

public class AbonentLocationUpdate {
    
    public AbonentLocationUpdate(String type, String guid, double latitude, double longitude)
    {
        mType = type;
        mGUID = guid;
        mLatitude = latitude;
        mLongitude = longitude;
    }

    private String mType;

    private String mGUID;

    private double mLatitude;

    private double mLongitude;
    
    /**
     * Each call builds a fresh object keyed type, guid, latitude and longitude, with the
     * coordinates boxed as Double values.
     */
    public JSONObject createUpdateAbonentInfoJSON()
    {
        JSONObject rootObj = new JSONObject();
        rootObj.put("type", mType);
        rootObj.put("guid", mGUID);
        rootObj.put("latitude", mLatitude);
        rootObj.put("longitude", mLongitude);
        return rootObj;
    }
}
