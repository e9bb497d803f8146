/*
 * Finds where an abonent sits in the core object tree. getLinks takes the Abonent from the
 * listener's integration message, loads it from the shared core as an ABONENT and climbs two
 * parent levels. It then stores the GUID of that grandparent in flatGuid or securedObjectGuid,
 * depending on the grandparent's type. The instance is filled in place and returned, so the
 * getters mean something only after getLinks has run.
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

public class AbonentLinks implements IntegrationObjectLinks<Abonent, AbonentLinks> {

	private static Logger log = LoggerFactory.getLogger(AbonentLinks.class);

	/**
	 * Core handle taken once when the class loads and shared by every instance.
	 */
	private static AegisCore core = CoreInstance.getCore();

	private String securedObjectGuid;
	private String flatGuid;

	public String getSecuredObjectGuid() {
		return securedObjectGuid;
	}
	public void setSecuredObjectGuid(String securedObjectGuid) {
		this.securedObjectGuid = securedObjectGuid;
	}

	public String getFlatGuid() {
		return flatGuid;
	}
	public void setFlatGuid(String flatGuid) {
		this.flatGuid = flatGuid;
	}

	@Override
	public AbonentLinks getLinks(
			IntegrationListenerImpl<? extends IntegrationObject<Abonent, AbonentLinks>, ? extends IntegrationObjectLinks<Abonent, AbonentLinks>> integrationListener) {

		IntegrationMessage<?, ?> integrationMessage = integrationListener.getIntegrationMessage();

		Abonent abonent = (Abonent) integrationMessage.getObject();

		AegisCoreObject abonentsAegisObj;
		AegisCoreObject securedObjectAegisObj;
		AegisCoreObject abonentAegisObj;
		String objectGuid;
		String objectType;
		try {
			abonentAegisObj = core.GetObject("ABONENT", abonent.getGuid());

			// Two GetParent hops are needed: the GUID that gets recorded belongs to the second
			// ancestor, not the direct parent.
			abonentsAegisObj = abonentAegisObj.GetParent();

			securedObjectAegisObj = abonentsAegisObj.GetParent();
			objectGuid = securedObjectAegisObj.GetGUID();
			objectType = securedObjectAegisObj.GetType();

			// Only FLAT and OBJECT are recognised; any other type leaves both fields unchanged,
			// and neither field is cleared first, so a reused instance can keep a value from an
			// earlier call.
			if (objectType.equals("FLAT"))
				flatGuid = XbiUtils.getGuidWithoutBrackets(objectGuid);
			else if (objectType.equals("OBJECT"))
				securedObjectGuid = XbiUtils.getGuidWithoutBrackets(objectGuid);

		} catch (HresultNotNullException exc) {
			// A core failure is logged and the method still returns this, possibly with no link
			// set.
			log.error(exc.getLocalizedMessage(), exc);
		}

		return this;
	}
}
