/*
 * Works out, per synchronized type, which guids must be created on selfcare and which deleted. It
 * then sends one SelfcareDataSender request per guid, creates first and then deletes. The wanted
 * guids come from the SyncFilter taken from the servlet, and the existing guids are the remote map
 * passed in, if any. objectsToAdd and objectsToRemove are seeded with an empty set for each type
 * in the filter's order, and execute fills them before sending. getObjectsToSync is independent of
 * the diff: it rebuilds the full filtered set from the filter on every call.
 */
package ru.renvorix.aegis.web.selfcare.sync;

import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

import ru.renvorix.aegis.web.selfcare.SelfcareServlet;
import ru.renvorix.aegis.web.selfcare.domain.AvailabilityInformation;

public class SyncObjectsDataCollector {
    /**
     * Null when the single-argument constructor is used; getExistedGuids then returns null for
     * every type, which means "add all".
     */
    private Map<String, Set<String>> existedObjectsInSelfcare;
    private Map<String, Set<String>> objectsToAdd;
    private Map<String, Set<String>> objectsToRemove;
    private SyncFilter filter;

    public SyncObjectsDataCollector(SelfcareServlet servlet) {
        // Must be assigned before getInitializedMap runs, because that method reads the filter.
        filter = servlet.getFilter();
        objectsToAdd = getInitializedMap();
        objectsToRemove = getInitializedMap();
    }

    public SyncObjectsDataCollector(Map<String, Set<String>> domainObjectGuids, SelfcareServlet servlet) {
        filter = servlet.getFilter();
        existedObjectsInSelfcare = domainObjectGuids;
        objectsToAdd = getInitializedMap();
        objectsToRemove = getInitializedMap();
    }

    /**
     * Computing the diff must come before sending, since sendNewDataToSelfcare only reads the
     * filled maps.
     */
    public void execute() {
        initObjectsToSend();
        sendNewDataToSelfcare();
    }

    private void initObjectsToSend() {
        Set<String> existedInSelfcare;
        // Each type listed here must also have been seeded by getInitializedMap at construction;
        // otherwise its add or remove set is null and initGuidsToSyncByType fails.
        Collection<String> synchronizingTypes = filter.getSynchronizedTypes();
        for (String type : synchronizingTypes) {
            existedInSelfcare = getExistedGuids(type);
            initGuidsToSyncByType(type, existedInSelfcare);
        }
    }

    /**
     * Returns null both when there is no remote map and when the remote map has no entry for the
     * type.
     */
    private Set<String> getExistedGuids(String type) {
        Set<String> guids = null;
        if (existedObjectsInSelfcare != null)
            guids = existedObjectsInSelfcare.get(type);
        return guids;
    }

    private void sendNewDataToSelfcare() {
        sendDataToSelfcare(objectsToAdd, DataSender.IntegrationAction.CREATE);
        sendDataToSelfcare(objectsToRemove, DataSender.IntegrationAction.DELETE);
    }

    /**
     * A null guid set is skipped, which can only happen if a type was added to the map with a null
     * value; otherwise each guid produces one separate sender call.
     */
    private void sendDataToSelfcare(Map<String, Set<String>> objects, DataSender.IntegrationAction action) {
        // The maps are LinkedHashMaps, so types are sent in the order getSynchronizedTypes
        // returned them.
        for (Map.Entry<String, Set<String>> objectsEntry : objects.entrySet()) {
            String type = objectsEntry.getKey();
            Set<String> guids = objectsEntry.getValue();
            if (guids == null)
                continue;
            for (String guid : guids) {
                DataSender sender = new SelfcareDataSender(type, guid, action);
                sender.sendData();
            }
        }
    }

    /**
     * With filtered guids {a,b} and existing guids {b,c}, a is added and c is removed. An existing
     * empty set gives add {a,b} and remove nothing. A null existing set adds all filtered guids
     * and returns before any remove check.
     */
    private void initGuidsToSyncByType(String type, Set<String> existedGuids) {
        Collection<String> synchronizingGuids = filter.getSynchronizedIdsByType(type);
        Set<String> guidsToAdd = objectsToAdd.get(type);
        Set<String> guidsToRemove = objectsToRemove.get(type);

        if (existedGuids == null) {
            guidsToAdd.addAll(synchronizingGuids);
            return;
        }

        for (String guid : synchronizingGuids) {
            if (!existedGuids.contains(guid)) {
                guidsToAdd.add(guid);
            }
        }

        for (String guid : existedGuids) {
            if (!synchronizingGuids.contains(guid)) {
                guidsToRemove.add(guid);
            }
        }
    }

    /**
     * Uses a LinkedHashMap so that iteration keeps the filter's type order; every type starts with
     * an empty, mutable HashSet.
     */
    public Map<String, Set<String>> getInitializedMap() {
        Map<String, Set<String>> guids = new LinkedHashMap<>();
        Collection<String> syncTypes = filter.getSynchronizedTypes();
        for (String type : syncTypes) {
            guids.put(type, new HashSet<>());
        }
        return guids;
    }

    /**
     * Overwrites entries in the given map with the reported sets, which may be null, and returns
     * the same map instance; with null input it returns the map untouched.
     */
    public Map<String, Set<String>> getFilledAvailabilityInfoMap(
            Map<String, Set<String>> initializedMap,
            AvailabilityInformation availabilityInformation) {

        if (initializedMap == null || availabilityInformation == null)
            return initializedMap;

        initializedMap.put("OBJECT", availabilityInformation.getSecuredObjectGuids());
        initializedMap.put("FLAT", availabilityInformation.getFlatGuids());
        initializedMap.put("GLOBAL_ABONENTS", availabilityInformation.getGlobalAbonentsGuids());
        initializedMap.put("GLOBAL_ABONENT", availabilityInformation.getGlobalAbonentGuids());
        initializedMap.put("ABONENT", availabilityInformation.getAbonentGuids());
        initializedMap.put("PARTITION", availabilityInformation.getPartitionGuids());
        initializedMap.put("CAMERAS", availabilityInformation.getCamerasGuids());
        initializedMap.put("ZONE_OPS", availabilityInformation.getZoneOpsGuids());
        initializedMap.put("RELAY", availabilityInformation.getRelayGuids());
        initializedMap.put("CAMERA", availabilityInformation.getCameraGuids());
        initializedMap.put("ZONE_STATES", availabilityInformation.getZoneStatesGuids());
        initializedMap.put("ZONE_STATE", availabilityInformation.getZoneStateGuids());

        return initializedMap;
    }

    /**
     * Returns a new HashMap that holds all filtered guids per type, regardless of what was added
     * or removed; StatesObjectsSync receives this map.
     */
    public Map<String, Set<String>> getObjectsToSync() {
        Map<String, Set<String>> allDomainGuids = new HashMap<>();

        for (String type : filter.getSynchronizedTypes()) {
            allDomainGuids.put(type, new HashSet<>());

            for (String guid : filter.getSynchronizedIdsByType(type)) {
                allDomainGuids.get(type).add(guid);
            }
        }

        return allDomainGuids;
    }

}
