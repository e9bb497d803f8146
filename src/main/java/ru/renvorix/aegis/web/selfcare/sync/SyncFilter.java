/*
 * Contract for deciding which core objects are mirrored to selfcare: a per-object check, add and
 * remove calls that keep the tracked GUID sets current, and read access to the tracked types and
 * IDs.
 */
package ru.renvorix.aegis.web.selfcare.sync;

import java.util.Collection;

import ru.renvorix.aegis.JNICoreWrap.CachedAegisCoreObject;

public interface SyncFilter
{
    boolean isObjectShouldBeSynchronized(String type, String guid);
    
    void addObjectToSyncStructure(String type, String guid);
    
    Collection<CachedAegisCoreObject> addAbonentToSyncStructure(String type, String guid);
    
    Collection<CachedAegisCoreObject> removeAbonentFromSyncStructure(String type, String guid);
    
    void removeObjectFromSyncStructure(String type, String guid);

    Collection<String> getAbonentTypes();

    Collection<String> getSecuredObjectTypes();

    Collection<String> getSynchronizedTypes();
    
    Collection<String> getSynchronizedIdsByType(String type);
}
