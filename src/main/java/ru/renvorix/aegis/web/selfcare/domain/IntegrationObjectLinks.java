/*
 * Contract for working out the links of an integration object of type T; getLinks returns the
 * links type S.
 */
package ru.renvorix.aegis.web.selfcare.domain;

import ru.renvorix.aegis.web.selfcare.integration.IntegrationListenerImpl;

public interface IntegrationObjectLinks<T, S> {
    S getLinks(IntegrationListenerImpl<? extends IntegrationObject<T, S>, ? extends IntegrationObjectLinks<T, S>> integrationListener);
}
