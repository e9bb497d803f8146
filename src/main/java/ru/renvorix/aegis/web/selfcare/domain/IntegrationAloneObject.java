/*
 * Contract for an object that is filled from the core by its GUID alone; getFilledObject returns
 * the implementing type itself.
 */
package ru.renvorix.aegis.web.selfcare.domain;

import ru.renvorix.aegis.web.selfcare.integration.IntegrationAloneListenerImpl;

public interface IntegrationAloneObject<T extends IntegrationAloneObject<T>> {
    String getGuid();

    void setGuid(String guid);

    T getFilledObject(IntegrationAloneListenerImpl<T> integrationListener);
}
