/*
 * Self-care view of a camera: plain properties plus getFilledObject. getFilledObject loads the
 * CAMERA with this object's own guid from the shared core and overwrites name, number, comment,
 * arming state, disarm date and reason, strictness and schedule mode from its parameters. The guid
 * must therefore be set before filling. The fill never touches version, so it keeps whatever the
 * caller set.
 */
package ru.renvorix.aegis.web.selfcare.domain;

import java.util.Date;

import ru.renvorix.aegis.JNICoreWrap.AegisCore;
import ru.renvorix.aegis.JNICoreWrap.AegisCoreObject;
import ru.renvorix.aegis.JNICoreWrap.HresultNotNullException;
import ru.renvorix.aegis.web.CoreInstance;
import ru.renvorix.aegis.web.selfcare.integration.IntegrationListenerImpl;
import ru.renvorix.aegis.web.util.ConvertTools;

public class Camera implements
		IntegrationObject<Camera, CameraLinks> {

	private static AegisCore core = CoreInstance.getCore();

	private String guid;
	private String name;
	private Integer number;
	private String comment;
	private Integer armOff; //Состояние ARMED/DISARMED
	private Date armOffDate; //При снятии
	private String armOffReason; //При снятии
	private Integer strictArmOff; //Состояние строго/позитивно
	private Integer paramSchedule; // Режим управления по расписанию

	// версия сущности
	private int version;

	@Override
	public String getGuid() {
		return guid;
	}
	@Override
	public void setGuid(String guid) {
		this.guid = guid;
	}

	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}

	public Integer getNumber() {
		return number;
	}
	public void setNumber(Integer number) {
		this.number = number;
	}

	public String getComment() {
		return comment;
	}
	public void setComment(String comment) {
		this.comment = comment;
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
	/**
	 * @return the paramSchedule
	 */
	public Integer getParamSchedule() {
		return paramSchedule;
	}
	/**
	 * @param paramSchedule the paramSchedule to set
	 */
	public void setParamSchedule(Integer paramSchedule) {
		this.paramSchedule = paramSchedule;
	}

	/**
	 * Kept as a primitive int, so it defaults to 0, while the other numeric properties default to
	 * null.
	 */
	public int getVersion() {
		return version;
	}
	public void setVersion(int version) {
		this.version = version;
	}

	@Override
	public Camera getFilledObject(
			IntegrationListenerImpl<? extends IntegrationObject<Camera, CameraLinks>, ? extends IntegrationObjectLinks<Camera, CameraLinks>> integrationListener) {
		AegisCoreObject cameraAegisObj;
		try {
			// Looked up by the guid field; the listener argument is not read by this method.
			cameraAegisObj = core.GetObject("CAMERA", guid);

			name = cameraAegisObj.GetName();
			number = cameraAegisObj.GetParamInt("number");
			comment = cameraAegisObj.GetParamString("comment");
			armOff = cameraAegisObj.GetParamInt("arm_off");
			// The core returns the disarm moment as a double; ConvertTools turns it into epoch
			// milliseconds, the unit the Date constructor expects.
			double armOffDateDbValue = cameraAegisObj.GetParamDateTime("arm_off_date");
			long armOffDateMillis = ConvertTools.convertWindowsTimeToMilliseconds(armOffDateDbValue);
			armOffDate = new Date(armOffDateMillis);
			armOffReason = cameraAegisObj.GetParamString("arm_off_reason");
			strictArmOff = cameraAegisObj.GetParamInt("strict_arm_off");
			paramSchedule = cameraAegisObj.GetParamInt("param_schedule");

		} catch (HresultNotNullException exc) {
			// Errors go to standard error rather than a logger; fields read before the failure
			// keep their new values, the rest keep their old ones, and this is returned either
			// way.
			exc.printStackTrace();
		}
		return this;
	}
}
