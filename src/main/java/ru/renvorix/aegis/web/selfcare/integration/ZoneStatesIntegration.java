/*
 * Integration handler for ZoneStates objects and their ZoneStatesLinks links. The two class
 * constants go to its base, and getSpecificJmsTemplate looks up the "securedObjectJmsTemplate"
 * bean on every call instead of keeping it in a field.
 */
package ru.renvorix.aegis.web.selfcare.integration;

import org.springframework.jms.core.JmsTemplate;

import ru.renvorix.aegis.web.selfcare.domain.ZoneStates;
import ru.renvorix.aegis.web.selfcare.domain.ZoneStatesLinks;

public class ZoneStatesIntegration extends IntegrationListenerImpl<ZoneStates, ZoneStatesLinks> {
    private static final Class<ZoneStates> ZONE_STATES_CLASS = ZoneStates.class;
    private static final Class<ZoneStatesLinks> ZONE_STATES_LINKS_CLASS = ZoneStatesLinks.class;
    
    public ZoneStatesIntegration(IntegrationData integrationData) {
        super(integrationData, ZONE_STATES_CLASS, ZONE_STATES_LINKS_CLASS);
    }
    
    @Override
    public JmsTemplate getSpecificJmsTemplate() {
        return context.getBean("securedObjectJmsTemplate", JmsTemplate.class);
    }
}
