/*
 * Integration handler for SecuredObject objects with no links type: it passes SecuredObject.class
 * to its base and sends through the "securedObjectJmsTemplate" bean looked up in the inherited
 * context.
 */
package ru.renvorix.aegis.web.selfcare.integration;

import org.springframework.jms.core.JmsTemplate;

import ru.renvorix.aegis.web.selfcare.domain.SecuredObject;

public class SecuredObjectIntegration extends IntegrationAloneListenerImpl<SecuredObject> {
    private static final Class<SecuredObject> classObj = SecuredObject.class;
    
    public SecuredObjectIntegration(IntegrationData integrationData) {
        super(integrationData, classObj);
    }
    
    @Override
    public JmsTemplate getSpecificJmsTemplate() {
        return context.getBean("securedObjectJmsTemplate", JmsTemplate.class);
    }
}
