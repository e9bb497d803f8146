/*
 * Finds the partition a ZONE_OPS object belongs to: it takes the ZoneOps from the listener's
 * message, looks it up in the core, goes to its parent and stores that parent's guid, brackets
 * removed, in the inherited partitionGuid.
 */
package ru.renvorix.aegis.web.selfcare.domain;

import ru.renvorix.aegis.JNICoreWrap.AegisCore;
import ru.renvorix.aegis.JNICoreWrap.AegisCoreObject;
import ru.renvorix.aegis.JNICoreWrap.HresultNotNullException;
import ru.renvorix.aegis.web.CoreInstance;
import ru.renvorix.aegis.web.selfcare.integration.IntegrationListenerImpl;
import ru.renvorix.aegis.web.selfcare.integration.messaging.IntegrationMessage;
import ru.renvorix.aegis.web.util.XbiUtils;

public class ZoneOpsLinks extends ObjectExtendsPartitionLinks implements IntegrationObjectLinks<ZoneOps, ZoneOpsLinks> {

	private static AegisCore core = CoreInstance.getCore();

	@Override
	public ZoneOpsLinks getLinks(IntegrationListenerImpl<? extends IntegrationObject<ZoneOps, ZoneOpsLinks>, ? extends IntegrationObjectLinks<ZoneOps, ZoneOpsLinks>> integrationListener) {
		IntegrationMessage<?, ?> integrationMessage = integrationListener.getIntegrationMessage();
		// Assumes the message carries a ZoneOps; any other object throws ClassCastException here.
		ZoneOps zoneOps = (ZoneOps) integrationMessage.getObject();
		try {
			AegisCoreObject zoneOpsAegisObj = core.GetObject("ZONE_OPS", zoneOps.getGuid());
			AegisCoreObject partitionAegisObj = zoneOpsAegisObj.GetParent();
			this.partitionGuid = XbiUtils.getGuidWithoutBrackets(partitionAegisObj.GetGUID());
		} catch (HresultNotNullException exc) {
			// A core error is printed to standard error and partitionGuid keeps its previous
			// value.
			exc.printStackTrace();
		}
		return this;
	}

}
