/*
 * Holds one mobile device's guid, IMEI, connection state and time of its last connected report,
 * and tells the core about connection changes by sending a MOBILE message with the device guid and
 * a state action. mobileState changes only in the constructor and in setState, and a message goes
 * out only when setState actually changes it.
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
    private Date lastRequestTime;
    private boolean isFromCurrentPC;

    enum MobileState {
        STATE_UNKNOWN(-1), STATE_CONNECTED(0), STATE_DISCONNECTED(1);
         
        private final int state;
        MobileState(int state) {        
            this.state = state;
        }        
        public char getState() { return (char)state; }
    }       

    /**
     * isFromCurrentPC is true only when compName equals the core's computer name; if the core call
     * fails it stays false.
     */
    Mobile(String guid, String imei, String compName) { // при создании мобильное устройство создается как состояние не известно
        this.guid = guid;
        this.imei = imei;
        mobileState = MobileState.STATE_UNKNOWN;

        try {
            String currentCompName = GfrServlet.core.getCompName();
            isFromCurrentPC = currentCompName.equals(compName);
        } catch (HresultNotNullException e) {
            e.printStackTrace();
        }

       // The epoch start makes any real connected report later than this initial value.
       lastRequestTime = new Date(0);
    }

    public String getGuid() {
        return guid;
    }

    public String getImei() {
        return imei;
    }

    public void setImei( String imei ) {
        this.imei = imei;
    }

    public Date getLastRequestTime() {
        return lastRequestTime;
    }

    /**
     * Each connected report refreshes lastRequestTime even when the state is unchanged. Any state
     * other than connected, unknown included, is stored as disconnected, but only when it differs
     * from the current one, so setting unknown on a fresh device does nothing.
     */
    public void setState( MobileState mobileState ) { // выставляет состояние мобильному устройству -  СТАТУС ОНЛАЙН или офлайн
        if ( mobileState == MobileState.STATE_CONNECTED ) {
            lastRequestTime = new Date();
        }
        if ( mobileState != this.mobileState ) {
            if ( mobileState == MobileState.STATE_CONNECTED ) {
                this.mobileState = MobileState.STATE_CONNECTED;
                sendMobileConnectionStateToAegis(AegisConstants.MSG_STATE_CONNECTED);
            }
            else {
                this.mobileState = MobileState.STATE_DISCONNECTED;
                sendMobileConnectionStateToAegis(AegisConstants.MSG_STATE_DISCONNECTED);
            }
        }
    }

    /**
     * A send failure is printed and otherwise ignored; the local state has already been updated by
     * then.
     */
    private void sendMobileConnectionStateToAegis( int aegisMsgState ) {
        try {
            AegisMsg msg = GfrServlet.core.CreateMsg();
            msg.SetType( "MOBILE" );
            msg.SetGUID( guid );
            msg.SetAction( aegisMsgState );
            GfrServlet.core.SendMsg(msg); // отсылаем на аегис сообщение о состоянии подключения мобильного устройства
        } catch ( HresultNotNullException exc ) {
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

    public boolean isMobileObjectFromCurrentPC() {
        return isFromCurrentPC;
    }
}
