/*
 * Polls the selfcare availability endpoint in a loop until the thread is interrupted, and records
 * in the servlet whether the integration is working. After a successful GET it waits five minutes
 * before the next check. A RestClientException marks the integration as down and retries after
 * thirty seconds. After a failure, the next success first runs an object sync through
 * SyncObjectsConnectionClient and only then marks the integration as working again.
 */
package ru.renvorix.aegis.web.selfcare.sync;

import java.net.URI;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.context.ApplicationContext;
import org.springframework.web.client.RestClientException;
import org.springframework.web.client.RestTemplate;

import ru.renvorix.aegis.web.selfcare.SelfcareServlet;
import ru.renvorix.aegis.web.selfcare.config.ConnectionConfiguration;
import ru.renvorix.aegis.web.util.SelfcareLogMessages;

public class ConnectionCheck {
	private static final Logger log = LoggerFactory
			.getLogger(ConnectionCheck.class);
	private static final String AVAILABILITY_PATH = "/restful/availability/status";
	/**
	 * Five minutes in milliseconds between checks while the endpoint answers.
	 */
	private static final int CHECK_TIMEOUT = 5 * 60 * 1000;
	/**
	 * Thirty seconds in milliseconds between retries after a failure; the error message reports it
	 * in seconds (30000 / 1000 = 30).
	 */
	private static final int RECONNECT_TIMEOUT = 30 * 1000;
	/**
	 * Read once when the class loads, from the servlet's static field, so that context must be set
	 * before this class is first used.
	 */
	private static ApplicationContext context = SelfcareServlet.context;
	private SelfcareServlet selfcareServlet;
	private URI uri;
	private RestTemplate restTemplate;
	/**
	 * Set after a failed check and cleared after the next success, so the sync runs once per
	 * outage and not on every successful check.
	 */
	private boolean isMayBeDataChanges;

	public ConnectionCheck(SelfcareServlet selfcareServlet) {
		this.selfcareServlet = selfcareServlet;
		restTemplate = context.getBean(RestTemplate.class);
		// Null when the servlet or its connection configuration is missing; execute() then logs an
		// error and returns at once.
		uri = getAvailabilityUri();
	}

	private URI getAvailabilityUri() {
		if (selfcareServlet == null) {
			return null;
		}
		ConnectionConfiguration connectionConfiguration = selfcareServlet
				.getConnectionConfiguration();
		if (connectionConfiguration == null) {
			return null;
		}
		return connectionConfiguration.getSelfcareUri(AVAILABILITY_PATH);
	}

	public void execute() {
		if (restTemplate == null || uri == null) {
			log.error("Connection configuration error: restTemplate or uri is null ");
			return;
		}
		// The interrupt flag that waitForTimeout restores is what ends this loop.
		while (!Thread.currentThread().isInterrupted()) {
			try {
				// The response body is ignored; only whether the call throws matters.
				restTemplate.getForObject(uri, String.class);
				if (isMayBeDataChanges) {
					try {
						SyncObjectsConnectionClient syncObjectsConnectionClient = new SyncObjectsConnectionClient(
								selfcareServlet);
						syncObjectsConnectionClient.sendRequest();
						selfcareServlet.setIntegrationWorking(true);
					} catch (InterruptedException e) {
						// An interruption during the sync ends the check without marking the
						// integration as working.
						return;
					}
				}
				log.info(SelfcareLogMessages
						.getSelfcareConnectionSuccessful());
				isMayBeDataChanges = false;
				waitForTimeout(CHECK_TIMEOUT);
			} catch (RestClientException e) {
				String infoMessage = SelfcareLogMessages
						.getSelfcareConnectionExceptionMsg(
								uri.toString(), (RECONNECT_TIMEOUT / 1000));
				log.error(infoMessage);
				log.error(e.getLocalizedMessage(), e);
				isMayBeDataChanges = true;
				selfcareServlet.setIntegrationWorking(false);
				waitForTimeout(RECONNECT_TIMEOUT);
			}
		}
	}

	private void waitForTimeout(int timeout) {
		try {
			Thread.sleep(timeout);
		} catch (InterruptedException e) {
			log.error(e.getLocalizedMessage(), e);
			// keep the interrupt flag so the check loop can stop
			Thread.currentThread().interrupt();
		}
	}
}
