/*
 * Relay record filled from the core's RELAY object that has the same GUID. After setGuid,
 * getFilledObject reads the name and ten parameters into this instance and returns it. RelayLinks
 * loads the same core object to find the partition that contains the relay.
 */
package ru.renvorix.aegis.web.selfcare.domain;

import java.util.Date;

import ru.renvorix.aegis.JNICoreWrap.AegisCore;
import ru.renvorix.aegis.JNICoreWrap.AegisCoreObject;
import ru.renvorix.aegis.JNICoreWrap.HresultNotNullException;
import ru.renvorix.aegis.web.CoreInstance;
import ru.renvorix.aegis.web.selfcare.integration.IntegrationListenerImpl;
import ru.renvorix.aegis.web.util.ConvertTools;

public class Relay implements IntegrationObject<Relay, RelayLinks> {
    /**
     * Core handle taken once when the class loads and shared by all instances.
     */
    private static AegisCore core = CoreInstance.getCore();

    private String guid;
    /**
     * The Integer fields stay null until getFilledObject reads them, so a relay that has not been
     * filled can be told apart from one whose value is zero.
     */
    private Integer armOff;
    /**
     * Set from the core's arm_off_date value, which is stored as a double and converted by
     * ConvertTools.doubleToDate.
     */
    private Date armOffDate;
    private String armOffReason;
    private Integer strictArmOff;
    private String comment;
    private Integer number;
    /**
     * Set from the time_ignore double through the same ConvertTools.doubleToDate conversion as
     * armOffDate.
     */
    private Date timeIgnore;
    private String activateText;
    private String deactivateText;
    private Integer paramSchedule;
    /**
     * Not read from the core; it stays 0 unless setVersion is called.
     */
    private int version;
    private String name;

    @Override
    public String getGuid() {
        return guid;
    }

    @Override
    public void setGuid(String guid) {
        this.guid = guid;
    }

    public Integer getArmOff() {
        return armOff;
    }

    public void setArmOff(Integer armOff) {
        this.armOff = armOff;
    }

    public Date getArmOffDate() {
        return armOffDate;
    }

    public void setArmOffDate(Date armOffDate) {
        this.armOffDate = armOffDate;
    }

    public String getArmOffReason() {
        return armOffReason;
    }

    public void setArmOffReason(String armOffReason) {
        this.armOffReason = armOffReason;
    }

    public Integer getStrictArmOff() {
        return strictArmOff;
    }

    public void setStrictArmOff(Integer strictArmOff) {
        this.strictArmOff = strictArmOff;
    }

    public String getComment() {
        return comment;
    }

    public void setComment(String comment) {
        this.comment = comment;
    }

    public Integer getNumber() {
        return number;
    }

    public void setNumber(Integer number) {
        this.number = number;
    }

    public Date getTimeIgnore() {
        return timeIgnore;
    }

    public void setTimeIgnore(Date timeIgnore) {
        this.timeIgnore = timeIgnore;
    }

    public String getActivateText() {
        return activateText;
    }

    public void setActivateText(String activateText) {
        this.activateText = activateText;
    }

    public String getDeactivateText() {
        return deactivateText;
    }

    public void setDeactivateText(String deactivateText) {
        this.deactivateText = deactivateText;
    }

    public Integer getParamSchedule() {
        return paramSchedule;
    }

    public void setParamSchedule(Integer paramSchedule) {
        this.paramSchedule = paramSchedule;
    }

    public int getVersion() {
        return version;
    }

    public void setVersion(int version) {
        this.version = version;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    @Override
    public Relay getFilledObject(IntegrationListenerImpl<? extends IntegrationObject<Relay, RelayLinks>, ? extends IntegrationObjectLinks<Relay, RelayLinks>> integrationListener) {
        try {
            // Reads run in the order written, and each one sets its field at once. A core error
            // stops the sequence, so earlier fields are filled and later ones keep their previous
            // values (null on a new instance). The error is printed and this instance is still
            // returned.
            AegisCoreObject relayAegisObj = core.GetObject("RELAY", guid);
            name = relayAegisObj.GetName();
            armOff = relayAegisObj.GetParamInt("arm_off");
            // Date-time parameters come as doubles and are converted with
            // ConvertTools.doubleToDate; EventsProtocol instead uses doubleToUTC and builds the
            // Date itself.
            double armOffDateDouble = relayAegisObj.GetParamDateTime("arm_off_date");
            armOffDate = ConvertTools.doubleToDate(armOffDateDouble);
            armOffReason = relayAegisObj.GetParamString("arm_off_reason");
            strictArmOff = relayAegisObj.GetParamInt("strict_arm_off");
            comment = relayAegisObj.GetParamString("comment");
            number = relayAegisObj.GetParamInt("number");
            double timeIgnoreDouble = relayAegisObj.GetParamDateTime("time_ignore");
            timeIgnore = ConvertTools.doubleToDate(timeIgnoreDouble);
            activateText = relayAegisObj.GetParamString("activate_text");
            deactivateText = relayAegisObj.GetParamString("deactivate_text");
            paramSchedule = relayAegisObj.GetParamInt("param_schedule");
        } catch (HresultNotNullException e) {
            e.printStackTrace();
        }

        return this;
    }
}
