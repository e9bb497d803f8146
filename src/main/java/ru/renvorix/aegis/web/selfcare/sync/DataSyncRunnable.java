/*
 * Runs the startup sequence for selfcare integration on its own thread. It sends the events
 * storage duration, syncs objects, marks the integration as working, and then hands the thread to
 * ConnectionCheck, whose loop runs until the thread is interrupted. An interruption during the
 * sync steps is logged and returns before the integration is marked working.
 */
package ru.renvorix.aegis.web.selfcare.sync;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import ru.renvorix.aegis.web.selfcare.SelfcareServlet;

public class DataSyncRunnable implements Runnable {
	
    private static Logger log = LoggerFactory.getLogger(DataSyncRunnable.class);
    private SelfcareServlet selfcareServlet;

    public DataSyncRunnable(SelfcareServlet selfcareServlet){

        this.selfcareServlet = selfcareServlet;
        
    }

    @Override
    public void run() {
        try {

            EventsStorageDurationServiceClient eventsStorageDurationServiceClient = new EventsStorageDurationServiceClient(selfcareServlet);
            // The boolean result is ignored; when the first attempt fails, that client starts its
            // own retry thread.
            eventsStorageDurationServiceClient.sendRequest();

            SyncObjectsConnectionClient syncObjectsConnectionClient = new SyncObjectsConnectionClient(selfcareServlet);
            syncObjectsConnectionClient.sendRequest();

        } catch (InterruptedException e) {
            log.error(e.getLocalizedMessage(), e);
            return;
        }
        selfcareServlet.setIntegrationWorking(true);
        ConnectionCheck connectionCheck = new ConnectionCheck(selfcareServlet);
        connectionCheck.execute();
    }
}
