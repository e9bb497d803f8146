/*
 * Generic base class for integration objects that carry links. It turns a core change into an
 * IntegrationMessage, enriches it and publishes the JSON form on a JMS template chosen by the
 * subclass. The constructor decides the path. A recognised integration action creates the message
 * from the action code and object class, while a state change or any other action goes at once to
 * another listener. sendData then sets the GUID, adds links on create, fills the object on create
 * and update, and copies extra info when the object provides it. Last, it strips the GUID brackets
 * and sends.
 */
package ru.renvorix.aegis.web.selfcare.integration;

import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.jms.core.JmsTemplate;
import org.springframework.messaging.Message;
import org.springframework.messaging.support.MessageBuilder;

import ru.renvorix.aegis.JNICoreWrap.AegisConstants;
import ru.renvorix.aegis.web.selfcare.AbstractIntegrationListener;
import ru.renvorix.aegis.web.selfcare.domain.AdditionalInfoContainer;
import ru.renvorix.aegis.web.selfcare.domain.IntegrationObject;
import ru.renvorix.aegis.web.selfcare.domain.IntegrationObjectLinks;
import ru.renvorix.aegis.web.selfcare.integration.messaging.IntegrationMessage;
import ru.renvorix.aegis.web.selfcare.integration.messaging.JsonMessageCreator;
import ru.renvorix.aegis.web.util.XbiUtils;

public abstract class IntegrationListenerImpl<T extends IntegrationObject<T,S>,S extends IntegrationObjectLinks<T,S>>  extends AbstractIntegrationListener {
	private static final Logger log = LoggerFactory.getLogger(IntegrationListenerImpl.class);
	
	/**
	 * Null when the action was not an integration action. sendData checks the flag before using
	 * it.
	 */
	private IntegrationMessage<T,S> integrationMessage;	
	private Class<T> classObj;
	/**
	 * Instantiated on create only, through its no-argument constructor, to collect the object's
	 * links.
	 */
	private Class<S> classLinks;
	private boolean isIntegrationAction;
	
	public IntegrationListenerImpl(IntegrationData integrationData, Class<T> classObj, Class<S> classLinks) {
		super(integrationData);
		this.classObj = classObj;
		this.classLinks = classLinks;
		isIntegrationAction = IntegrationAction.get(msgAction) != null; 
		if (isIntegrationAction) { // action is one of create/update/delete
			// Unlike the link-free variant, the message is built from the raw action code, and
			// sendData still checks its action for null.
			integrationMessage = IntegrationMessage.getIntegrationMessage(msgAction, this.classObj);
		} else {
			// As in IntegrationAloneListenerImpl, a state change goes to StatesIntegrationListener and other
			// actions go to the event protocol listener.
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
		T object = integrationMessage.getObject();
		object.setGuid(guid);
		IntegrationAction integrationAction = integrationMessage.getIntegrationAction();
		if (integrationAction == null) {
			return;
		}
		
		// On create, the links are built and attached before the object is filled. Update fills
		// the object but adds no links, and other recognised actions send only the GUID-bearing
		// object.
		if (integrationAction == IntegrationAction.CREATE) {
			S objectLinks = getObjectLinks();
			integrationMessage.setObjectLinks(objectLinks);
			object.getFilledObject(this);
		} else if (integrationAction == IntegrationAction.UPDATE) { 
			object.getFilledObject(this);
		}
        
        // Only objects implementing AdditionalInfoContainer add extra info, and it is read after
        // the fill step.
        if (object instanceof AdditionalInfoContainer) {
        	AdditionalInfoContainer additionalInfoContainer = (AdditionalInfoContainer)object;
        	Map<String, ?> additionalInfo = additionalInfoContainer.getAdditionalInfo();
        	integrationMessage.setAdditionalInfo(additionalInfo);
        }
		// The GUID is replaced with its bracket-less form just before sending, after all filling
		// is done.
		setGuidWithoutBrackets(guid);
		sendMessageToMq();
	}
	
	/**
	 * Creates the links object reflectively and lets it gather links through this listener.
	 * Instantiation exceptions are printed, not rethrown.
	 */
	private S getObjectLinks() {
		S objectLinks = null;
		try {
			objectLinks = classLinks.newInstance();
		} catch (InstantiationException | IllegalAccessException exc) {
			exc.printStackTrace();
		}
		return objectLinks.getLinks(this);
	}
	
	/**
	 * Returns the message built in the constructor, or null when the action was not an integration
	 * action.
	 */
	public IntegrationMessage<T,S> getIntegrationMessage() {
		return integrationMessage;
	}
	
	public abstract JmsTemplate getSpecificJmsTemplate();
	
    private void setGuidWithoutBrackets(String guid) {
    	String guidWithoutBrackets = XbiUtils.getGuidWithoutBrackets(guid);
        integrationMessage.getObject().setGuid(guidWithoutBrackets);
    }
	
    /**
     * Sends the message to the inherited input channel and returns what the inherited json channel
     * yields. sendMessageToMq uses that message's payload text.
     */
    private Message<?> getJsonMessage() {
        final Message<IntegrationMessage<T,S>> message = MessageBuilder
                .withPayload(integrationMessage)
                .build();
        input.send(message);

        return json.receive();
    }
    
    /**
     * Converts first, then fetches the subclass's template and sends the payload through a
     * JsonMessageCreator.
     */
    private void sendMessageToMq() {
    	Message<?> jsonTransformedMessage = getJsonMessage();
    	String jsonMessagePayload = jsonTransformedMessage.getPayload().toString();
        log.info("Sending to mq: " + jsonMessagePayload);
        final JmsTemplate securedObjectJmsTemplate = getSpecificJmsTemplate();
        securedObjectJmsTemplate.send(new JsonMessageCreator(jsonMessagePayload));
    }
}
