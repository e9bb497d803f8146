/*
 * Reads the embedded message broker's address and the self-care web endpoint from the core
 * configuration, then starts that broker and builds https URIs to the endpoint. The constructor
 * runs the lookup once and fills four string fields, which the other methods read and never
 * reload. The lookup walks the links of a single PERSONAL_CABINET object found for this computer's
 * name, and TCP links whose data mentions "connect" or "cabinet_location" supply the values.
 * startBroker needs a broker port to have been found, and it points the Spring context's
 * activeMQConnectionFactory bean at the same tcp URL before starting. getSelfcareUri(String)
 * returns null when no self-care address was found.
 */
package ru.renvorix.aegis.web.selfcare.config;

import java.net.URI;
import java.net.URISyntaxException;

import org.apache.activemq.ActiveMQConnectionFactory;
import org.apache.activemq.broker.BrokerService;
import org.apache.activemq.broker.jmx.ManagementContext;
import org.apache.http.client.utils.URIBuilder;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import ru.renvorix.aegis.JNICoreWrap.AegisCore;
import ru.renvorix.aegis.JNICoreWrap.AegisCoreObject;
import ru.renvorix.aegis.JNICoreWrap.AegisObjectsCollection;
import ru.renvorix.aegis.JNICoreWrap.HresultNotNullException;
import ru.renvorix.aegis.web.CoreInstance;
import ru.renvorix.aegis.web.selfcare.SelfcareServlet;
import ru.renvorix.aegis.web.util.SelfcareLogMessages;

public class ConnectionConfiguration {
	
	private static final Logger log = LoggerFactory.getLogger(ConnectionConfiguration.class);

	private static final AegisCore core = CoreInstance.getCore();
    
    private static final String MQ_LINK_DATA = "connect";
    
    private static final String SELFCARE_LINK_DATA = "cabinet_location";
    
    private static final String BROKER_HOST = "localhost";
    
    public static final String BROKER_NAME = "aegisBroker";
    
    private static final String DEFAULT_SELFCARE_IP = "localhost";
    
    private static final String DEFAULT_SELFCARE_PORT = "443";
    
    /**
     * Set by startBroker and reset to null when no URL is configured, so stopBroker only acts on a
     * broker that was configured.
     */
    private BrokerService broker;
    
    /**
     * All four stay null until a matching link is read, and a later matching link overwrites an
     * earlier one.
     */
    private String mqHost;
    private String mqPort;
    private String selfcareIp;
	private String selfcarePort;
    
    /**
     * Each instance queries the core again, so every new ConnectionConfiguration reflects the
     * configuration at that moment.
     */
    public ConnectionConfiguration() {
    	initConfigurationFromAegis();
    }
    
    public void startBroker() throws Exception {
    	
    	broker = new BrokerService();
    	
    	String brokerUrl = getBrokerUrl();
    	if(brokerUrl == null) {
    		/**
    		 * Обнулить объект broker во избежание остановки незапущенного сервиса
    		 */
    		broker = null;
    		throw new RuntimeException(SelfcareLogMessages.getBrokerIsNotConfigured());
    	}
    	
    	// The same URL serves as the broker's listening connector and as the client factory's
    	// target, so clients reach this broker.
    	broker.addConnector(brokerUrl);
    	/**
    	 * Изменить адрес Брокера в конфигурации подключения к Брокеру
    	 */
    	ActiveMQConnectionFactory mq = 
    			SelfcareServlet.context.getBean("activeMQConnectionFactory", ActiveMQConnectionFactory.class);
    	mq.setBrokerURL(brokerUrl);
    	
    	/**
		 * Задать настройки JMX для Брокера
		 */
    	ManagementContext managementContext = new ManagementContext();
		managementContext.setJmxDomainName(BROKER_HOST);
		// JMX uses the domain name "localhost", taken from BROKER_HOST, and connector port 1099.
		managementContext.setConnectorPort(1099);
		broker.setManagementContext(managementContext);
		
    	broker.start();
    	// Blocks until the broker runs, so the log line and later JMS connections see a started
    	// broker.
    	broker.waitUntilStarted();
    	
    	log.info(SelfcareLogMessages.getBrokerIsStartedMessage());
    }
    
