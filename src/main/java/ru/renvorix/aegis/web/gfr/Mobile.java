/*
 * Holds a mobile device's guid, IMEI and connection state, and reports state changes to the core
 * as MOBILE messages whose action is the state constant. Any state other than CONNECTED is stored
 * and reported as DISCONNECTED. lastRequestTime moves forward on every CONNECTED call, even when
 * the state is unchanged.
 */
package ru.renvorix.aegis.web.gfr;

import java.util.Date;

import ru.renvorix.aegis.JNICoreWrap.AegisConstants;
import ru.renvorix.aegis.JNICoreWrap.AegisMsg;
import ru.renvorix.aegis.JNICoreWrap.HresultNotNullException;

public class Mobile {
    
    private String guid;
    private String imei;
    private MobileState mobileState;
    private Date lastRequestTime; // last connection time
    
    enum MobileState {
        STATE_UNKNOWN(-1), STATE_CONNECTED(0), STATE_DISCONNECTED(1);
        private final int state;
        MobileState (int state) {
            this.state = state;
        }
        public char getState() {
            return (char)state;
        }
    }
    
    Mobile(String guid, String imei) {
        this.guid = guid;
        this.imei = imei;
        // Starting at UNKNOWN means the first CONNECTED or DISCONNECTED call sends a message. Once
        // left, UNKNOWN is never stored again.
        this.mobileState = MobileState.STATE_UNKNOWN;
        this.lastRequestTime = new Date(0);
    }
    
    public String getGuid() {
        return guid;
    }

    public String getImei() {
        return imei;
    }

    public void setImei(String imei) {
        this.imei = imei;
    }
    
    public Date getLastRequestTime() {
        return lastRequestTime;
    }

    public void setState(MobileState mobileState) {
        
        if (mobileState == MobileState.STATE_CONNECTED) {
            this.lastRequestTime = new Date();
        }
        // UNKNOWN while already UNKNOWN returns here. UNKNOWN while DISCONNECTED falls through and
        // sends the disconnected message again.
        if (mobileState == this.mobileState) {
            return;
        }
        
        if (mobileState == MobileState.STATE_CONNECTED) {
            this.mobileState = MobileState.STATE_CONNECTED;    
            sendMobileConnectionStateToAegis(AegisConstants.MSG_STATE_CONNECTED); 
        }
        else {
            this.mobileState = MobileState.STATE_DISCONNECTED;
            sendMobileConnectionStateToAegis(AegisConstants.MSG_STATE_DISCONNECTED);            
        }            
    }

    // Sending information about connection state to Aegis
    private void sendMobileConnectionStateToAegis(int aegisMsgState) {
        try {
            AegisMsg msg = GfrServlet.core.CreateMsg();
            msg.SetType("MOBILE");
            msg.SetGUID(guid);
            // The state travels in the action, unlike the group FR message, which uses a fixed
            // action with the state in parameter 0.
            msg.SetAction(aegisMsgState);
            GfrServlet.core.SendMsg(msg);           
        } catch (HresultNotNullException exc) {
            exc.printStackTrace();
        }
    }
    
    @Override
    public String toString() {
        StringBuffer strBuf = new StringBuffer("Mobile{");
        strBuf.append("guid=");
        strBuf.append(guid);
        strBuf.append(", imei=");
        strBuf.append(imei);
        strBuf.append(", mobileState=");
        strBuf.append(mobileState);
        strBuf.append("}");
        return strBuf.toString();
    }
}
