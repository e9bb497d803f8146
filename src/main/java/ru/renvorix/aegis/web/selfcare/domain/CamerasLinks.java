/*
 * Links a camera group to the object that owns it. getLinks casts the integration message's object
 * to Cameras, loads it from the shared core as CAMERAS and reads its direct parent. It keeps that
 * parent's GUID, passed through XbiUtils.getGuidWithoutBrackets, in flatGuid for a FLAT or
 * securedObjectGuid for an OBJECT. Unlike the abonent lookup, only one parent level is climbed.
 */
package ru.renvorix.aegis.web.selfcare.domain;

import ru.renvorix.aegis.JNICoreWrap.AegisCore;
import ru.renvorix.aegis.JNICoreWrap.AegisCoreObject;
import ru.renvorix.aegis.JNICoreWrap.HresultNotNullException;
import ru.renvorix.aegis.web.CoreInstance;
import ru.renvorix.aegis.web.selfcare.integration.IntegrationListenerImpl;
import ru.renvorix.aegis.web.selfcare.integration.messaging.IntegrationMessage;
import ru.renvorix.aegis.web.util.XbiUtils;

public class CamerasLinks implements IntegrationObjectLinks<Cameras, CamerasLinks> {

	private static AegisCore core = CoreInstance.getCore();

	private String flatGuid; // GUID квартиры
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
	public CamerasLinks getLinks(
			IntegrationListenerImpl<? extends IntegrationObject<Cameras, CamerasLinks>, ? extends IntegrationObjectLinks<Cameras, CamerasLinks>> integrationListener) {

		IntegrationMessage<?, ?> integrationMessage = integrationListener.getIntegrationMessage();

		AegisCoreObject camerasAegisObj;
		AegisCoreObject parentAegisObj;
		String objectGuid;
		String objectType;
		// The cast throws ClassCastException if the message carries anything other than Cameras.
		Cameras cameras = (Cameras) integrationMessage.getObject();
		try {
			camerasAegisObj = core.GetObject("CAMERAS", cameras.getGuid());

			parentAegisObj = camerasAegisObj.GetParent();
			objectGuid = parentAegisObj.GetGUID();
			objectType = parentAegisObj.GetType();

			// Any other parent type sets nothing, and fields from a previous call are not reset.
			if (objectType.equals("FLAT"))
				flatGuid = XbiUtils.getGuidWithoutBrackets(objectGuid);
			else if (objectType.equals("OBJECT"))
				securedObjectGuid = XbiUtils.getGuidWithoutBrackets(objectGuid);

		} catch (HresultNotNullException exc) {
			exc.printStackTrace();
		}
		return this;
	}
}
