/*
 * Keeps an in-memory map from object type to the set of GUIDs that should be mirrored to selfcare,
 * and answers whether a given object qualifies. The constructor fills the map by recording every
 * GLOBAL_ABONENTS object and each abonent whose "profile" marks a selfcare account. For each such
 * abonent it also records that abonent's secured objects and all zone-type descendants beneath
 * them. Later add and remove calls keep the map current as abonents gain or lose accounts, and a
 * secured object is dropped only when no abonent still in the map refers to it.
 * isObjectShouldBeSynchronized checks the map first and falls back to live core queries through
 * the shared AegisCore. Core errors are mostly caught here, logged, and turned into false, null or
 * a skipped item.
 */
package ru.renvorix.aegis.web.selfcare.sync;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import ru.renvorix.aegis.JNICoreWrap.AegisCore;
import ru.renvorix.aegis.JNICoreWrap.AegisCoreObject;
import ru.renvorix.aegis.JNICoreWrap.AegisObjectsCollection;
import ru.renvorix.aegis.JNICoreWrap.CachedAegisCoreObject;
import ru.renvorix.aegis.JNICoreWrap.HresultNotNullException;
import ru.renvorix.aegis.web.CoreInstance;
import ru.renvorix.aegis.web.util.XbiUtils;

public class SelfcareSyncFilter implements SyncFilter
{
    private Logger log = LoggerFactory.getLogger(SelfcareSyncFilter.class);
    /**
     * Core handle taken from CoreInstance once at construction; every lookup and traversal in the
     * class goes through it.
     */
    private AegisCore core;
    
    private List<String> abonentTypes;
    private List<String> securedObjectTypes;
    private List<String> zoneTypes;
    /**
     * Union of GLOBAL_ABONENTS with the abonent, secured-object and zone lists; only these types
     * pass isObjectCanBeSynchronized and get a key in synchronizedObjects.
     */
    private List<String> synchronizedTypes;
    
    /**
     * Keys are fixed at construction from synchronizedTypes, so get() returns null only for a type
     * outside that list. The sets are changed in place by the add and remove methods, and
     * getSynchronizedIdsByType hands out read-only views of these same live sets.
     */
    private Map<String, Set<String>> synchronizedObjects;

    public SelfcareSyncFilter()
    {
        this.core = CoreInstance.getCore();
        // Order matters: initSynchronizedTypes reads the three lists assigned just before it,
        // getInitializedSyncObjectsMap reads synchronizedTypes, and retrieveObjectsToSync needs
        // every key already present.
        this.abonentTypes = initAbonentTypes();
        this.securedObjectTypes = initSecuredObjectTypes();
        this.zoneTypes = initZoneTypes();
        this.synchronizedTypes = initSynchronizedTypes();
        this.synchronizedObjects = getInitializedSyncObjectsMap();
        // Runs a full scan of the core, so building the filter costs one pass over all abonents,
        // their secured objects and nested zones.
        retrieveObjectsToSync();
    }

