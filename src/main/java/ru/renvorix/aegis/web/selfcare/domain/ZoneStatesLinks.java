/*
 * Records which parent a ZONE_STATES object hangs under. getLinks takes the ZoneStates from the
 * listener's message, fetches it from the core, reads its parent's guid and type, and puts the
 * bracket-free guid in flatGuid for a FLAT parent or securedObjectGuid for an OBJECT parent.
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

public class ZoneStatesLinks implements IntegrationObjectLinks<ZoneStates, ZoneStatesLinks> {

	private final static Logger log = LoggerFactory.getLogger(ZoneStatesLinks.class);
	private final static AegisCore core = CoreInstance.getCore();

	/**
	 * At most one of these two is set by a single getLinks call; the other keeps whatever it held.
	 */
	private String flatGuid;
	private String securedObjectGuid;

	public String getFlatGuid() {
		return flatGuid;
	}

	public void setFlatGuid(String flatGuid) {
		this.flatGuid = flatGuid;
	}

	public String getSecuredObjectGuid() {
		return securedObjectGuid;
	}

	public void setSecuredObjectGuid(String securedObjectGuid) {
		this.securedObjectGuid = securedObjectGuid;
	}

	@Override
	public ZoneStatesLinks getLinks(IntegrationListenerImpl<? extends IntegrationObject<ZoneStates, ZoneStatesLinks>, ? extends IntegrationObjectLinks<ZoneStates, ZoneStatesLinks>> integrationListener) {
		IntegrationMessage<?, ?> integrationMessage = integrationListener.getIntegrationMessage();
		// The message object must be a ZoneStates, or the cast throws.
		ZoneStates zoneStates = (ZoneStates)integrationMessage.getObject();
		try {
			AegisCoreObject zoneStatesObj = core.GetObject("ZONE_STATES", zoneStates.getGuid());
			AegisCoreObject parentObj = zoneStatesObj.GetParent();
			String objectGuid = parentObj.GetGUID();
			objectGuid = XbiUtils.getGuidWithoutBrackets(objectGuid);
			String objectType = parentObj.GetType();
			// The type match is exact; a parent of any other type sets neither field.
			if (objectType.equals("FLAT")) {
				this.flatGuid = objectGuid;
			} else if (objectType.equals("OBJECT")) {
				this.securedObjectGuid = objectGuid;
			}
		} catch (HresultNotNullException exc) {
			// A core error is logged and both fields stay as they were.
			log.error(exc.getLocalizedMessage(), exc);
		}
		return this;
	}

}
