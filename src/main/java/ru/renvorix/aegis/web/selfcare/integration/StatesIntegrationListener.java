/*
 * Reads the states of one object from the core at construction and, when sendData runs, sends them
 * over JMS as JSON text. The constructor fills a States from the message type and the inherited
 * guid. If the core call fails, the error is logged and states is left null, which makes sendData
 * do nothing. Sending passes the States through the inherited input and json members and posts the
 * resulting payload's text through the "statesJmsTemplate" bean.
 */
package ru.renvorix.aegis.web.selfcare.integration;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.jms.core.JmsTemplate;
import org.springframework.messaging.Message;
import org.springframework.messaging.support.MessageBuilder;

import ru.renvorix.aegis.JNICoreWrap.AegisCore;
import ru.renvorix.aegis.JNICoreWrap.HresultNotNullException;
import ru.renvorix.aegis.web.CoreInstance;
import ru.renvorix.aegis.web.selfcare.AbstractIntegrationListener;
import ru.renvorix.aegis.web.selfcare.domain.States;
import ru.renvorix.aegis.web.selfcare.integration.messaging.JsonMessageCreator;

public class StatesIntegrationListener extends AbstractIntegrationListener {
    private static final Logger log = LoggerFactory.getLogger(StatesIntegrationListener.class);
    /**
     * Taken once at class load and shared by every instance.
     */
    private static AegisCore core = CoreInstance.getCore();
    private States states;
    
    public StatesIntegrationListener(IntegrationData integrationData) {
        super(integrationData);
        String objectType = integrationData.getMsgType();
        try {
            states = new States();
            states.fillStates(core, objectType, guid);
        }
        catch (HresultNotNullException exc) {
            log.error("getStates, guid=" + guid + ", type=" + objectType);
            log.error(exc.getLocalizedMessage(), exc);
            states = null;
        }
    }
    
    @Override
    public void sendData() {
        if (states != null) {
            Message<?> jsonTransformedMessage = getJsonMessage();
            String jsonMessagePayload = jsonTransformedMessage.getPayload().toString();
            log.info("Sending to mq: " + jsonMessagePayload);
            
            JmsTemplate jmsTemplate = getSpecificJmsTemplate();
            jmsTemplate.send(new JsonMessageCreator(jsonMessagePayload));
        }
    }
    
    private Message<?> getJsonMessage() {
        Message<States> message = MessageBuilder.withPayload(states).build();
        // The message sent to input is not used again; only the message returned by json.receive()
        // is logged and sent.
        input.send(message);
        return json.receive();
    }
    
    private JmsTemplate getSpecificJmsTemplate() {
        return context.getBean("statesJmsTemplate", JmsTemplate.class);
    }
}
