/*
 * Partition record filled from the core's PARTITION object that has the same GUID. setGuid must be
 * called before getFilledObject. getFilledObject reads the name and the number, time_ignore,
 * param_schedule and color parameters into this instance and returns it. PartitionLinks loads the
 * same core object to find the partition's parent.
 */
package ru.renvorix.aegis.web.selfcare.domain;

import java.util.Date;

import ru.renvorix.aegis.JNICoreWrap.AegisCore;
import ru.renvorix.aegis.JNICoreWrap.AegisCoreObject;
import ru.renvorix.aegis.JNICoreWrap.HresultNotNullException;
import ru.renvorix.aegis.web.CoreInstance;
import ru.renvorix.aegis.web.selfcare.integration.IntegrationListenerImpl;
import ru.renvorix.aegis.web.util.XbiUtils;

public class Partition implements IntegrationObject<Partition, PartitionLinks> {
    /**
     * Core handle taken once when the class loads and shared by all instances.
     */
    private static AegisCore core = CoreInstance.getCore();

    private String guid;
    private int number;
    private Date timeIgnore;
    private int paramSchedule;
    private int color;
    /**
     * Not read from the core; it stays 0 unless set explicitly.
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

    public int getNumber() {
        return number;
    }

    public void setNumber(int number) {
        this.number = number;
    }

    public Date getTimeIgnore() {
        return timeIgnore;
    }

    public void setTimeIgnore(Date timeIgnore) {
        this.timeIgnore = timeIgnore;
    }

    public int getParamSchedule() {
        return paramSchedule;
    }

    public void setParamSchedule(int paramSchedule) {
        this.paramSchedule = paramSchedule;
    }

    public int getColor() {
        return color;
    }

    public void setColor(int color) {
        this.color = color;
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
    public Partition getFilledObject(IntegrationListenerImpl<? extends IntegrationObject<Partition, PartitionLinks>, ? extends IntegrationObjectLinks<Partition, PartitionLinks>> integrationListener) {
        // Fields are assigned one after another, so a core error partway through leaves the
        // earlier fields filled and the rest at their previous values. The error is printed and
        // this instance is still returned.
        try {
            AegisCoreObject partitionAegisObj = core.GetObject("PARTITION", guid);
            name = partitionAegisObj.GetName();
            number = partitionAegisObj.GetParamInt("number");
            // time_ignore is turned into a Date by XbiUtils.getDateFromAegisObj, which is given
            // the core object and the parameter name.
            timeIgnore = XbiUtils.getDateFromAegisObj(partitionAegisObj, "time_ignore");
            paramSchedule = partitionAegisObj.GetParamInt("param_schedule");
            color = partitionAegisObj.GetParamInt("color");
        } catch (HresultNotNullException e) {
            e.printStackTrace();
        }

        return this;
    }
}
