/*
 * Holder for a Relay, its RelayLinks and an integration action, with a factory that builds a
 * message about a new, empty relay.
 */
package ru.renvorix.aegis.web.selfcare.integration.messaging;

import ru.renvorix.aegis.web.selfcare.domain.Relay;
import ru.renvorix.aegis.web.selfcare.domain.RelayLinks;
import ru.renvorix.aegis.web.selfcare.integration.IntegrationAction;

public class RelayIntegrationMessage {
	private Relay relay;
	private IntegrationAction integrationAction;
	private RelayLinks relayLinks;

	public Relay getRelay() {
		return relay;
	}

	public void setRelay(Relay relay) {
		this.relay = relay;
	}

	public IntegrationAction getIntegrationAction() {
		return integrationAction;
	}

	public void setIntegrationAction(IntegrationAction integrationAction) {
		this.integrationAction = integrationAction;
	}

	public RelayLinks getRelayLinks() {
		return relayLinks;
	}

	public void setRelayLinks(RelayLinks relayLinks) {
		this.relayLinks = relayLinks;
	}

	/**
	 * Maps the int code through IntegrationAction.get and attaches a newly constructed Relay.
	 * relayLinks is left null, so a caller that needs links must set them afterwards.
	 */
	public static RelayIntegrationMessage getRelayIntegrationMessage(int msgAction) {
		RelayIntegrationMessage relayIntegrationMessage = new RelayIntegrationMessage();
		relayIntegrationMessage.setRelay(new Relay());
		relayIntegrationMessage.setIntegrationAction(IntegrationAction.get(msgAction));
		return relayIntegrationMessage;
	}
}
