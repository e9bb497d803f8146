/*
 * Maps a core object type name to the listener that integrates objects of that type. Twelve names
 * are recognised, and a null or unknown name gives null. For listeners built on
 * IntegrationListenerImpl or IntegrationAloneListenerImpl, creating one here can already send
 * messages, because their constructors dispatch unmapped actions at once.
 */
package ru.renvorix.aegis.web.selfcare.integration;

import ru.renvorix.aegis.web.selfcare.AbstractIntegrationListener;

public class IntegrationSimpleFactory {
    /**
     * Matching is exact and case-sensitive: "ZONE_STATE" and "ZONE_STATES" pick different
     * listeners, and "camera" returns null.
     */
    public AbstractIntegrationListener createIntegration(String type, IntegrationData integrationData) {
        if (type == null) return null;
        switch (type) {
	        case "OBJECT": return new SecuredObjectIntegration(integrationData);
	        case "FLAT": return new FlatIntegration(integrationData);
	        case "GLOBAL_ABONENTS": return new GlobalAbonentsIntegration(integrationData);
	        case "GLOBAL_ABONENT": return new GlobalAbonentIntegration(integrationData);
	        case "ABONENT": return new AbonentIntegration(integrationData);
	        case "PARTITION": return new PartitionIntegration(integrationData);
	        case "CAMERAS": return new CamerasIntegration(integrationData);
	        case "ZONE_OPS": return new ZoneOpsIntegration(integrationData);
	        case "RELAY": return new RelayIntegration(integrationData);
	        case "CAMERA": return new CameraIntegration(integrationData);
	        case "ZONE_STATES": return new ZoneStatesIntegration(integrationData);
	        case "ZONE_STATE": return new ZoneStateIntegration(integrationData);
	        default: return null;
        }
    }
}
