/*
 * Resolves the ZONE_STATES container that a ZONE_STATE object sits in. getLinks takes the
 * ZoneState from the listener's message, fetches it from the core, steps to its parent and keeps
 * that parent's guid with brackets stripped.
 */
package ru.renvorix.aegis.web.selfcare.domain;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import ru.renvorix.aegis.JNICoreWrap.AegisCore;
import ru.renvorix.aegis.JNICoreWrap.AegisCoreObject;
import ru.renvorix.aegis.JNICoreWrap.HresultNotNullException;
import ru.renvorix.aegis.web.CoreInstance;
import ru.renvorix.aegis.web.selfcare.integration.IntegrationListenerImpl;
import ru.renvorix.aegis.web.selfcare.integration.messaging.IntegrationMessage;
import ru.renvorix.aegis.web.util.XbiUtils;

public class ZoneStateLinks implements IntegrationObjectLinks<ZoneState, ZoneStateLinks> {

	private final static Logger log = LoggerFactory.getLogger(ZoneStateLinks.class);
	private final static AegisCore core = CoreInstance.getCore();

	/**
	 * Guid of the parent ZONE_STATES object, without brackets; null until getLinks succeeds.
	 */
	private String zoneStatesGuid;

	public String getZoneStatesGuid() {
		return zoneStatesGuid;
	}

	public void setZoneStatesGuid(String zoneStatesGuid) {
		this.zoneStatesGuid = zoneStatesGuid;
	}

	@Override
	public ZoneStateLinks getLinks(IntegrationListenerImpl<? extends IntegrationObject<ZoneState, ZoneStateLinks>, ? extends IntegrationObjectLinks<ZoneState, ZoneStateLinks>> integrationListener) {
		IntegrationMessage<?, ?> integrationMessage = integrationListener.getIntegrationMessage();
		// The message object must be a ZoneState, or the cast throws.
		ZoneState zoneState = (ZoneState)integrationMessage.getObject();
		try {
			AegisCoreObject zoneStateObj = core.GetObject("ZONE_STATE", zoneState.getGuid());
			AegisCoreObject zoneStatesObj = zoneStateObj.GetParent();
			this.zoneStatesGuid = zoneStatesObj.GetGUID();
			this.zoneStatesGuid = XbiUtils.getGuidWithoutBrackets(this.zoneStatesGuid);
		} catch (HresultNotNullException exc) {
			// On a core error the guid keeps its previous value and the error is only logged.
			log.error(exc.getLocalizedMessage(), exc);
		}
		return this;
	}

}
