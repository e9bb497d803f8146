/*
 * Tracks one group FR: its connection state, its mobile device, the secured objects linked to it
 * in the core, and a queue of outgoing messages with running ids. The constructor sets the initial
 * state from the mobile's IMEI, which already sends a state message to the core. It then loads the
 * number parameter and the linked objects through GfrServlet.core. setState reports each change as
 * a GROUPFR message and logs it, and the time of the last CONNECTED call is kept. findPlanImage
 * searches the plan images of all linked objects.
 */
package ru.renvorix.aegis.web.gfr;

import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import ru.renvorix.aegis.JNICoreWrap.AegisConstants;
import ru.renvorix.aegis.JNICoreWrap.AegisCoreObject;
import ru.renvorix.aegis.JNICoreWrap.AegisMsg;
import ru.renvorix.aegis.JNICoreWrap.AegisObjectsCollection;
import ru.renvorix.aegis.JNICoreWrap.HresultNotNullException;
import ru.renvorix.aegis.web.util.GfrLogMessages;

public class GroupFR {

    private static final Logger log = LoggerFactory.getLogger(GroupFR.class);
    private String guid;
    private String type;
    private int number;
    /**
     * Starts as null, so the first setState call made by the constructor always counts as a change
     * and sends a message.
     */
    private GfrState state;
    /**
     * Starts at the epoch and moves forward on every CONNECTED call, even when the state is
     * unchanged.
     */
    private Date lastRequestTime; // last connection time
    
    // Object linking with group FR
    private LinkedHashMap<String, GfrSecuredObject> linkedObjects; // <guid, object>
      
    // Messages to group FR
    private ArrayList<GfrMessage> messagesToGfr;
    private Mobile mobile;
    /**
     * Counter behind message ids; the first message added gets 1.
     */
    private long lastMessageToGfrId = 0; 
    /**
     * Empty until the first state change loads the name from the core object.
     */
    public String name = "";
    /**
     * Overwritten for each tracked linked object in setLinkedObjects, so it holds the link data of
     * the last one processed.
     */
    private GfrLinkingObjectData linkedObjData;

    private static final String XBI_GFR_NUMBER = "number";

    /**
     * mobile must not be null here, because its IMEI is read directly.
     */
    GroupFR(String type, String guid, Mobile mobile) {
        this.lastRequestTime = new Date(0);
        this.linkedObjects = new LinkedHashMap<String, GfrSecuredObject>();
        this.messagesToGfr = new ArrayList<GfrMessage>();

        this.type = type;
        this.guid = guid;
        this.mobile = mobile;
        // Runs before updateFromAegis, so the first state message is sent while number is still 0
        // and the linked objects are still empty.
        setImei(mobile.getImei());
        updateFromAegis();
    }

    public String getGuid() {
        return guid;
    }

    public Date getLastRequestTime() {
        return lastRequestTime;
    }

    public LinkedHashMap<String, GfrSecuredObject> getLinkedObjects() {
        return linkedObjects;
    }

    public ArrayList<GfrMessage> getMessagesToGfr() {
        return messagesToGfr;
    }

    public long getLastMessageToGfrId() {
        return lastMessageToGfrId;
    }

    public String getName() {
        return name;
    }

    public int getNumber() {
        return number;
    }

    public Mobile getMobile() {
        return mobile;
    }

    public GfrLinkingObjectData getLinkedObjData() {
        return linkedObjData;
    }
    
    private void setImei(String imei) {
        if (null != mobile) {
            mobile.setImei(imei);
        }
        setStatusByImei();
    }
    
    private void setStatusByImei() {
        // UNKNOWN is chosen only when the mobile has a non-null, empty IMEI. A null mobile, a null
        // IMEI or a non-empty IMEI all give DISCONNECTED.
        if (isImeiExists() && mobile.getImei().isEmpty()) {
            setState(GfrState.STATE_UNKNOWN);
        } else {
            setState(GfrState.STATE_DISCONNECTED);
        }
    }
    
