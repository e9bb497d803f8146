/*
 * Publishes an event-protocol record for a core message to the JMS template bean
 * "eventsJmsTemplate". Each constructor looks up the EventMessage configured for the message's
 * type and action in the servlet's event map. It builds an EventsProtocol only when that entry's
 * log flag equals 1, and otherwise sendData does nothing. sendData pushes the protocol through the
 * inherited input channel, reads the converted message from the json channel, and sends that
 * message's payload as a string.
 */
package ru.renvorix.aegis.web.selfcare.integration;

import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.jms.core.JmsTemplate;
import org.springframework.messaging.Message;
import org.springframework.messaging.support.MessageBuilder;

import ru.renvorix.aegis.JNICoreWrap.AegisDBRecordSet;
import ru.renvorix.aegis.web.selfcare.AbstractIntegrationListener;
import ru.renvorix.aegis.web.selfcare.domain.EventMessage;
import ru.renvorix.aegis.web.selfcare.domain.EventsProtocol;
import ru.renvorix.aegis.web.selfcare.integration.messaging.JsonMessageCreator;

public class EventProtocolIntegrationListener extends AbstractIntegrationListener{
    private static Logger log = LoggerFactory.getLogger(EventProtocolIntegrationListener.class);

    /**
     * Null unless the configured event for this type and action has log set to 1. A null value
     * makes sendData return at once.
     */
    private EventsProtocol eventsProtocol;

    /**
     * Builds the protocol from the inherited msg field, the core message this listener was created
     * for.
     */
    public EventProtocolIntegrationListener(IntegrationData integrationData) {
        super(integrationData);
        EventMessage eventMessage = getEventMessage(integrationData);
        if (eventMessage != null && eventMessage.getLog() == 1) {
            eventsProtocol = EventsProtocol.getObject(msg, eventMessage);
        }
    }

    /**
     * Same lookup as the other constructor, but the protocol is built from the given record set
     * and the integration data rather than from the message.
     */
    public EventProtocolIntegrationListener(IntegrationData integrationData, AegisDBRecordSet recordSet) {
        super(integrationData);
        EventMessage eventMessage = getEventMessage(integrationData);
        if (eventMessage != null && eventMessage.getLog() == 1) {
            eventsProtocol = EventsProtocol.getObject(recordSet, integrationData,eventMessage);
        }
    }

    @Override
    public void sendData() {
        if (eventsProtocol == null) return;
        Message<?> jsonTransformedMessage = getJsonMessage();
        String jsonMessagePayload = jsonTransformedMessage.getPayload().toString();
        log.info("Sending to mq: " + jsonMessagePayload);
        final JmsTemplate eventsJmsTemplate = getSpecificJmsTemplate();
        eventsJmsTemplate.send(new JsonMessageCreator(jsonMessagePayload));
    }

    /**
     * Sends the protocol to the inherited input channel, then takes the converted message from the
     * inherited json channel. sendData uses that message's payload text as the JSON body.
     */
    private Message<?> getJsonMessage() {
        final Message<EventsProtocol> message = MessageBuilder
                .withPayload(eventsProtocol)
                .build();
        input.send(message);
        return json.receive();
    }

    private JmsTemplate getSpecificJmsTemplate() {
        return context.getBean("eventsJmsTemplate", JmsTemplate.class);
    }

    /**
     * Two-level lookup, first by message type and then by action code. A missing servlet, map,
     * type entry or action entry gives null. Example: type "OBJECT" with action 3 returns
     * eventMessages.get("OBJECT").get(3).
     */
    private EventMessage getEventMessage(IntegrationData integrationData) {
        String msgType = integrationData.getMsgType();
        int msgAction = integrationData.getMsgAction();
        if (integrationData.getSelfcareServlet() == null) return null;
        Map<String, Map<Integer, EventMessage>> eventMessages = integrationData.getSelfcareServlet().getEventMessages();
        if (eventMessages == null) return null;
        Map<Integer, EventMessage> actions = eventMessages.get(msgType);
        if (actions == null) return null;
        return actions.get(msgAction);
    }
}