    @Override
    public boolean isObjectShouldBeSynchronized(String type, String guid)
    {
        // Null arguments and types outside synchronizedTypes are rejected here, before any core
        // access.
        if (!isObjectCanBeSynchronized(type, guid))
        {
            return false;
        }
        
        // Abonents are judged live by their profile parameter rather than by the map, so a newly
        // enabled account passes even before addAbonentToSyncStructure has recorded it.
        boolean isAbonent = abonentTypes.contains(type);
        if (isAbonent)
        {
            try
            {
                AegisCoreObject abonent = core.GetObject(type, guid);
                if (!hasSelfcareAccount(abonent))
                {
                    return false;
                }
                return true;
            }
            catch (HresultNotNullException exc)
            {
                log.error(exc.getLocalizedMessage(), exc);
                return false;
            }
        }
        else if ("GLOBAL_ABONENTS".equals(type))
        {
            // Every GLOBAL_ABONENTS object is accepted without a core check.
            return true;
        }

        // The remaining types are secured objects and zones. The set is non-null because the type
        // already passed isObjectCanBeSynchronized, and a hit answers without calling the core.
        Set<String> syncObjects = synchronizedObjects.get(type);
        boolean isObjectInSynchronizedList = syncObjects.contains(guid);
        if (isObjectInSynchronizedList)
        {
            return true;
        }

        try
        {
            // On a cache miss, a secured object is accepted if any linked or child abonent
            // currently has a selfcare account.
            if (securedObjectTypes.contains(type))
            {
                AegisCoreObject securedObject = core.GetObject(type, guid);
                return isSecuredObjectShouldBeSync(securedObject);
            }
            else if (zoneTypes.contains(type))
            {
                // A zone qualifies only when its direct parent's GUID is already in the map. Only
                // that single parent is checked: the lookup does not walk further up the tree.
                AegisCoreObject child = core.GetObject(type, guid);
                AegisCoreObject parent = child.GetParent();
                String parentType = parent.GetType();
                String parentGuid = parent.GetGUID();
                
                Set<String> guids = this.synchronizedObjects.get(parentType);
                // A parent type outside synchronizedTypes has no key in the map, so the zone is
                // refused and the case is logged.
                if (guids == null)
                {
                    log.error("The object { " + type + ", " + guid + "} parent type " + parentType +
                    		" is not in synchronized types.");
                    return false;
                }
                else if (!guids.contains(parentGuid))
                {
                    return false;
                }
                return true;
            }
            else
            {
                return false;
            }
        }
        catch (HresultNotNullException exc)
        {
            log.error(exc.getLocalizedMessage(), exc);
            return false;
        }
    }

    @Override
    public void addObjectToSyncStructure(String type, String guid)
    {
        // Types without a key are ignored without a log entry. No core check is made here, so the
        // caller decides whether the object is eligible.
        Set<String> guids = this.synchronizedObjects.get(type);
        if (guids != null)
        {
            guids.add(guid);
        }
    }
    
    @Override
    public Collection<CachedAegisCoreObject> addAbonentToSyncStructure(String type, String guid)
    {
        // Stays null when the abonent has no selfcare account or a core error occurs. Otherwise it
        // holds the secured objects and zones that were newly recorded, plus the abonent itself.
        Set<CachedAegisCoreObject> addedObjects = null;
        try
        {
            AegisCoreObject abonent = core.GetObject(type, guid);
            if (hasSelfcareAccount(abonent))
            {
                this.synchronizedObjects.get(type).add(guid);
                // Only objects not already in the map are returned, so objects already recorded
                // through another enabled abonent are left out of the result.
                addedObjects = addAbonentSecurityInfrastructureToSyncList(abonent);
                addedObjects.add(new CachedAegisCoreObject(abonent, type, guid));
            }
        }
        catch (HresultNotNullException exc)
        {
            log.error(exc.getLocalizedMessage());
        }
        return addedObjects;
    }

    @Override
    public void removeObjectFromSyncStructure(String type, String guid)
    {
        Set<String> guids = this.synchronizedObjects.get(type);
        if (guids != null)
        {
            guids.remove(guid);
        }
    }

    @Override
    public Collection<CachedAegisCoreObject> removeAbonentFromSyncStructure(String type, String guid)
    {
        Set<CachedAegisCoreObject> removedObjects = null;
        try
        {
            AegisCoreObject abonent = core.GetObject(type, guid);
            // When the abonent was never recorded, nothing changes and null is returned, so a
            // second removal of the same GUID returns null.
            Set<String> abonentIds = this.synchronizedObjects.get(type);
            boolean isAbonentExistsInSelfcare = abonentIds.contains(guid);

            if (!isAbonentExistsInSelfcare)
            {
                return null;
            }

            // The abonent's own GUID goes first, so that
            // removeAbonentSecurityInfrastructureFromSyncList no longer counts it when deciding
            // whether each secured object is still referenced.
            abonentIds.remove(guid);
            removedObjects = removeAbonentSecurityInfrastructureFromSyncList(abonent);
            removedObjects.add(new CachedAegisCoreObject(abonent, type, guid));
        }
        catch (HresultNotNullException exc)
        {
            log.error(exc.getLocalizedMessage(), exc);
        }
        return removedObjects;
    }

