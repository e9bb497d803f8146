/*
 * Binds the generic link-carrying integration flow of IntegrationListenerImpl to the Cameras
 * object and CamerasLinks link types.
 */
package ru.renvorix.aegis.web.selfcare.integration;

import org.springframework.jms.core.JmsTemplate;

import ru.renvorix.aegis.web.selfcare.domain.Cameras;
import ru.renvorix.aegis.web.selfcare.domain.CamerasLinks;

public class CamerasIntegration extends IntegrationListenerImpl<Cameras, CamerasLinks> {
	private static Class<Cameras> camerasClass = Cameras.class;
	private static Class<CamerasLinks> camerasLinksClass = CamerasLinks.class;
	
	public CamerasIntegration(IntegrationData integrationData) {
		super(integrationData, camerasClass, camerasLinksClass);
	}
	
	/**
	 * Sends go to the "securedObjectJmsTemplate" bean, fetched from the inherited context on each
	 * call.
	 */
	@Override
	public JmsTemplate getSpecificJmsTemplate() {
        return context.getBean("securedObjectJmsTemplate", JmsTemplate.class);
	}
}
