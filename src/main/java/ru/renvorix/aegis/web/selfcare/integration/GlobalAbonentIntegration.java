/*
 * Binds the link-carrying integration flow of IntegrationListenerImpl to GlobalAbonent and
 * GlobalAbonentLinks.
 */
package ru.renvorix.aegis.web.selfcare.integration;

import org.springframework.jms.core.JmsTemplate;

import ru.renvorix.aegis.web.selfcare.domain.GlobalAbonent;
import ru.renvorix.aegis.web.selfcare.domain.GlobalAbonentLinks;

public class GlobalAbonentIntegration extends IntegrationListenerImpl<GlobalAbonent, GlobalAbonentLinks> {
	private final static Class<GlobalAbonent> OBJECT_CLASS = GlobalAbonent.class;
	private final static Class<GlobalAbonentLinks> LINKS_CLASS = GlobalAbonentLinks.class;
	
	public GlobalAbonentIntegration(IntegrationData integrationData) {
		super(integrationData, OBJECT_CLASS, LINKS_CLASS);
	}
	
	/**
	 * Messages for this type go to the "securedObjectJmsTemplate" bean, fetched from the inherited
	 * Spring context on each send.
	 */
	@Override
	public JmsTemplate getSpecificJmsTemplate() {
        return context.getBean("securedObjectJmsTemplate", JmsTemplate.class);
	}
}
