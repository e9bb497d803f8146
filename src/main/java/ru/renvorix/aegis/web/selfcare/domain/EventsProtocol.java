/*
 * Builds one event record from either a live core message (AegisMsg) or a stored database row
 * (AegisDBRecordSet), then adds display attributes taken from an EventMessage. Each public
 * getObject overload first fills the event part and then passes the result to the private
 * getObject(EventsProtocol, EventMessage), which adds the presentation fields. A null from the
 * first step passes through the second unchanged. Callers therefore receive null whenever the
 * event part could not be read.
 */
package ru.renvorix.aegis.web.selfcare.domain;

import java.util.Date;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import ru.renvorix.aegis.JNICoreWrap.AegisDBRecordSet;
import ru.renvorix.aegis.JNICoreWrap.AegisMsg;
import ru.renvorix.aegis.JNICoreWrap.HresultNotNullException;
import ru.renvorix.aegis.web.selfcare.integration.IntegrationData;
import ru.renvorix.aegis.web.util.ConvertTools;
import ru.renvorix.aegis.web.util.XbiUtils;

public class EventsProtocol {
    /**
     * Only the record-set path logs through this logger; the message path prints stack traces
     * instead.
     */
    private static final Logger log = LoggerFactory.getLogger(EventsProtocol.class);

    /**
     * Event identifier: taken from GetMessageGUID through getGuidWithoutBrackets on the message
     * path, and read from the event_guid column as is on the record-set path.
     */
    private String eventGuid;
    private Integer status;
    private String objectType;
    private String objectGuid;
    private Integer action;
    /**
     * Event time; null when an AegisMsg carries no parameter of type 5 or the parameter scan
     * fails.
     */
    private Date dtime;

    /**
     * Presentation fields copied from EventMessage; they stay at their defaults (0 or null) when
     * no EventMessage was applied.
     */
    private int typeMessage;
    private String description;
    private String fontColor;
    private String color;
    private int groupMessages;

    /**
     * No factory here sets this field and toString does not print it; it stays 0 unless setVersion
     * is called.
     */
    private int version;

    public String getEventGuid() {
        return eventGuid;
    }

    public void setEventGuid(String eventGuid) {
        this.eventGuid = eventGuid;
    }

    public Integer getStatus() {
        return status;
    }

    public void setStatus(Integer status) {
        this.status = status;
    }

    public String getObjectType() {
        return objectType;
    }

    public void setObjectType(String objectType) {
        this.objectType = objectType;
    }

    public String getObjectGuid() {
        return objectGuid;
    }

    public void setObjectGuid(String objectGuid) {
        this.objectGuid = objectGuid;
    }

    public Integer getAction() {
        return action;
    }

    public void setAction(Integer action) {
        this.action = action;
    }

    public Date getDtime() {
        return dtime;
    }

    public void setDtime(Date dtime) {
        this.dtime = dtime;
    }

    public int getVersion() {
        return version;
    }

    public void setVersion(int version) {
        this.version = version;
    }

    public int getTypeMessage() {
        return typeMessage;
    }