    @Override
    public Collection<String> getSynchronizedTypes()
    {
        return Collections.unmodifiableCollection(synchronizedTypes);
    }

    @Override
    public Collection<String> getSynchronizedIdsByType(String type)
    {
        // Read-only view of the live set, so later add and remove calls show through it.
        return Collections.unmodifiableCollection(this.synchronizedObjects.get(type));
    }

    @Override
    public Collection<String> getAbonentTypes()
    {
        return Collections.unmodifiableCollection(this.abonentTypes);
    }

    @Override
    public Collection<String> getSecuredObjectTypes()
    {
        return Collections.unmodifiableCollection(this.securedObjectTypes);
    }

    /**
     * Constructor-time counterpart of addAbonentToSyncStructure that records the same objects but
     * discards the list of what was added.
     */
    private void addAbonentInformationToSyncList(String type, String guid)
    {
        try
        {
            AegisCoreObject abonent = core.GetObject(type, guid);
            if (hasSelfcareAccount(abonent))
            {
                this.synchronizedObjects.get(type).add(guid);
                
                addAbonentSecurityInfrastructureToSyncList(abonent);
            }
        }
        catch (HresultNotNullException exc)
        {
            log.error(exc.getLocalizedMessage());
        }
    }

    private Map<String, Set<String>> getInitializedSyncObjectsMap()
    {
        Map<String, Set<String>> synchronizedObjects = new HashMap<String, Set<String>>();
        
        for (String type : this.synchronizedTypes)
        {
            // One empty set per synchronized type. Types outside synchronizedTypes never get a
            // key, and the null checks elsewhere rely on that.
            synchronizedObjects.put(type, new HashSet<String>());
        }
        
        return synchronizedObjects;
    }

    private List<String> initAbonentTypes()
    {
        return new ArrayList<String>(Arrays.asList(
                "ABONENT", "GLOBAL_ABONENT"));
    }
    
    private List<String> initSecuredObjectTypes()
    {
        return new ArrayList<String>(Arrays.asList(
                "OBJECT", "FLAT"));
    }

    private List<String> initZoneTypes()
    {
        return new ArrayList<String>(Arrays.asList("PARTITION",
                "CAMERAS", "ZONE_STATES",
                "ZONE_OPS",
                "RELAY",
                "CAMERA",
                "ZONE_STATE"));
    }
    
    private List<String> initSynchronizedTypes()
    {
        List<String> synchronizedTypes = new ArrayList<String>();
        // GLOBAL_ABONENTS is tracked as a type of its own but belongs to none of the three lists,
        // which is why isObjectShouldBeSynchronized tests it separately.
        synchronizedTypes.add("GLOBAL_ABONENTS");
        synchronizedTypes.addAll(this.abonentTypes);
        synchronizedTypes.addAll(this.securedObjectTypes);
        synchronizedTypes.addAll(this.zoneTypes);
        return synchronizedTypes;
    }
    
    private void retrieveObjectsToSync()
    {
        try
        {
            AegisObjectsCollection globalAbonents = core.GetObjectsByType("GLOBAL_ABONENTS");
            // Collections are walked as cursors: the loop treats getEof() == -1 as the end, and
            // moveNext() must run on each pass for the loop to advance.
            while (globalAbonents.getEof() != -1)
            {
                AegisCoreObject globalAbonent = globalAbonents.GetItem();
                String globalAbonentGuid = globalAbonent.GetGUID();
                this.synchronizedObjects.get("GLOBAL_ABONENTS").add(globalAbonentGuid);
                globalAbonents.moveNext();
            }
            
            // Errors on a single abonent are caught inside the loop and moveNext still runs, so
            // the scan continues. An error from GetObjectsByType, or one during the
            // GLOBAL_ABONENTS walk, ends the whole scan via the outer catch.
            for (String abonentType : this.abonentTypes)
            {
                AegisObjectsCollection abonents = core.GetObjectsByType(abonentType);
                while(abonents.getEof() != -1)
                {
                    try
                    {
                        AegisCoreObject abonent = abonents.GetItem();
                        String guid = abonent.GetGUID();
                        addAbonentInformationToSyncList(abonentType, guid);
                    }
                    catch (HresultNotNullException exc)
                    {
                        log.error(exc.getLocalizedMessage(), exc);
                    }
                    abonents.moveNext();
                }
            }
        }
        catch (HresultNotNullException exc)
        {
            log.error(exc.getLocalizedMessage(), exc);
        }
    }

