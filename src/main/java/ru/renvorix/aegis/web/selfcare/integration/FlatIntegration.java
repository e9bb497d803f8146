/*
 * Binds the link-free integration flow of IntegrationAloneListenerImpl to the Flat object type and
 * sends through "securedObjectJmsTemplate".
 */
package ru.renvorix.aegis.web.selfcare.integration;

import org.springframework.jms.core.JmsTemplate;

import ru.renvorix.aegis.web.selfcare.domain.Flat;

public class FlatIntegration extends IntegrationAloneListenerImpl<Flat> {
	private static final Class<Flat> classObj = Flat.class;
	
	public FlatIntegration(IntegrationData integrationData) {
		super(integrationData, classObj);
	}

	@Override
	public JmsTemplate getSpecificJmsTemplate() {
        return context.getBean("securedObjectJmsTemplate", JmsTemplate.class);
	}
}
