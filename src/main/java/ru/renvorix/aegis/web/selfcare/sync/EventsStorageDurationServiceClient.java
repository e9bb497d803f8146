/*
 * Posts the local events storage duration to the selfcare events-storage-duration endpoint and
 * treats a reply of "ok", in any case, as success. The public sendRequest makes one attempt on the
 * caller's thread. If that attempt fails, it starts a background thread that repeats the attempt
 * every minute until one succeeds or the thread is interrupted. Each attempt reads the duration
 * from the core again through a new EventsStorage, so a changed limit is picked up between
 * retries.
 */
package ru.renvorix.aegis.web.selfcare.sync;

import java.net.URI;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.context.ApplicationContext;
import org.springframework.web.client.RestClientException;
import org.springframework.web.client.RestTemplate;

import ru.renvorix.aegis.JNICoreWrap.HresultNotNullException;
import ru.renvorix.aegis.web.selfcare.SelfcareServlet;
import ru.renvorix.aegis.web.selfcare.config.ConnectionConfiguration;

public class EventsStorageDurationServiceClient {

    private static final String PATH = "/restful/events-storage-duration/";
    private static final Logger log = LoggerFactory.getLogger(EventsStorageDurationServiceClient.class);
    private static ApplicationContext context = SelfcareServlet.context;
    /**
     * Resolved when the object is constructed, from the servlet's static context, which must
     * already be set.
     */
    private RestTemplate restTemplate = context.getBean(RestTemplate.class);
    private SelfcareServlet selfcareServlet;
    /**
     * Null when the servlet or its connection configuration is missing.
     */
    private URI uri;
    private EventsStorage storage;

    public EventsStorageDurationServiceClient(SelfcareServlet selfcareServlet){

        this.selfcareServlet = selfcareServlet;
        uri = getURI();
    }

    private URI getURI() {
        if (selfcareServlet == null) {
            return null;
        }
        ConnectionConfiguration connectionConfiguration =
                selfcareServlet.getConnectionConfiguration();
        if (connectionConfiguration == null) {
            return null;
        }
        return connectionConfiguration.getSelfcareUri(PATH);
    }

    /**
     * Returns true only when the first attempt succeeds. False can also mean that a retry thread
     * was started.
     */
    public boolean sendRequest(){
        return sendRequest(false);
    }

    /**
     * isInSeparateThread keeps the retry thread from starting more threads when its own attempts
     * fail. A core exception while reading the storage returns false without starting a retry
     * thread.
     */
    private boolean sendRequest(boolean isInSeparateThread){
        try {
            storage = new EventsStorage();
            String result = getResponse();
            // A null result comes from a missing storage or from a RestClientException in
            // getResponse.
            if (result != null && result.equalsIgnoreCase("ok")) {
                return true;
            }
            if(!isInSeparateThread){
                Runnable runnable = new EventsStorageDurationServiceClientRunnable(this);
                Thread eventsDurationClientThread = new Thread(runnable);
                eventsDurationClientThread.setName("events duration service client thread");
                eventsDurationClientThread.start();
            }
        } catch(HresultNotNullException exc) {
            log.error(exc.getLocalizedMessage(), exc);
        }
        return false;
    }

    private String getResponse(){
        String result = null;
        if(storage == null){
            return result;
        }
        try{
            String duration = storage.getDuration();
            // duration is null when no PERSONAL_CABINET record exists, and it is posted as it is.
            result = restTemplate.postForObject(uri, duration,
                    String.class);
        } catch(RestClientException exc){
            // Only the message is logged, without the stack trace; the caller gets null and counts
            // the attempt as failed.
            log.error(exc.getLocalizedMessage());
        }
        return result;
    }

    private class EventsStorageDurationServiceClientRunnable implements Runnable{

        private EventsStorageDurationServiceClient client;
        private boolean isSent;
        /**
         * One minute, in milliseconds, between attempts.
         */
        private long timeout = 60 * 1000;

        public EventsStorageDurationServiceClientRunnable(EventsStorageDurationServiceClient client){
            this.client = client;
        }

        @Override
        public void run() {
            while (!isSent) {
                try {
                    isSent = client.sendRequest(true);
                    // The sleep also follows a successful attempt, so the thread ends one minute
                    // after success, when the loop checks isSent again.
                    Thread.sleep(timeout);
                } catch (InterruptedException exc) {
                    log.error(exc.getLocalizedMessage(), exc);
                    return;
                }
            }
        }
    }
}