    private Set<CachedAegisCoreObject> addAbonentSecurityInfrastructureToSyncList(AegisCoreObject abonent) throws HresultNotNullException
    {
        Set<CachedAegisCoreObject> addedObjects = new HashSet<CachedAegisCoreObject>();
        // For a GLOBAL_ABONENT these are its linked OBJECT and FLAT objects; for an ABONENT it is
        // the single secured object two levels above it.
        List<AegisCoreObject> objects = getSecuredObjectsByAbonent(abonent);
        
        for (AegisCoreObject object : objects)
        {
            String type = object.GetType();
            String guid = object.GetGUID();
            Set<String> guids = this.synchronizedObjects.get(type);
            if (!guids.contains(guid))
            {
                guids.add(guid);
                addedObjects.add(new CachedAegisCoreObject(object, type, guid));
            }
            // The zone walk runs even when the secured object was already recorded, so zones not
            // yet in the map are still picked up.
            addChildrenGuidsRecursive(object, this.zoneTypes, addedObjects);
        }
        
        return addedObjects;
    }
    
    private Set<CachedAegisCoreObject> removeAbonentSecurityInfrastructureFromSyncList(AegisCoreObject abonent)
            throws HresultNotNullException
    {
        Set<CachedAegisCoreObject> removedObjects = new HashSet<CachedAegisCoreObject>();
        List<AegisCoreObject> objects = getSecuredObjectsByAbonent(abonent);
        for (AegisCoreObject object : objects)
        {
            String type = object.GetType();
            String guid = object.GetGUID();
            CachedAegisCoreObject securedObject = new CachedAegisCoreObject(object, type, guid);
            
            // The object is kept if any abonent linked to it or under its ABONENTS children is
            // still in the map. Example: a FLAT linked to two global abonents, one of them still
            // enabled, sets removeObject to false, and the FLAT and its zones stay.
            List<AegisCoreObject> abonents = getAbonentsBySecuredObject(securedObject);
            boolean removeObject = true;
            for (AegisCoreObject abonentObj : abonents)
            {
                String abonentType = abonentObj.GetType();
                String abonentGuid = abonentObj.GetGUID();
                // Both sources yield only abonent types, so the map has a key for abonentType.
                Set<String> guids = this.synchronizedObjects.get(abonentType);
                if (guids.contains(abonentGuid))
                {
                    removeObject = false;
                }
            }
            
            if (removeObject)
            {
                removedObjects.add(securedObject);
                this.synchronizedObjects.get(type).remove(guid);
                // Zones are cleared at every depth beneath the secured object, without a separate
                // reference check per zone.
                removeObjectZonesFromSyncStructure(securedObject.getObject());
            }
        }
        
        return removedObjects;
    }
    
    private void removeObjectZonesFromSyncStructure(AegisCoreObject object)
    {
        if (object == null)
        {
            return;
        }
        
        int level = 1;
        removeObjectsZonesFromSyncStructureRecursive(object, level);
    }
    
    /**
     * Goes down through every level of zones, as the add walk does. Core errors are ignored so
     * that the remaining zones are still processed.
     */
    private void removeObjectsZonesFromSyncStructureRecursive(AegisCoreObject object, int level)
    {
        for (String zoneType : this.zoneTypes)
        {
            try
            {
                AegisObjectsCollection collection = object.GetChildObjects(zoneType);
                while (collection.getEof() != -1)
                {
                    try
                    {
                        AegisCoreObject obj = collection.GetItem();
                        // Only children whose type has a key in the map are removed and descended
                        // into; any other child type ends that branch.
                        Set<String> guids = this.synchronizedObjects.get(obj.GetType());
                        if (guids != null)
                        {
                            guids.remove(obj.GetGUID());
                            removeObjectsZonesFromSyncStructureRecursive(obj, level + 1);
                        }
                    }
                    catch (HresultNotNullException e)
                    {}
                    collection.moveNext();
                }
            }
            catch (HresultNotNullException e)
            {}
        }
    }

