/*
 * Fills this bean in place from one ZONE_OPS core object. getFilledObject reads the name and a
 * fixed list of typed parameters in sequence, converting the two date-time parameters to Date, and
 * then returns the same instance. Fields that getFilledObject does not read keep whatever values
 * were last set on the bean. The core handle is static, so every instance reads through the same
 * core.
 */
package ru.renvorix.aegis.web.selfcare.domain;

import java.util.Date;

import ru.renvorix.aegis.JNICoreWrap.AegisCore;
import ru.renvorix.aegis.JNICoreWrap.AegisCoreObject;
import ru.renvorix.aegis.JNICoreWrap.HresultNotNullException;
import ru.renvorix.aegis.web.CoreInstance;
import ru.renvorix.aegis.web.selfcare.integration.IntegrationListenerImpl;
import ru.renvorix.aegis.web.util.ConvertTools;

/**
 * ZONE_OPS integration object. setGuid must be called first, since getFilledObject looks the
 * object up by guid. Every other field is read from the core object's parameters.
 */
public class ZoneOps implements IntegrationObject<ZoneOps, ZoneOpsLinks> {

	/**
	 * Obtained once when the class is initialised, so later instances never ask CoreInstance
	 * again.
	 */
	private static AegisCore core = CoreInstance.getCore();

	private String guid;
	private Integer typeZone;
	private Integer timeMin;
	private Integer timeSec;
	private Integer armOff;
	private Date armOffDate;
	private String armOffReason;
	private Integer strictArmOff;
	private String comment;
	private Integer number;
	private Date timeIgnore;
	private Integer paramSchedule;
	private String name;
	/**
	 * A primitive with default 0 that getFilledObject never assigns, so only setVersion changes
	 * it.
	 */
	private int version;

	@Override
	public String getGuid() {
		return guid;
	}

	@Override
	public void setGuid(String guid) {
		this.guid = guid;
	}

	public Integer getTypeZone() {
		return typeZone;
	}

	public void setTypeZone(Integer typeZone) {
		this.typeZone = typeZone;
	}

	public Integer getTimeMin() {
		return timeMin;
	}

	public void setTimeMin(Integer timeMin) {
		this.timeMin = timeMin;
	}

	public Integer getTimeSec() {
		return timeSec;
	}

	public void setTimeSec(Integer timeSec) {
		this.timeSec = timeSec;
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

	public Integer getParamSchedule() {
		return paramSchedule;
	}

	public void setParamSchedule(Integer paramSchedule) {
		this.paramSchedule = paramSchedule;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public int getVersion() {
		return version;
	}

	public void setVersion(int version) {
		this.version = version;
	}

	/**
	 * The integrationListener argument is not read. The result is this object with its fields
	 * overwritten, not a new ZoneOps.
	 */
	@Override
	public ZoneOps getFilledObject(IntegrationListenerImpl<? extends IntegrationObject<ZoneOps, ZoneOpsLinks>, ? extends IntegrationObjectLinks<ZoneOps, ZoneOpsLinks>> integrationListener) {
		try {
			// Every later read goes through this object, so if the lookup throws, no field changes
			// and the bean keeps its earlier values.
			AegisCoreObject zoneOpsObj = core.GetObject("ZONE_OPS", guid);
			this.name = zoneOpsObj.GetName();
			this.typeZone = zoneOpsObj.GetParamInt("type_zone");
			this.timeMin = zoneOpsObj.GetParamInt("time_min");
			this.timeSec = zoneOpsObj.GetParamInt("time_sec");
			this.armOff = zoneOpsObj.GetParamInt("arm_off");
			// The steps from here run in order, so an exception partway through leaves earlier
			// fields updated and later ones unchanged.
			double armOffDateDouble = zoneOpsObj.GetParamDateTime("arm_off_date");
			// Core date-times arrive as doubles and are converted to epoch milliseconds for
			// java.util.Date. ZoneState converts the same kind of value with
			// ConvertTools.doubleToDate instead.
			long armOffMillis = ConvertTools.convertWindowsTimeToMilliseconds(armOffDateDouble);
			// A new Date is created on every successful read, so armOffDate is not null afterwards
			// whatever the core stored.
			this.armOffDate = new Date(armOffMillis);
			this.armOffReason = zoneOpsObj.GetParamString("arm_off_reason");
			this.strictArmOff = zoneOpsObj.GetParamInt("strict_arm_off");
			this.comment = zoneOpsObj.GetParamString("comment");
			this.number = zoneOpsObj.GetParamInt("number");
			double timeIgnoreDouble = zoneOpsObj.GetParamDateTime("time_ignore");
			// Uses the same conversion as arm_off_date, so both Date fields are on the same
			// millisecond scale.
			long timeIgnoreMillis = ConvertTools.convertWindowsTimeToMilliseconds(timeIgnoreDouble);
			this.timeIgnore = new Date(timeIgnoreMillis);
			this.paramSchedule = zoneOpsObj.GetParamInt("param_schedule");
		} catch (HresultNotNullException exc) {
			// Errors go to standard error through printStackTrace, not to an slf4j logger as in
			// ZoneState.
			exc.printStackTrace();
		}
		// Reached after a caught exception too, so callers get this object either way and cannot
		// tell a full read from a partial one.
		return this;
	}

}
