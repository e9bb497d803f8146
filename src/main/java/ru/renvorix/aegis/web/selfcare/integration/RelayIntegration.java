/*
 * Binds the link-carrying integration flow of IntegrationListenerImpl to the Relay object and
 * RelayLinks link types.
 */
package ru.renvorix.aegis.web.selfcare.integration;

import org.springframework.jms.core.JmsTemplate;

import ru.renvorix.aegis.web.selfcare.domain.Relay;
import ru.renvorix.aegis.web.selfcare.domain.RelayLinks;

public class RelayIntegration extends IntegrationListenerImpl<Relay, RelayLinks> {
	private static Class<Relay> relayClass = Relay.class;
	private static Class<RelayLinks> relayLinksClass = RelayLinks.class;
	
	public RelayIntegration(IntegrationData integrationData) {
		super(integrationData, relayClass, relayLinksClass);
	}
	
	/**
	 * Messages go to the "securedObjectJmsTemplate" bean from the inherited Spring context, looked
	 * up on every send.
	 */
	@Override
	public JmsTemplate getSpecificJmsTemplate() {
        return context.getBean("securedObjectJmsTemplate", JmsTemplate.class);
	}
}