    private List<AegisCoreObject> getSecuredObjectsByAbonent(AegisCoreObject abonent) throws HresultNotNullException
    {
        if (abonent == null)
        {
            return null;
        }

        String type = abonent.GetType();
        switch (type)
        {
        case "GLOBAL_ABONENT":
        {
            String guid = abonent.GetGUID();
            // The linking of a GLOBAL_ABONENT is filtered down to the secured-object types, OBJECT
            // and FLAT.
            AegisObjectsCollection objects = core.GetLinking("GLOBAL_ABONENT", guid);
            return XbiUtils.filterCollectionByTypes(objects, securedObjectTypes, log);
        }
        case "ABONENT":
        {
            // An ABONENT sits under an ABONENTS container, which sits under the secured object, so
            // the grandparent is the one secured object returned.
            AegisCoreObject abonentsAegisObj = abonent.GetParent();
            AegisCoreObject securedObject = abonentsAegisObj.GetParent();
            return new ArrayList<AegisCoreObject>(Arrays.asList(securedObject));
        }
        default:
        {
            // Any other type yields null after logging.
            log.error("Abonent type " + type + " is wrong.");
            return null;
        }
        }
    }
    
    private List<AegisCoreObject> getAbonentsBySecuredObject(CachedAegisCoreObject securedObject)
            throws HresultNotNullException
    {
        if (securedObject == null)
        {
            return null;
        }

        // Abonents are gathered from two sources: core links filtered to abonent types, and
        // ABONENT children of each ABONENTS child. Each source has its own catch, so a failed link
        // lookup still leaves the child abonents in the result.
        List<AegisCoreObject> abonents = new ArrayList<AegisCoreObject>();

        String type = securedObject.getType();
        String guid = securedObject.getGuid();
        AegisCoreObject securedAegisObj = securedObject.getObject();
        
        try
        {
            AegisObjectsCollection linkedObjs = core.getLinksByType(type, guid);
            List<AegisCoreObject> globalAbonents = XbiUtils.filterCollectionByTypes(linkedObjs, this.abonentTypes, log);
            abonents.addAll(globalAbonents);
        }
        catch (HresultNotNullException exc)
        {
            log.error(exc.getLocalizedMessage(), exc);
        }
        
        try
        {
            AegisObjectsCollection abonentsObjects = securedAegisObj.GetChildObjects("ABONENTS");
            while (abonentsObjects.getEof() != -1)
            {
                try
                {
                    AegisCoreObject abonentsObj = abonentsObjects.GetItem();
                    AegisObjectsCollection abonentObjects = abonentsObj.GetChildObjects("ABONENT");
                    while (abonentObjects.getEof() != -1)
                    {
                        try
                        {
                            abonents.add(abonentObjects.GetItem());
                        }
                        catch (HresultNotNullException exc)
                        {
                            log.error(exc.getLocalizedMessage(), exc);
                        }
                        abonentObjects.moveNext();
                    }
                }
                catch (HresultNotNullException exc)
                {
                    log.error(exc.getLocalizedMessage(), exc);
                }
                abonentsObjects.moveNext();
            }
        }
        catch (HresultNotNullException exc)
        {
            log.error(exc.getLocalizedMessage(), exc);
        }
        
        return abonents;
    }
    
    private boolean isSecuredObjectShouldBeSync(AegisCoreObject securedObject)
    {
        // Linked abonents are checked first. Child abonents are walked only when no linked abonent
        // has an account.
        return isObjectHasGlobalAbonentWithSelfcare(securedObject) ? true
                : isObjectHasAbonentWithSelfcare(securedObject);
    }
    
