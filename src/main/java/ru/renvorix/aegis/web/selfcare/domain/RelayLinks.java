/*
 * Finds the partition a relay belongs to. It loads the RELAY named by the current integration
 * message and stores the GUID of its parent in the inherited partitionGuid, normalised with
 * getGuidWithoutBrackets.
 */
package ru.renvorix.aegis.web.selfcare.domain;

import ru.renvorix.aegis.JNICoreWrap.AegisCore;
import ru.renvorix.aegis.JNICoreWrap.AegisCoreObject;
import ru.renvorix.aegis.JNICoreWrap.HresultNotNullException;
import ru.renvorix.aegis.web.CoreInstance;
import ru.renvorix.aegis.web.selfcare.integration.IntegrationListenerImpl;
import ru.renvorix.aegis.web.selfcare.integration.messaging.IntegrationMessage;
import ru.renvorix.aegis.web.util.XbiUtils;

public class RelayLinks extends ObjectExtendsPartitionLinks implements IntegrationObjectLinks<Relay, RelayLinks> {
    private static AegisCore core = CoreInstance.getCore();

    @Override
    public RelayLinks getLinks(IntegrationListenerImpl<? extends IntegrationObject<Relay, RelayLinks>, ? extends IntegrationObjectLinks<Relay, RelayLinks>> integrationListener) {
        IntegrationMessage<?, ?> integrationMessage = integrationListener.getIntegrationMessage();
        // The message object must be a Relay, or the cast fails with ClassCastException.
        Relay relay = (Relay) integrationMessage.getObject();
        try {
            AegisCoreObject relayAegisObj = core.GetObject("RELAY", relay.getGuid());
            AegisCoreObject partitionAegisObj = relayAegisObj.GetParent();
            this.partitionGuid = XbiUtils.getGuidWithoutBrackets(partitionAegisObj.GetGUID());
        } catch (HresultNotNullException e) {
            // On a core error partitionGuid keeps its previous value, which is null on a new
            // instance. The error is printed and this instance is still returned.
            e.printStackTrace();
        }

        return this;
    }
}
