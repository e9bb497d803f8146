/*
 * Contract for an object identified by GUID and filled from the core through a listener whose
 * integration message carries the object and its links type S.
 */
package ru.renvorix.aegis.web.selfcare.domain;

import ru.renvorix.aegis.web.selfcare.integration.IntegrationListenerImpl;

public interface IntegrationObject<T, S> {
    String getGuid();

    void setGuid(String guid);

    T getFilledObject(IntegrationListenerImpl<? extends IntegrationObject<T, S>, ? extends IntegrationObjectLinks<T, S>> integrationListener);
}