    private boolean isObjectHasGlobalAbonentWithSelfcare(AegisCoreObject securedObject)
    {
        try
        {
            AegisObjectsCollection linkedObjects = core.getLinksByType(securedObject.GetType(),
                    securedObject.GetGUID());
            List<AegisCoreObject> abonents = XbiUtils.filterCollectionByTypes(linkedObjects, this.abonentTypes, log);
            for (AegisCoreObject abonent : abonents)
            {
                if (hasSelfcareAccount(abonent))
                {
                    return true;
                }
            }
            return false;
        }
        catch (HresultNotNullException exc)
        {
            log.error(exc.getLocalizedMessage(), exc);
            return false;
        }
    }

    private boolean isObjectHasAbonentWithSelfcare(AegisCoreObject securedObject)
    {
        try
        {
            // Returns at the first ABONENT found with an account. An error on a single item is
            // logged, and the walk moves on to the next item.
            AegisObjectsCollection abonentsAegisObjects = securedObject.GetChildObjects("ABONENTS");
            while (abonentsAegisObjects.getEof() != -1)
            {
                try
                {
                    AegisCoreObject abonentsAegisObject = abonentsAegisObjects.GetItem();
                    AegisObjectsCollection abonentAegisObjects = abonentsAegisObject
                            .GetChildObjects("ABONENT");
                    while (abonentAegisObjects.getEof() != -1)
                    {
                        try
                        {
                            AegisCoreObject abonentAegisObject = abonentAegisObjects.GetItem();
                            if (hasSelfcareAccount(abonentAegisObject))
                            {
                                return true;
                            }
                        }
                        catch (HresultNotNullException exc)
                        {
                            log.error(exc.getLocalizedMessage(), exc);
                        }
                        abonentAegisObjects.moveNext();
                    }
                }
                catch (HresultNotNullException exc)
                {
                    log.error(exc.getLocalizedMessage(), exc);
                }
                abonentsAegisObjects.moveNext();
            }
            return false;
        }
        catch (HresultNotNullException exc)
        {
            log.error(exc.getLocalizedMessage(), exc);
            return false;
        }
    }
    
    // "profile" parameter equal to 1 marks an abonent with a selfcare account
    private boolean hasSelfcareAccount(AegisCoreObject abonentAbstract) throws HresultNotNullException
    {
        return abonentAbstract.GetParamInt("profile") == 1;
    }

    private boolean isObjectCanBeSynchronized(String type, String guid)
    {
        // A null type or GUID returns false without logging; a type that is not synchronized is
        // logged as an error.
        if (type == null || guid == null)
        {
            return false;
        }
        boolean isTypeSynchronizing = this.synchronizedTypes.contains(type);
        if (isTypeSynchronizing)
        {
            return true;
        }
        else
        {
            log.error("The type " + type + " is not synchronising with selfcare.");
            return false;
        }
    }

    private void addChildrenGuidsRecursive(
            AegisCoreObject parent,
            Collection<String> childTypes,
            Set<CachedAegisCoreObject> addedObjects)
    {
        if (parent == null || childTypes == null)
        {
            return;
        }
        // The requested child type is used as the map key, and it is always one of zoneTypes here,
        // so the set exists.
        for (String type : childTypes)
        {
            try
            {
                AegisObjectsCollection objects = parent.GetChildObjects(type);
                while (objects.getEof() != -1)
                {
                    try
                    {
                        AegisCoreObject object = objects.GetItem();
                        String guid = object.GetGUID();
                        Set<String> guids = this.synchronizedObjects.get(type);
                        if (!guids.contains(guid))
                        {
                            guids.add(guid);
                            addedObjects.add(new CachedAegisCoreObject(object, type, guid));
                        }
                        // Recursion passes the same type list, so every zone type is searched at
                        // every depth, including under children that were already recorded. It
                        // stops where a node has no children of those types.
                        addChildrenGuidsRecursive(object, childTypes, addedObjects);
                    }
                    catch (HresultNotNullException exc)
                    {
                        log.error(exc.getLocalizedMessage(), exc);
                    }
                    objects.moveNext();
                }
            }
            catch (HresultNotNullException exc)
            {
                log.error(exc.getLocalizedMessage(), exc);
            }
        }
    }
}