    /**
     * A failure while stopping is only logged, and the stopped message is written either way.
     */
    public void stopBroker() {
    	if(broker != null) {
    		try {
    			broker.stop();
    			broker.waitUntilStopped();
    		} catch (Exception exc) {
    			log.error(exc.getLocalizedMessage(), exc);
    		}
    		log.info(SelfcareLogMessages.getBrokerIsStoppedMessage());
    	}
    }
    
    public String getBrokerUrl() {
    	// Only the port is checked, because the host always gets a value when a "connect" link is
    	// read.
    	if(mqPort == null) {
    		return null;
    	}
    	StringBuilder builder = new StringBuilder("tcp://");
    	builder.append(mqHost)
    		   .append(":")
    		   .append(mqPort);
    	return builder.toString();
    }
    
    private void initConfigurationFromAegis() {
    	String compName;
		try {
			compName = core.getCompName();
			AegisObjectsCollection selfcares = core.getObjectsByCompName("PERSONAL_CABINET", compName);
	    	// Only the one item returned by GetItem is examined, and a getEof of -1 means there is
	    	// no cabinet to read.
	    	if(selfcares.getEof() != -1) {
	    		AegisCoreObject selfcare = selfcares.GetItem();
	    		String guid = selfcare.GetGUID();
	    		AegisObjectsCollection links = core.getLinksByType("PERSONAL_CABINET", guid);
	    		while(links.getEof() != -1) {
	    			// The inner try lets a failing link be logged while moveNext still advances
	    			// the loop.
	    			try {
						AegisCoreObject linkObject = links.GetItem();
						String linkType = linkObject.GetType();
						if(linkType.equals("TCP_PROTOCOL")) {
							String linkGuid = linkObject.GetGUID();
							String linkData = core.GetLinkData("PERSONAL_CABINET", guid, "TCP_PROTOCOL", linkGuid);
							// The "connect" test comes first, so link data containing both markers
							// fills only the broker fields.
							if(linkData.contains(MQ_LINK_DATA)) {
								mqHost = linkObject.GetParamString("network_interface");
								if(mqHost.isEmpty()) {
									mqHost = BROKER_HOST;
								}
								mqPort = linkObject.GetParamString("port");
							} else if(linkData.contains(SELFCARE_LINK_DATA)) {
								selfcareIp = linkObject.GetParamString("ip_address");
								selfcarePort = linkObject.GetParamString("port");
								System.out.println();
							}
						}
					} catch (HresultNotNullException exc) {
						log.error(exc.getLocalizedMessage(), exc);
					}
	    			links.moveNext();
	    		}
	    	}
		} catch (HresultNotNullException exc) {
			// A failure here leaves every field null, so getBrokerUrl returns null and startBroker
			// throws.
			log.error(exc.getLocalizedMessage(), exc);
		}
    }
    
    private URIBuilder getSelfcareUri() {
    	URIBuilder uriBuilder = new URIBuilder();
    	uriBuilder.setScheme("https");
    	if(!isSelfcareDestinationConfigured()) {
    		return null;
    	}
    	if(selfcareIp.isEmpty()) {
    		selfcareIp = DEFAULT_SELFCARE_IP;
    	}
    	uriBuilder.setHost(selfcareIp);
    	if(selfcarePort == null || selfcarePort.isEmpty()) {
    		selfcarePort = DEFAULT_SELFCARE_PORT;
    	}
    	try {
        	int portValue = Integer.parseInt(selfcarePort);
        	uriBuilder.setPort(portValue);
    	} catch(NumberFormatException exc) {
    		log.error(exc.getLocalizedMessage(), exc);
    	}
    	return uriBuilder;
    }
    
    /**
     * Replaces the path of a fresh builder on each call. Returns null when the address is not
     * configured or the URI cannot be built.
     */
    public URI getSelfcareUri(String path) {
    	
    	URIBuilder uriBuilder = getSelfcareUri();
    	if(uriBuilder == null) {
    		return null;
    	}
    	uriBuilder.setPath(path);
    	
    	URI uri = null;
		try {
			uri = uriBuilder.build();
		} catch (URISyntaxException exc) {
			log.error(exc.getLocalizedMessage(), exc);
		} 
		
		return uri;
    }
    
    public boolean isSelfcareDestinationConfigured() {
    	// Only the address decides this, because a missing port falls back to 443.
    	return selfcareIp != null;
    }
}
