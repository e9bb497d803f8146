/*
 * Holder for a ZoneOps, its ZoneOpsLinks and an integration action, filled either through setters
 * or through a factory that supplies a blank ZoneOps.
 */
package ru.renvorix.aegis.web.selfcare.integration.messaging;

import ru.renvorix.aegis.web.selfcare.domain.ZoneOps;
import ru.renvorix.aegis.web.selfcare.domain.ZoneOpsLinks;
import ru.renvorix.aegis.web.selfcare.integration.IntegrationAction;

public class ZoneOpsIntegrationMessage {
	private ZoneOps zoneOps;
	private ZoneOpsLinks zoneOpsLinks;
	private IntegrationAction integrationAction;
	
	public ZoneOps getZoneOps() {
		return zoneOps;
	}
	
	public void setZoneOps(ZoneOps zoneOps) {
		this.zoneOps = zoneOps;
	}
	
	public ZoneOpsLinks getZoneOpsLinks() {
		return zoneOpsLinks;
	}
	
	public void setZoneOpsLinks(ZoneOpsLinks zoneOpsLinks) {
		this.zoneOpsLinks = zoneOpsLinks;
	}
	
	public IntegrationAction getIntegrationAction() {
		return integrationAction;
	}
	
	public void setIntegrationAction(IntegrationAction integrationAction) {
		this.integrationAction = integrationAction;
	}
	
	
	/**
	 * Creates the ZoneOps with new rather than by reflection, so this factory never returns null.
	 * The action comes from IntegrationAction.get(msgAction), and zoneOpsLinks stays null until it
	 * is set.
	 */
	public static ZoneOpsIntegrationMessage getZoneOpsIntegrationMessage(int msgAction) {
		ZoneOpsIntegrationMessage zoneOpsIntegrationMessage = new ZoneOpsIntegrationMessage();
		zoneOpsIntegrationMessage.setZoneOps(new ZoneOps());
		zoneOpsIntegrationMessage.setIntegrationAction(IntegrationAction.get(msgAction));
		return zoneOpsIntegrationMessage;
	}
}
