/*
 * Binds the generic create, update and delete flow of IntegrationListenerImpl to the Abonent
 * object type and the AbonentLinks link type.
 */
package ru.renvorix.aegis.web.selfcare.integration;

import org.springframework.jms.core.JmsTemplate;

import ru.renvorix.aegis.web.selfcare.domain.Abonent;
import ru.renvorix.aegis.web.selfcare.domain.AbonentLinks;

public class AbonentIntegration extends IntegrationListenerImpl<Abonent, AbonentLinks> {
    private final static Class<Abonent> objectClass = Abonent.class;
    private final static Class<AbonentLinks> linksClass = AbonentLinks.class;
    
    public AbonentIntegration(IntegrationData integrationData) {
        super(integrationData, objectClass, linksClass);
    }
    
    /**
     * Messages for this type go to the Spring bean "securedObjectJmsTemplate", looked up in the
     * inherited context on each send.
     */
    @Override
    public JmsTemplate getSpecificJmsTemplate() {
        return context.getBean("securedObjectJmsTemplate", JmsTemplate.class);
    }
}
