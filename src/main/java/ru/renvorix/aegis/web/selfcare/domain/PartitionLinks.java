/*
 * Finds which container a partition sits in: it loads the PARTITION object named by the current
 * integration message and checks its parent's type. A FLAT parent fills flatGuid, an OBJECT parent
 * fills securedObjectGuid, and the other field keeps its previous value. The GUID is normalised
 * with getGuidWithoutBrackets.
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

public class PartitionLinks implements IntegrationObjectLinks<Partition, PartitionLinks> {
    private static final Logger log = LoggerFactory.getLogger(PartitionLinks.class);
    private static AegisCore core = CoreInstance.getCore();

    private String securedObjectGuid;
    private String flatGuid;

    public String getSecuredObjectGuid() {
        return securedObjectGuid;
    }

    public void setSecuredObjectGuid(String securedObjectGuid) {
        this.securedObjectGuid = securedObjectGuid;
    }

    public String getFlatGuid() {
        return flatGuid;
    }

    public void setFlatGuid(String flatGuid) {
        this.flatGuid = flatGuid;
    }

    @Override
    public PartitionLinks getLinks(IntegrationListenerImpl<? extends IntegrationObject<Partition, PartitionLinks>, ? extends IntegrationObjectLinks<Partition, PartitionLinks>> integrationListener) {
        IntegrationMessage<?, ?> integrationMessage = integrationListener.getIntegrationMessage();
        Partition partition = (Partition) integrationMessage.getObject();
        try {
            AegisCoreObject partitionAegisObj = core.GetObject("PARTITION", partition.getGuid());
            // Example: a parent of type FLAT sets only flatGuid and leaves securedObjectGuid null
            // on a new instance. A parent of any other type sets neither field.
            AegisCoreObject parentAegisObj = partitionAegisObj.GetParent();
            String parentGuid = parentAegisObj.GetGUID();
            String parentType = parentAegisObj.GetType();
            if (parentType.equals("FLAT")) {
                flatGuid = XbiUtils.getGuidWithoutBrackets(parentGuid);
            } else if (parentType.equals("OBJECT")) {
                securedObjectGuid = XbiUtils.getGuidWithoutBrackets(parentGuid);
            }
        } catch (HresultNotNullException e) {
            // On a core error no further field is set, the error is logged, and this instance is
            // still returned.
            log.error(e.getLocalizedMessage(), e);
        }

        return this;
    }
}
