/*
 * Finds the parent container of a global abonent in the core object tree. getLinks takes the
 * abonent from the listener's current integration message and loads it from the core as a
 * GLOBAL_ABONENT. It then stores the GUID of that object's parent and returns this same instance.
 */
package ru.renvorix.aegis.web.selfcare.domain;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import ru.renvorix.aegis.JNICoreWrap.AegisCore;
import ru.renvorix.aegis.JNICoreWrap.AegisCoreObject;
import ru.renvorix.aegis.JNICoreWrap.HresultNotNullException;
import ru.renvorix.aegis.web.CoreInstance;
import ru.renvorix.aegis.web.selfcare.integration.IntegrationListenerImpl;
import ru.renvorix.aegis.web.selfcare.integration.messaging.IntegrationMessage;
import ru.renvorix.aegis.web.util.XbiUtils;

public class GlobalAbonentLinks implements IntegrationObjectLinks<GlobalAbonent, GlobalAbonentLinks> {
    private static final Logger log = LoggerFactory.getLogger(GlobalAbonentLinks.class);
    /**
     * Core handle obtained once when the class loads and shared by all instances.
     */
    private static final AegisCore core = CoreInstance.getCore();

    private String globalAbonentsGuid;

    public String getGlobalAbonentsGuid() {
        return globalAbonentsGuid;
    }

    public void setGlobalAbonentsGuid(String globalAbonentsGuid) {
        this.globalAbonentsGuid = globalAbonentsGuid;
    }

    @Override
    public GlobalAbonentLinks getLinks(IntegrationListenerImpl<? extends IntegrationObject<GlobalAbonent, GlobalAbonentLinks>, ? extends IntegrationObjectLinks<GlobalAbonent, GlobalAbonentLinks>> integrationListener) {
        IntegrationMessage<?, ?> integrationMessage = integrationListener.getIntegrationMessage();
        // The message object must be a GlobalAbonent; any other type fails here with
        // ClassCastException.
        GlobalAbonent object = (GlobalAbonent) integrationMessage.getObject();
        try {
            AegisCoreObject currentObj = core.GetObject("GLOBAL_ABONENT", object.getGuid());
            AegisCoreObject globalAbonentsObj = currentObj.GetParent();
            globalAbonentsGuid = XbiUtils.getGuidWithoutBrackets(globalAbonentsObj.GetGUID());
        } catch (HresultNotNullException e) {
            // On a core error the GUID keeps its previous value, which is null on a new instance,
            // and the instance is still returned.
            log.error(e.getLocalizedMessage(), e);
        }

        return this;
    }
}
