/*
 * Parses the data string attached to a linked object. A one-character string is read as a bare
 * state number. Anything else is parsed as a JSON object: "call_state" gives the state, and each
 * entry of the "faults" array sorts guids into one of six lists by its key.
 * getLinkedDataJSWithNewState parses the stored JSON again and overwrites its call_state.
 */
package ru.renvorix.aegis.web.gfr;

import java.util.ArrayList;
import java.util.List;

import org.json.simple.JSONArray;
import org.json.simple.JSONObject;
import org.json.simple.parser.JSONParser;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class GfrLinkingObjectData {
    
    private static final Logger log = LoggerFactory.getLogger(GfrLinkingObjectData.class);
    
    /**
     * Stays null when the object was built from a one-character string.
     */
    private String linkedDataJS;
    
    /**
     * Null when JSON parsing failed before call_state was read.
     */
    private Long mState;
    
    public static String STATE_PARAM = "call_state";
    public static String FAULTS_LIST_PARAM = "faults";
    
    public static String ACCESSPOINTS_PARAM = "ACCESSPOINT";
    public static String CAMERAS_PARAM = "CAMERA";
    public static String ZONES_OPS_PARAM = "ZONE_OPS";
    public static String ZONES_STATE_PARAM = "ZONE_STATE";
    public static String RELAYS_PARAM = "RELAY";
    public static String ABONENT_PARAM = "ABONENT";
    
    /**
     * The lists are created only after call_state is read. They stay null for one-character input
     * or an early parse failure, so each getter can return null.
     */
    private List<String> ZonesOpsGUIDList;
    private List<String> AccessPointsGUIDList;
    private List<String> CamerasGUIDList;
    private List<String> ZonesStateGUIDList;
    private List<String> RelaysGUIDList;
    private List<String> AbonentsGUIDList;
    
    public GfrLinkingObjectData(String JS_linkedData){

        // Example: "3" gives state 3 with no lists. "12" goes to the JSON parser, fails and is
        // logged, leaving the state null. A null argument throws NullPointerException here.
        if(JS_linkedData.length() == 1){
            mState = Long.parseLong(JS_linkedData);
        } else {
            linkedDataJS = JS_linkedData;
            parseLinkingData(JS_linkedData);
        }
    }
    
    public Long getState(){
        return mState;
    }
    
    /**
     * Any failure, such as invalid or absent stored JSON, is logged and yields null. Example:
     * {"call_state":1,"faults":[]} with state 4 returns the same object with call_state 4. Key
     * order may differ, because json-simple's JSONObject is a HashMap.
     */
    public String getLinkedDataJSWithNewState(int state){
        
        JSONParser parser = new JSONParser();
        try{
            JSONObject obj = (JSONObject)parser.parse(linkedDataJS);
            obj.put(STATE_PARAM, state);
            return obj.toJSONString();
            
        }catch(Exception e){
            log.error("Error on set new state");
            return null;
        }
        
    }

    
    private void parseLinkingData(String JS_linkedData){
        
        JSONParser parser = new JSONParser();
        try{
            JSONObject jsObj = (JSONObject)parser.parse(JS_linkedData);
            // Reading through toString accepts both a JSON number and a numeric string such as
            // "2". A missing key throws NullPointerException into the catch below before any list
            // exists.
            mState = Long.parseLong(jsObj.get(STATE_PARAM).toString());
            
            // A faults value that is not an array throws ClassCastException into the catch, after
            // the state is set but before the lists exist.
            JSONArray arrayFaults = (JSONArray)jsObj.get(FAULTS_LIST_PARAM);
            
            AccessPointsGUIDList = new ArrayList<String>();
            AbonentsGUIDList = new ArrayList<String>();
            CamerasGUIDList = new ArrayList<String>();
            RelaysGUIDList = new ArrayList<String>();
            ZonesOpsGUIDList = new ArrayList<String>();
            ZonesStateGUIDList = new ArrayList<String>();
            
            if(arrayFaults != null){
            
            for (Object faultObj : arrayFaults){

                JSONObject faultJS = (JSONObject)faultObj;
                
                // Each fault object feeds only the first key it has, in the order ACCESSPOINT,
                // ABONENT, CAMERA, RELAY, ZONE_OPS, ZONE_STATE. For example,
                // {"CAMERA":["a"],"RELAY":["b"]} adds only "a" to the camera list. A failure
                // partway leaves the lists partly filled.
                if(faultJS.containsKey(ACCESSPOINTS_PARAM)){
                    JSONArray arr =  (JSONArray)faultJS.get(ACCESSPOINTS_PARAM);
                    for(Object val : arr){
                        AccessPointsGUIDList.add((String)val);
                    }
                }else if(faultJS.containsKey(ABONENT_PARAM)){
                    JSONArray arr =  (JSONArray)faultJS.get(ABONENT_PARAM);
                    for(Object val : arr){
                        AbonentsGUIDList.add((String)val);
                    }
                }else if(faultJS.containsKey(CAMERAS_PARAM)){
                    JSONArray arr =  (JSONArray)faultJS.get(CAMERAS_PARAM);
                    for(Object val : arr){
                        CamerasGUIDList.add((String)val);
                    }
                }else if(faultJS.containsKey(RELAYS_PARAM)){
                    JSONArray arr =  (JSONArray)faultJS.get(RELAYS_PARAM);
                    for(Object val : arr){
                        RelaysGUIDList.add((String)val);
                    }
                }else if(faultJS.containsKey(ZONES_OPS_PARAM)){
                    JSONArray arr =  (JSONArray)faultJS.get(ZONES_OPS_PARAM);
                    for(Object val : arr){
                        ZonesOpsGUIDList.add((String)val);
                    }
                }else if(faultJS.containsKey(ZONES_STATE_PARAM)){
                    JSONArray arr =  (JSONArray)faultJS.get(ZONES_STATE_PARAM);
                    for(Object val : arr){
                        ZonesStateGUIDList.add((String)val);
                    }
                }
                            
                } 
            } else {
                log.info("No array");
                
            }

            log.info("Faults array: " + arrayFaults);
            
        }catch(Exception e){
            // Parse errors are logged at info level and not rethrown, so the constructor always
            // returns an object.
            log.info("Error on parsing: " + e.getMessage());
        }
        
    }
    
    /**
     * The getters return the internal lists themselves, so a caller's changes show up in this
     * object.
     */
    public List<String> getZonesOpsGUIDList(){
        return ZonesOpsGUIDList;
    }
    
    public List<String> getAccessPointsGUIDList(){
        return AccessPointsGUIDList;
    }
    
    public List<String> getCamerasGUIDList(){
        return CamerasGUIDList;
    }
    
    public List<String> getZonesStateGUIDList(){
        return ZonesStateGUIDList;
    }
    
    public List<String> getRelaysGUIDList(){
        return RelaysGUIDList;
    }
    
    public List<String> getAbonentsGUIDList(){
        return AbonentsGUIDList;
    }
    
    
    
}