    public void setState(GfrState newState) {
        
        // The time is refreshed before the equality check, so repeated CONNECTED calls update
        // lastRequestTime without sending another message.
        if (newState == GfrState.STATE_CONNECTED) {
            this.lastRequestTime = new Date();
        }
        if (newState == state) {
            return;
        }
        
        try {
            // The state is stored before the name lookup. If that lookup throws, the new state
            // stays in place but no message is sent or logged.
            state = newState;
            if (name.isEmpty()) {
                AegisCoreObject obj = GfrServlet.core.GetObject(type, guid);
                name = obj.GetName();
            }
            // Every state other than CONNECTED, STATE_UNKNOWN included, is logged and reported as
            // disconnected.
            if (newState == GfrState.STATE_CONNECTED) {               
                log.info(GfrLogMessages.gfrIsConnected(name));
                sendGfrConnectionStateToAegis(AegisConstants.MSG_STATE_CONNECTED);
            }
            else {
                log.info(GfrLogMessages.gfrIsDisconnected(name));
                sendGfrConnectionStateToAegis(AegisConstants.MSG_STATE_DISCONNECTED);          
            }
        } catch (HresultNotNullException e) {
            e.printStackTrace();
        }
    }

    private void updateFromAegis() {
        try {
            // setInfoAboutGfr catches its own failures, so only a failure in setLinkedObjects
            // lands in this catch.
            setInfoAboutGfr();
            setLinkedObjects();
        } catch (HresultNotNullException e) {
            e.printStackTrace();
        }
    }

