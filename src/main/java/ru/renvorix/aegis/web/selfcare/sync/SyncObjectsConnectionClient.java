/*
 * Gets availability information from a selfcare REST endpoint, then runs three sync steps in a
 * fixed order. First, SyncObjectsDataCollector sends the object differences. Next,
 * EventObjectsSync runs from the reported last event date. Last, StatesObjectsSync runs over the
 * full filtered object set. The RestTemplate comes from the Spring context that SelfcareServlet
 * holds statically, and the URI is resolved once at construction from the servlet's connection
 * configuration. isConnected is set on the first successful request and nothing here clears it, so
 * a later sendRequest on the same instance makes no request and returns without syncing.
 */
package ru.renvorix.aegis.web.selfcare.sync;

import java.net.URI;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.context.ApplicationContext;
import org.springframework.web.client.RestClientException;
import org.springframework.web.client.RestTemplate;

import ru.renvorix.aegis.web.selfcare.SelfcareServlet;
import ru.renvorix.aegis.web.selfcare.config.ConnectionConfiguration;
import ru.renvorix.aegis.web.selfcare.domain.AvailabilityInformation;
import ru.renvorix.aegis.web.util.SelfcareLogMessages;

public class SyncObjectsConnectionClient {
    private static final String AVAILABILITY_PATH = "/restful/availability/info";
    /**
     * Retry delay in milliseconds: 30 * 1000 = 30000 ms, reported as 30 seconds in the log
     * message.
     */
    private static final int RECONNECT_TIMEOUT = 30 * 1000;
    private static final Logger log = LoggerFactory.getLogger(SyncObjectsConnectionClient.class);
    /**
     * Read once when this class is initialized, so SelfcareServlet.context must already be set by
     * then; if it is null, every construction fails in the initializer below.
     */
    private static ApplicationContext context = SelfcareServlet.context;
    private URI uri;
    private Date dateBegin;
    private RestTemplate restTemplate;
    private SelfcareServlet selfcareServlet;
    private boolean isConnected;

    {
        // Runs before the constructor body; getBean(Class) throws if the context has no single
        // RestTemplate bean.
        restTemplate = context.getBean(RestTemplate.class);
    }

    public SyncObjectsConnectionClient(SelfcareServlet selfcareServlet) {
        this.selfcareServlet = selfcareServlet;
        uri = getAvailabilityUri();
    }

    /**
     * Returns null when the servlet or its configuration is absent; sendRequest then logs a
     * configuration error and does nothing.
     */
    private URI getAvailabilityUri() {
        if (selfcareServlet == null)
            return null;
        ConnectionConfiguration connectionConfiguration = selfcareServlet.getConnectionConfiguration();
        if (connectionConfiguration == null)
            return null;

        return connectionConfiguration.getSelfcareUri(AVAILABILITY_PATH);
    }

    /**
     * The three sync steps run in sequence on the calling thread, and each must finish before the
     * next begins; an interrupt during the retry sleep propagates as InterruptedException.
     */
    public void sendRequest() throws InterruptedException {
        if (restTemplate == null || uri == null) {
            log.error("Connection configuration error: restTemplate or uri is null ");
            return;
        }

        AvailabilityInformation availabilityInformation = getResponse();

        // getResponse also stops on interrupt and returns null, but this check ensures that no
        // sync step starts once the thread has been interrupted.
        if (Thread.currentThread().isInterrupted())
            return;

        if (availabilityInformation == null)
            return;


        // A null last event date builds the collector without remote guids, so every filtered guid
        // is sent as a create; otherwise the filtered guids are diffed against those the endpoint
        // reports per type.
        dateBegin = availabilityInformation.getLastEventDate();
        SyncObjectsDataCollector domainSync = null;
        if (dateBegin != null) {
            Map<String, Set<String>> guids = getFilledAvailabilityInfoMap(availabilityInformation);
            domainSync = new SyncObjectsDataCollector(guids, selfcareServlet);
        } else {
            domainSync = new SyncObjectsDataCollector(selfcareServlet);
        }

        domainSync.execute();

        Map<String, Set<String>> allDomainObjects = domainSync.getObjectsToSync();

        // Receives the same dateBegin, which may be null, so the event sync sees the same starting
        // point that decided the collector mode.
        EventObjectsSync eventObjectsSync = new EventObjectsSync(selfcareServlet, dateBegin);
        eventObjectsSync.execute();

        new StatesObjectsSync(allDomainObjects).execute();
    }

    private AvailabilityInformation getResponse() throws InterruptedException {

        AvailabilityInformation availabilityInformation = null;
        // Retries indefinitely: each RestClientException is logged and followed by a 30-second
        // sleep, and the loop ends only on success or interrupt.
        while (!isConnected && !Thread.currentThread().isInterrupted()) {
            try {
                availabilityInformation = restTemplate.getForObject(uri, AvailabilityInformation.class);
                isConnected = true;
            } catch (RestClientException exc) {
                String infoMessage = SelfcareLogMessages.getSelfcareConnectionExceptionMsg(uri.toString(),
                        RECONNECT_TIMEOUT / 1000);
                log.error(infoMessage);
                log.error(exc.getLocalizedMessage());
                Thread.sleep(RECONNECT_TIMEOUT);
            }
        }
        return availabilityInformation;
    }

    /**
     * Keys must match the type names the SyncFilter returns, because the collector looks remote
     * guids up by those names; a type missing here is treated as having no remote guids.
     */
    private Map<String, Set<String>> getFilledAvailabilityInfoMap(AvailabilityInformation availabilityInformation) {
        if (availabilityInformation == null)
            return null;

        Map<String, Set<String>> initializedMap = new HashMap<>();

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
}
