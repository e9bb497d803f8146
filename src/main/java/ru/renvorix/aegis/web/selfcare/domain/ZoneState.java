/*
 * Holds one ZONE_STATE object's attributes read from the core. The caller sets guid first;
 * getFilledObject then loads name, number, ignore time, comment and schedule parameter by that
 * guid and returns the same instance, so it can be chained.
 */
package ru.renvorix.aegis.web.selfcare.domain;

import java.util.Date;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import ru.renvorix.aegis.JNICoreWrap.AegisCore;
import ru.renvorix.aegis.JNICoreWrap.AegisCoreObject;
import ru.renvorix.aegis.JNICoreWrap.HresultNotNullException;
import ru.renvorix.aegis.web.CoreInstance;
import ru.renvorix.aegis.web.selfcare.integration.IntegrationListenerImpl;
import ru.renvorix.aegis.web.util.ConvertTools;

public class ZoneState implements IntegrationObject<ZoneState, ZoneStateLinks> {

	private final static Logger log = LoggerFactory.getLogger(ZoneState.class);
	private final static AegisCore core = CoreInstance.getCore();

	private String guid;
	private String name;
	private Integer number;
	/**
	 * Set only from the core's time_ignore parameter in getFilledObject.
	 */
	private Date timeIgnore;
	private String comment;
	private Integer paramSchedule;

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

	public Date getTimeIgnore() {
		return timeIgnore;
	}

	public void setTimeIgnore(Date timeIgnore) {
		this.timeIgnore = timeIgnore;
	}

	public String getComment() {
		return comment;
	}

	public void setComment(String comment) {
		this.comment = comment;
	}

	public Integer getParamSchedule() {
		return paramSchedule;
	}

	public void setParamSchedule(Integer paramSchedule) {
		this.paramSchedule = paramSchedule;
	}

	@Override
	public ZoneState getFilledObject(IntegrationListenerImpl<? extends IntegrationObject<ZoneState, ZoneStateLinks>, ? extends IntegrationObjectLinks<ZoneState, ZoneStateLinks>> integrationListener) {
		try {
			// Looks up by this.guid as set on the instance, so setGuid must come first.
			AegisCoreObject object = core.GetObject("ZONE_STATE", this.guid);
			this.name = object.GetName();
			this.number = object.GetParamInt("number");
			// The core gives the ignore time as a double, which ConvertTools turns into a Date.
			double timeIgnoreDouble = object.GetParamDateTime("time_ignore");
			this.timeIgnore = ConvertTools.doubleToDate(timeIgnoreDouble);
			this.comment = object.GetParamString("comment");
			this.paramSchedule = object.GetParamInt("param_schedule");
		} catch (HresultNotNullException exc) {
			// Reads run in order, so a failing read leaves it and every later field unchanged; the
			// error is logged and the partly filled object is still returned.
			log.error(exc.getLocalizedMessage(), exc);
		}
		return this;
	}

}
