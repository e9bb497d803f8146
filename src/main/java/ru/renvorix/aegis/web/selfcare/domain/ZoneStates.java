/*
 * Holds a ZONE_STATES object's name, loaded from the core by the guid set beforehand;
 * getFilledObject fills the name and returns the same instance.
 */
package ru.renvorix.aegis.web.selfcare.domain;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import ru.renvorix.aegis.JNICoreWrap.AegisCore;
import ru.renvorix.aegis.JNICoreWrap.AegisCoreObject;
import ru.renvorix.aegis.JNICoreWrap.HresultNotNullException;
import ru.renvorix.aegis.web.CoreInstance;
import ru.renvorix.aegis.web.selfcare.integration.IntegrationListenerImpl;

/**
 * Its link type is ZoneStatesLinks, which resolves the parent from the message object's guid.
 */
public class ZoneStates implements IntegrationObject<ZoneStates, ZoneStatesLinks> {

	private final static Logger log = LoggerFactory.getLogger(ZoneStates.class);
	private final static AegisCore core = CoreInstance.getCore();

	private String guid;
	private String name;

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

	@Override
	public ZoneStates getFilledObject(IntegrationListenerImpl<? extends IntegrationObject<ZoneStates, ZoneStatesLinks>, ? extends IntegrationObjectLinks<ZoneStates, ZoneStatesLinks>> integrationListener) {
		try {
			// Only the name is read; if the lookup fails the error is logged, the name keeps its
			// previous value and the object is returned anyway.
			AegisCoreObject object = core.GetObject("ZONE_STATES", this.guid);
			this.name = object.GetName();
		} catch (HresultNotNullException exc) {
			log.error(exc.getLocalizedMessage(), exc);
		}
		return this;
	}

}
