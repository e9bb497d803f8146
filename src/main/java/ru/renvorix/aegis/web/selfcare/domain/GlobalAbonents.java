/*
 * Loads the name of a GLOBAL_ABONENTS core object found by its GUID. The GUID must be set through
 * setGuid before getFilledObject is called. getFilledObject looks the object up in the shared
 * core, stores its name and returns this same instance.
 */
package ru.renvorix.aegis.web.selfcare.domain;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import ru.renvorix.aegis.JNICoreWrap.AegisCore;
import ru.renvorix.aegis.JNICoreWrap.AegisCoreObject;
import ru.renvorix.aegis.JNICoreWrap.HresultNotNullException;
import ru.renvorix.aegis.web.CoreInstance;
import ru.renvorix.aegis.web.selfcare.integration.IntegrationAloneListenerImpl;

public class GlobalAbonents implements IntegrationAloneObject<GlobalAbonents> {
    private static final Logger log = LoggerFactory.getLogger(GlobalAbonents.class);
    private static AegisCore core = CoreInstance.getCore();
    
    private String guid;
    private String name;    
    
    @Override
    public String getGuid() {
        return guid;
    }

    @Override
    public void setGuid(String guid) {
        this.guid = guid;
    }

    public String getName() {
        return name;
    }    

    @Override
    public GlobalAbonents getFilledObject(IntegrationAloneListenerImpl<GlobalAbonents> integrationListener) {
        try {
            AegisCoreObject obj = core.GetObject("GLOBAL_ABONENTS", guid);
            name = obj.GetName();                        
        } catch (HresultNotNullException e) {
            // On a core error the error is logged and name keeps its previous value, which is null
            // on a new instance.
            log.error(e.getLocalizedMessage(), e);
        }
        
        return this;
    }
}
