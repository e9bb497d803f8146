/*
 * Base class for integration objects that are sent without link data. When the action code maps to
 * an IntegrationAction, the constructor builds a message for the object class. sendData then fills
 * the object on create or update, strips the brackets from the GUID and sends the JSON form to the
 * subclass's JMS template. For any other action, the constructor hands the data to another
 * listener and sends at once, so a later sendData does nothing. The message and the action flag
 * are set only in the constructor and are read by sendData.
 */
package ru.renvorix.aegis.web.selfcare.integration;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.jms.core.JmsTemplate;
import org.springframework.messaging.Message;
import org.springframework.messaging.support.MessageBuilder;

import ru.renvorix.aegis.JNICoreWrap.AegisConstants;
import ru.renvorix.aegis.web.selfcare.AbstractIntegrationListener;
import ru.renvorix.aegis.web.selfcare.domain.IntegrationAloneObject;
import ru.renvorix.aegis.web.selfcare.integration.messaging.IntegrationAloneMessage;
import ru.renvorix.aegis.web.selfcare.integration.messaging.JsonMessageCreator;
import ru.renvorix.aegis.web.util.XbiUtils;

public abstract class IntegrationAloneListenerImpl<T extends IntegrationAloneObject<T>>  extends AbstractIntegrationListener {
	private static final Logger log = LoggerFactory.getLogger(IntegrationAloneListenerImpl.class);
	
	/**
	 * Built only for a recognised integration action. Otherwise it stays null, and sendData
	 * returns before using it.
	 */
	private IntegrationAloneMessage<T> message;	
	private boolean isIntegrationAction;
	
	public IntegrationAloneListenerImpl(IntegrationData integrationData, Class<T> classObj) {
		super(integrationData);
		// msgAction is the inherited action code. IntegrationAction.get returns null for codes
		// that have no integration mapping, and that null picks the dispatch branch below.
		IntegrationAction action = IntegrationAction.get(msgAction);
		isIntegrationAction = action != null;
		if (isIntegrationAction) {
			message = IntegrationAloneMessage.getMessage(action, classObj);
		} else {
			// Any other action is dispatched at once, during construction: a state change goes to
			// StatesIntegrationListener, anything else to the event protocol listener.
			if (integrationData.getMsgAction() == AegisConstants.MSG_ACTION_CHANGESTATE) {
				new StatesIntegrationListener(integrationData).sendData();
			} else {
				new EventProtocolIntegrationListener(integrationData).sendData();
			}
		}
	}
	
	@Override
	public void sendData() {
		if (!isIntegrationAction) return;
		T object = message.getObject();
		// getFilledObject runs while the object still holds the GUID as received.
		// setGuidWithoutBrackets replaces it with the bracket-less form only after the fill step.
		object.setGuid(guid);
        IntegrationAction action = message.getIntegrationAction();
        // acting depending on which integration action is processed,
        // create or update action - need to get more data
        if (action == IntegrationAction.CREATE || action == IntegrationAction.UPDATE) {
    		// Passes this listener so the object can read what it needs through it. Actions other
    		// than create and update send the object with only its GUID set.
    		object.getFilledObject(this);
        }
		setGuidWithoutBrackets(guid);
		sendMessageToAegis();
	}
	
    private void setGuidWithoutBrackets(String guid) {
    	String guidWithoutBrackets = XbiUtils.getGuidWithoutBrackets(guid);
        message.getObject().setGuid(guidWithoutBrackets);
    }
    
    /**
     * The JSON form is produced first, then the subclass's template is fetched and the payload is
     * sent wrapped in a JsonMessageCreator.
     */
    private void sendMessageToAegis() {
    	Message<?> jsonTransformedMessage = getJsonMessage();
    	String jsonMessagePayload = jsonTransformedMessage.getPayload().toString();
        log.info("Sending to mq: " + jsonMessagePayload);
        final JmsTemplate jmsTemplate = getSpecificJmsTemplate();
        jmsTemplate.send(new JsonMessageCreator(jsonMessagePayload));
    }
    
    private Message<?> getJsonMessage() {
        final Message<IntegrationAloneMessage<T>> integrationMessage = MessageBuilder
                .withPayload(message)
                .build();
        input.send(integrationMessage);
        return json.receive();
    }
    
	/**
	 * Each subclass names the Spring JMS template bean that its messages go to.
	 */
	public abstract JmsTemplate getSpecificJmsTemplate();
}
