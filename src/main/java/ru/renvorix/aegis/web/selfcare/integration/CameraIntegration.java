/*
 * Binds the generic link-carrying integration flow of IntegrationListenerImpl to the Camera object
 * and CameraLinks link types.
 */
package ru.renvorix.aegis.web.selfcare.integration;

import org.springframework.jms.core.JmsTemplate;

import ru.renvorix.aegis.web.selfcare.domain.Camera;
import ru.renvorix.aegis.web.selfcare.domain.CameraLinks;

public class CameraIntegration extends IntegrationListenerImpl<Camera, CameraLinks> {
	private final static Class<Camera> cameraClass = Camera.class;
	private final static Class<CameraLinks> cameraLinks = CameraLinks.class;
	
	public CameraIntegration(IntegrationData integrationData) {
		super(integrationData, cameraClass, cameraLinks);
	}
	
	/**
	 * Uses the shared "securedObjectJmsTemplate" bean from the inherited Spring context for every
	 * send.
	 */
	@Override
	public JmsTemplate getSpecificJmsTemplate() {
        return context.getBean("securedObjectJmsTemplate", JmsTemplate.class);
	}
}
