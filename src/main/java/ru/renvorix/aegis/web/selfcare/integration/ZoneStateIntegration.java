/*
 * Integration handler for ZoneState objects and their ZoneStateLinks, passing both classes to its
 * base. Output goes through the "securedObjectJmsTemplate" bean, which SecuredObjectIntegration
 * and ZoneOpsIntegration also use.
 */
package ru.renvorix.aegis.web.selfcare.integration;

import org.springframework.jms.core.JmsTemplate;

import ru.renvorix.aegis.web.selfcare.domain.ZoneState;
import ru.renvorix.aegis.web.selfcare.domain.ZoneStateLinks;

public class ZoneStateIntegration extends IntegrationListenerImpl<ZoneState, ZoneStateLinks>{
    private static Class<ZoneState> classObj = ZoneState.class;
    private static Class<ZoneStateLinks> linksObj = ZoneStateLinks.class;
    
    public ZoneStateIntegration(IntegrationData integrationData) {
        super(integrationData, classObj, linksObj);
    }
    
    @Override
    public JmsTemplate getSpecificJmsTemplate() {
        return context.getBean("securedObjectJmsTemplate", JmsTemplate.class);
    }
}
