/*
 * Integration handler for ZoneOps objects with ZoneOpsLinks links. It hands both classes to its
 * base and sends through the "securedObjectJmsTemplate" bean, the same one
 * SecuredObjectIntegration uses.
 */
package ru.renvorix.aegis.web.selfcare.integration;

import org.springframework.jms.core.JmsTemplate;

import ru.renvorix.aegis.web.selfcare.domain.ZoneOps;
import ru.renvorix.aegis.web.selfcare.domain.ZoneOpsLinks;

public class ZoneOpsIntegration extends IntegrationListenerImpl<ZoneOps, ZoneOpsLinks> {
	private static Class<ZoneOps> zoneOpsClass = ZoneOps.class;
	private static Class<ZoneOpsLinks> zoneOpsLinksClass = ZoneOpsLinks.class;
	
	public ZoneOpsIntegration(IntegrationData integrationData) {
		super(integrationData, zoneOpsClass, zoneOpsLinksClass);
	}
	
	@Override
	public JmsTemplate getSpecificJmsTemplate() {
		return context.getBean("securedObjectJmsTemplate", JmsTemplate.class);
	}
}