    private void setInfoAboutGfr() {
        try {
            AegisCoreObject gfrAegisObj = GfrServlet.core.GetObject(type, guid);
            // On failure number keeps its previous value, which is 0 during construction.
            number = gfrAegisObj.GetParamInt(XBI_GFR_NUMBER);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    
    /**
     * Getting of links with group FR
     * @throws HresultNotNullException if the core call fails
     */
    private void setLinkedObjects() throws HresultNotNullException {
        // The map is cleared first so each call rebuilds it. A guid seen twice keeps only the
        // object built last, and the map preserves link order.
        linkedObjects.clear();
        AegisObjectsCollection linkingObjectsToGfr = GfrServlet.core.GetLinking(type, guid);
        while (linkingObjectsToGfr.getEof() != -1) {
            try {
                AegisCoreObject linkingObjectToGfr  = linkingObjectsToGfr.GetItem();
                String linkingObjectType = linkingObjectToGfr.GetType();
                String linkingObjectGuid = linkingObjectToGfr.GetGUID();
                
                // Only these object types are tracked as secured objects
                if (linkingObjectType.equals("FLAT") ||
                        linkingObjectType.equals("OBJECT") ||
                        linkingObjectType.equals("GLOBAL_ZONE_STATE") ||
                        linkingObjectType.equals("GLOBAL_CAMERA")) {
                   
                    boolean isAccepted = false;
                    boolean isArrived = false;
                    // The link data from this object to the group FR sets the flags: arrive sets
                    // both accepted and arrived, accept sets accepted only, and any other value
                    // sets neither.
                    String linkedDataJs = GfrServlet.core.GetLinkData(linkingObjectType,linkingObjectGuid, "GROUPFR", guid);
                    linkedObjData = new GfrLinkingObjectData(linkedDataJs);
                    if (linkedObjData.getState().longValue() == GfrServlet.GFR_OBJ_LINK_STATE_ARRIVE) {
                        isAccepted = true;
                        isArrived = true;
                    }
                    else if (linkedObjData.getState().longValue() == GfrServlet.GFR_OBJ_LINK_STATE_ACCEPT) {
                        isAccepted = true;
                    }
                    
                    // Building the secured object loads its plan images at this point.
                    GfrSecuredObject securedObject = new GfrSecuredObject(linkingObjectType, linkingObjectGuid, isAccepted, isArrived);
                    linkedObjects.put(linkingObjectGuid, securedObject);
                }
            } catch (HresultNotNullException exc) {
                exc.printStackTrace();
            }
            // This advances after the catch, so a failing item is skipped rather than read again.
            linkingObjectsToGfr.moveNext();
        }       
    }
    
    /**
     * Reads the imei parameter of the MOBILE core object. The local IMEI and state change only
     * when the current IMEI is non-null and differs. For example, a current "" and a device value
     * "123" give DISCONNECTED through setStatusByImei.
     */
    public void updateImeiFromAegis(String mobileDeviceGuid) throws HresultNotNullException {
        AegisCoreObject linkedMobileDevice = GfrServlet.core.GetObject("MOBILE", mobileDeviceGuid);
        String deviceImei = linkedMobileDevice.GetParamString("imei");
        if (isImeiExists() && !mobile.getImei().equals(deviceImei)) {
            setImei(deviceImei);
        }
    }

    /**
     * Adding message in the list
     * @param description Type of message
     * @param operatorMsg  Operator's message
     * @param obj_guid Object from which message was generated
     */
    public void addMessage(String description, String operatorMsg, String obj_guid) {
        // Incremented before use, so ids run 1, 2, 3 and the counter equals the newest id.
        lastMessageToGfrId += 1;
        messagesToGfr.add(new GfrMessage(lastMessageToGfrId, description, operatorMsg, obj_guid));
    }
    
    /**
     * Adds new_base to every queued id and takes the counter from the last element. For example,
     * ids 1 and 2 with base 100 become 101 and 102, and the counter becomes 102. With an empty
     * queue the counter becomes the base, so the next message gets base+1.
     */
    public void reindexMessages(Long new_base) {
        if (!messagesToGfr.isEmpty()) {
            for (GfrMessage m : messagesToGfr) {
                m.setId(new_base + m.getId());
            }
            lastMessageToGfrId = messagesToGfr.get(messagesToGfr.size() - 1).getId();
        }
        else {
            lastMessageToGfrId = new_base;
        }
    }
    
    // Sending information about connection state to Aegis
    private void sendGfrConnectionStateToAegis(int aegisMsgState) {
        try {
            AegisMsg msg = GfrServlet.core.CreateMsg();
            msg.SetType("GROUPFR");
            msg.SetGUID(guid);
            msg.SetAction(AegisConstants.MSG_GFR_CHANGE_ACTION);
            // Slot 0 carries the state constant, while the action itself stays fixed.
            msg.SetParamInt(0, aegisMsgState);
            // Guid and type of the linked mobile device
            msg.SetParamStr(3, mobile.getGuid()); 
            msg.SetParamStr(4, "MOBILE"); 
            log.debug(GfrLogMessages.debugStateMsgSending(aegisMsgState, this, mobile));
            GfrServlet.core.SendMsg(msg);           
        } catch (HresultNotNullException exc) {
            exc.printStackTrace();
        }
    }

    /**
     * Checks whether the mobile device linked to the group FR differs from the current one
     * @return false - if a linked mobile with the current guid is found | true - otherwise
     * @throws HresultNotNullException if the core call fails
     */
    protected boolean isChangedMobileDeviceLink() throws HresultNotNullException {
        // Returns false at the first MOBILE link whose guid equals the current mobile's guid. It
        // returns true when no such link exists, including when the only MOBILE links point
        // elsewhere. Items that fail to load are printed and skipped.
        AegisObjectsCollection linkedToGfrObjects = GfrServlet.core.getLinksByType("GROUPFR", guid);
        while (linkedToGfrObjects.getEof() != -1) {
            try {
                AegisCoreObject linkedObject = linkedToGfrObjects.GetItem();
                boolean isMobileLink = linkedObject.GetType().equals("MOBILE");
                if (isMobileLink) {
                    String mobileGuid = mobile.getGuid();
                    boolean isMobileChanged = !linkedObject.GetGUID().equals(mobileGuid);
                    if (!isMobileChanged) {
                        return false;
                    }
                }
            }
            catch (HresultNotNullException exc) {
                 exc.printStackTrace();
            }
            linkedToGfrObjects.moveNext();
        }
        return true;
    }
    
    private boolean isImeiExists() {
        return (null != mobile) && (null != mobile.getImei());
    }
    
    /**
     * For example, number 5 and name "Alpha" give "[5] Alpha".
     */
    public String getFullName() {
        StringBuffer buf = new StringBuffer("[");
        buf.append(number);
        buf.append("] ");
        buf.append(name);
        return buf.toString();
    }
    
    @Override
    public String toString() {
        StringBuffer buf = new StringBuffer("GroupFR{");
        buf.append("guid=");
        buf.append(guid);
        buf.append(", state=");
        buf.append(state);
        buf.append(", lastRequestTime=");
        buf.append(lastRequestTime);
        buf.append(", mobile=");
        buf.append(mobile);
        return buf.toString();
    }
    
    /**
     * Returns the first match, checking linked objects in insertion order and then each object's
     * plan list, or null when nothing matches. planImageGuid must be non-null because equals is
     * called on it.
     */
    public PlanImage findPlanImage(String planImageGuid) {
        for (GfrSecuredObject securedObject : linkedObjects.values()) {
            for (PlanImage planImageItem : securedObject.getPlanImages()) {
                if (planImageGuid.equals(planImageItem.getImageGuid())){
                    return planImageItem;
                }
            }
        }
        return null;
    }
}