    public void setTypeMessage(int typeMessage) {
        this.typeMessage = typeMessage;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getFontColor() {
        return fontColor;
    }

    public void setFontColor(String fontColor) {
        this.fontColor = fontColor;
    }

    public String getColor() {
        return color;
    }

    public void setColor(String color) {
        this.color = color;
    }

    public int getGroupMessages() {
        return groupMessages;
    }

    public void setGroupMessages(int groupMessages) {
        this.groupMessages = groupMessages;
    }

    /**
     * Reads identity, status, type, object GUID, action and time from the message in that order.
     * Any HresultNotNullException discards the partly filled object and returns null, so the
     * caller never gets half an event. A missing date-time parameter does not fail this step; it
     * only leaves dtime null.
     */
    private static EventsProtocol getObject(AegisMsg msg) {
        EventsProtocol eventsProtocol = new EventsProtocol();
        try {
            String eventGuid = XbiUtils.getGuidWithoutBrackets(msg.GetMessageGUID());
            eventsProtocol.setEventGuid(eventGuid);

            eventsProtocol.setStatus(msg.GetStatus().INT);
            eventsProtocol.setObjectType(msg.GetType());

            String objectGuid = XbiUtils.getGuidWithoutBrackets(msg.GetGUID());
            eventsProtocol.setObjectGuid(objectGuid);

            eventsProtocol.setAction(msg.GetAction());

            eventsProtocol.setDtime(getEventTime(msg));
        } catch (HresultNotNullException e) {
            e.printStackTrace();
            eventsProtocol = null;
        }

        return eventsProtocol;
    }

    /**
     * Метод заполнения объекта из объекта типа {@code AegisMsg} и объекта типа {@link EventMessage}
     *
     * @param msg     представляет собой событие
     * @param message содержит информацю о представлении события
     * @return объект {@link EventsProtocol}, заполненный только по событию и представлению события
     */
    public static EventsProtocol getObject(AegisMsg msg, EventMessage message) {
        // If the message cannot be read, the first call returns null and the second returns it
        // unchanged, so the result is null and no exception is thrown.
        EventsProtocol eventsProtocol = getObject(msg);
        eventsProtocol = getObject(eventsProtocol, message);

        return eventsProtocol;
    }

    /**
     * Метод заполнения объекта из объектов типа {@code AegisDBRecordSet}, {@code IntegrationData} и типа {@code EventMessage}
     *
     * @param recordSet       настоящее событие
     * @param integrationData тип и GUID объекта
     * @param message         представление события
     * @return объект {@link EventsProtocol}, заполненный по событию и представлению события
     */
    public static EventsProtocol getObject(AegisDBRecordSet recordSet, IntegrationData integrationData, EventMessage message) {
        // Any null argument ends the call before the core is touched, and the result is null.
        if (recordSet == null || integrationData == null || message == null) {
            return null;
        }

        // The object type and GUID come from integrationData, not from the row, because the row
        // supplies only event_guid, status, action and dtime.
        EventsProtocol eventsProtocol = getObject(recordSet, integrationData.getMsgType(), integrationData.getGuid());
        eventsProtocol = getObject(eventsProtocol, message);

        return eventsProtocol;
    }

    /**
     * Overlay step shared by both public builders; it changes and returns the same instance. A
     * null record passes through as null, and a null message returns the record without
     * presentation data.
     */
    private static EventsProtocol getObject(EventsProtocol eventsProtocol, EventMessage message) {
        if (eventsProtocol == null || message == null) {
            return eventsProtocol;
        }

        eventsProtocol.typeMessage = message.getTypeMessage();
        eventsProtocol.description = message.getDescription();
        eventsProtocol.fontColor = message.getFontColor();
        eventsProtocol.color = message.getColor();
        eventsProtocol.groupMessages = message.getGroupMessages();

        return eventsProtocol;
    }

    /**
     * Метод заполнения объекта из объекта типа {@code AegisDBRecordSet}
     *
     * @param recordSet настоящее событие
     * @param type      тип объекта
     * @param guid      GUID объекта
     * @return объект {@link EventsProtocol}, заполненный по событию
     */
    public static EventsProtocol getObject(AegisDBRecordSet recordSet, String type, String guid) {
        if (recordSet == null) {
            return null;
        }

        // Stays null until all four columns have been read, so a failure in any read returns null
        // with nothing partly set. The exception is logged, not rethrown.
        EventsProtocol eventsProtocol = null;
        try {
            String eventGuid = recordSet.GetParamString("event_guid");
            int status = recordSet.GetParamInt("status");
            int action = recordSet.GetParamInt("action");
            double dtime = recordSet.GetParamDouble("dtime");
            // dtime is stored as a double and converted by ConvertTools.doubleToUTC into the epoch
            // milliseconds that the Date constructor takes.
            long utc = ConvertTools.doubleToUTC(dtime);
            Date date = new Date(utc);

            eventsProtocol = new EventsProtocol();
            eventsProtocol.eventGuid = eventGuid;
            eventsProtocol.status = status;
            eventsProtocol.action = action;
            eventsProtocol.objectType = type;
            eventsProtocol.objectGuid = guid;
            eventsProtocol.dtime = date;
        } catch (HresultNotNullException e) {
            log.error(e.getLocalizedMessage(), e);
        }

        return eventsProtocol;
    }

    /**
     * Находит и возвращает время события
     *
     * @param msg событие
     * @return время события или null, если оно не найдено или произошла ошибка
     */
    @Deprecated
    private static Date getEventTime(AegisMsg msg) {
        // Walks the parameter list from the first entry and returns the time of the first
        // parameter whose type code is 5; later parameters of that type are ignored. Returns null
        // if no parameter has that type.
        try {
            msg.FirstParam();
            // The cursor moves on through NextParam until EofParam reports -1.
            while (msg.EofParam() != -1) {
                try {
                    int index = msg.GetParamIndex();
                    // 5 - параметр типа дата-время
                    if (msg.GetParamType(index) == 5) {
                        double timeDouble = msg.GetParamDateTime(index);
                        long timeMillis = ConvertTools.doubleToUTC(timeDouble);

                        return new Date(timeMillis);
                    }
                } catch (HresultNotNullException e) {
                    // A failure on one parameter is printed and the scan goes on to the next one;
                    // a failure in FirstParam, EofParam or NextParam ends the scan with null.
                    e.printStackTrace();
                }

                msg.NextParam();
            }

            return null;
        } catch (HresultNotNullException e) {
            e.printStackTrace();
            return null;
        }
    }

    @Override
    public String toString() {
        // Lists every field except version, in the order the fields are declared.
        final StringBuffer strBuf = new StringBuffer("EventsProtocol{");
        strBuf.append(" eventGuid: ").append(eventGuid);
        strBuf.append(", status: ").append(status);
        strBuf.append(", objectType: ").append(objectType);
        strBuf.append(", objectGuid: ").append(objectGuid);
        strBuf.append(", action: ").append(action);
        strBuf.append(", dtime: ").append(dtime);
        strBuf.append(", typeMessage: ").append(typeMessage);
        strBuf.append(", description: ").append(description);
        strBuf.append(", fontColor: ").append(fontColor);
        strBuf.append(", color: ").append(color);
        strBuf.append(", groupMessages: ").append(groupMessages);
        strBuf.append('}');

        return strBuf.toString();
    }
}
