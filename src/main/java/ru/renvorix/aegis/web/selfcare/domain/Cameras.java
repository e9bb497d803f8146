/*
 * Reads a CAMERAS core object by its GUID into name, marking, comment and schedule fields.
 * getFilledObject fetches the object and copies the four values in turn. On a core error it logs
 * and still returns itself with whatever was set.
 */
package ru.renvorix.aegis.web.selfcare.domain;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import ru.renvorix.aegis.JNICoreWrap.AegisCore;
import ru.renvorix.aegis.JNICoreWrap.AegisCoreObject;
import ru.renvorix.aegis.JNICoreWrap.HresultNotNullException;
import ru.renvorix.aegis.web.CoreInstance;
import ru.renvorix.aegis.web.selfcare.integration.IntegrationListenerImpl;
import ru.renvorix.aegis.web.util.XbiFields;

/**
 * CAMERAS container read from the core object with this GUID. The guid must be set before
 * getFilledObject.
 */
public class Cameras implements IntegrationObject<Cameras, CamerasLinks> {

	private final static Logger log = LoggerFactory.getLogger(Cameras.class);
	/**
	 * Taken once when the class loads and shared by all instances.
	 */
	private final static AegisCore core = CoreInstance.getCore();

	private String guid;
	private String name;
	private String marking;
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

	public String getMarking() {
		return marking;
	}

	public String getComment() {
		return comment;
	}

	public Integer getParamSchedule() {
		return paramSchedule;
	}

	@Override
	public Cameras getFilledObject(IntegrationListenerImpl<? extends IntegrationObject<Cameras, CamerasLinks>, ? extends IntegrationObjectLinks<Cameras, CamerasLinks>> integrationListener) {
		try {
			// The fields are copied in order, so an exception at any read leaves that field and
			// the later ones with their previous values.
			AegisCoreObject object = core.GetObject("CAMERAS", this.guid);
			this.name = object.GetName();
			this.marking = object.GetParamString(XbiFields.CAMERAS_MARKING);
			this.comment = object.GetParamString(XbiFields.CAMERAS_COMMENT);
			this.paramSchedule = object.GetParamInt(XbiFields.CAMERAS_PARAM_SCHEDULE);
		} catch (HresultNotNullException exc) {
			log.error(exc.getLocalizedMessage(), exc);
		}
		// The same instance is returned, so the caller gets this object rather than a new one.
		return this;
	}
}
