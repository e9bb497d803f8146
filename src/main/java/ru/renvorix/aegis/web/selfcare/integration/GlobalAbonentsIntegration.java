/*
 * Binds the link-free integration flow of IntegrationAloneListenerImpl to the GlobalAbonents
 * object type.
 */
package ru.renvorix.aegis.web.selfcare.integration;

import org.springframework.jms.core.JmsTemplate;

import ru.renvorix.aegis.web.selfcare.domain.GlobalAbonents;

public class GlobalAbonentsIntegration extends IntegrationAloneListenerImpl<GlobalAbonents>  {
	private static final Class<GlobalAbonents> classObj = GlobalAbonents.class;
	
	public GlobalAbonentsIntegration(IntegrationData integrationData) {
		super(integrationData, classObj);
	}
	
	/**
	 * Sends through the "securedObjectJmsTemplate" bean of the inherited context.
	 */
	@Override
	public JmsTemplate getSpecificJmsTemplate() {
        return context.getBean("securedObjectJmsTemplate", JmsTemplate.class);
	}
}
