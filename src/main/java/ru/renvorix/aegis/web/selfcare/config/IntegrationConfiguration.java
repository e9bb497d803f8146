/*
 * Declares the Spring beans for JMS messaging with the broker and for HTTPS calls. The three
 * JmsTemplates share one caching factory that wraps the activeMQConnectionFactory bean. That bean
 * gets no URL here, and ConnectionConfiguration.startBroker sets it. connectionFactoryClient and
 * the listener container each build a fresh ConnectionConfiguration, so they read the broker URL
 * from the core when the bean is created. The container delivers messages from
 * selfcareToAegisIntegrationQueue to the injected SelfcareServiceMessageListener.
 */
package ru.renvorix.aegis.web.selfcare.config;

import java.security.KeyManagementException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;

import javax.jms.ConnectionFactory;
import javax.jms.Queue;
import javax.net.ssl.SSLContext;

import org.apache.activemq.ActiveMQConnectionFactory;
import org.apache.activemq.command.ActiveMQQueue;
import org.apache.http.client.HttpClient;
import org.apache.http.conn.ssl.SSLConnectionSocketFactory;
import org.apache.http.impl.client.HttpClients;
import org.apache.http.ssl.SSLContextBuilder;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.ApplicationContext;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.http.client.HttpComponentsClientHttpRequestFactory;
import org.springframework.integration.channel.QueueChannel;
import org.springframework.jms.connection.CachingConnectionFactory;
import org.springframework.jms.core.JmsTemplate;
import org.springframework.jms.listener.DefaultMessageListenerContainer;
import org.springframework.messaging.PollableChannel;
import org.springframework.web.client.RestTemplate;

import ru.renvorix.aegis.web.selfcare.service.SelfcareServiceMessageListener;

@Configuration
public class IntegrationConfiguration {

    /**
     * For queues.
     */
    private static final String SECURED_OBJECTS_QUEUE_NAME = "securedObjectsQueue";
    /**
     * Each name serves both as a template's default destination and as the name of a queue bean,
     * so the two must stay equal.
     */
    private static final String EVENTS_QUEUE_NAME = "eventsQueue";
    private static final String STATES_QUEUE_NAME = "statesQueue";

    /**
     * For receiving requests from selfcare.
     */
    private static final String SELFCARE_INTEGRATION_SERVICE_QUEUE = "selfcareToAegisIntegrationQueue";

    /**
     * The application context.
     */
    @Autowired
    private ApplicationContext appContext;

    private static final String BROKER_URL_EXTERNAL = "tcp://localhost:61616";

    /**
     * The caching factory keeps up to this many JMS sessions open for reuse.
     */
    private static final int SESSION_CACHE_SIZE = 10;

    /**
     * Attached as the message listener in jmsListenerContainer.
     */
    @Autowired
    private SelfcareServiceMessageListener mlc;

    @Bean
    public JmsTemplate securedObjectJmsTemplate() {
        JmsTemplate jmsTemplate = new JmsTemplate();
        // Inside an @Configuration class this call returns the single cachingConnectionFactory
        // bean, so all three templates share it.
        jmsTemplate.setConnectionFactory(cachingConnectionFactory());
        jmsTemplate.setDefaultDestinationName(SECURED_OBJECTS_QUEUE_NAME);
        return jmsTemplate;
    }

    @Bean
    public JmsTemplate eventsJmsTemplate() {
        JmsTemplate jmsTemplate = new JmsTemplate();
        jmsTemplate.setConnectionFactory(cachingConnectionFactory());
        jmsTemplate.setDefaultDestinationName(EVENTS_QUEUE_NAME);
        return jmsTemplate;
    }

    @Bean
    public JmsTemplate statesJmsTemplate() {
        JmsTemplate jmsTemplate = new JmsTemplate();
        jmsTemplate.setConnectionFactory(cachingConnectionFactory());
        jmsTemplate.setDefaultDestinationName(STATES_QUEUE_NAME);
        return jmsTemplate;
    }

    @Bean
    public CachingConnectionFactory cachingConnectionFactory() {
        CachingConnectionFactory cachingConnectionFactory = new CachingConnectionFactory();
        cachingConnectionFactory.setTargetConnectionFactory(activeMQConnectionFactory());
        cachingConnectionFactory.setSessionCacheSize(SESSION_CACHE_SIZE);
        // Sessions are reused but a new producer is created for each send.
        cachingConnectionFactory.setCacheProducers(false);
        return cachingConnectionFactory;
    }

    @Bean
    public ActiveMQConnectionFactory activeMQConnectionFactory() {
        // Left without a URL, because startBroker looks this bean up by name and sets the broker
        // URL.
        ActiveMQConnectionFactory activeMQConnectionFactory = new ActiveMQConnectionFactory();
        return activeMQConnectionFactory;
    }

    @Bean
    public ActiveMQQueue securedObjectsQueue() {
        ActiveMQQueue queue = new ActiveMQQueue(SECURED_OBJECTS_QUEUE_NAME);
        return queue;
    }

    @Bean
    public ActiveMQQueue eventsQueue() {
        ActiveMQQueue queue = new ActiveMQQueue(EVENTS_QUEUE_NAME);
        return queue;
    }

    @Bean
    public ActiveMQQueue statesQueue() {
        ActiveMQQueue queue = new ActiveMQQueue(STATES_QUEUE_NAME);
        return queue;
    }

    @Bean
    public Queue selfcareToAegisIntegrationQueue() {
        ActiveMQQueue queue = new ActiveMQQueue(SELFCARE_INTEGRATION_SERVICE_QUEUE);
        return queue;
    }

    @Bean
    public RestTemplate restTemplate() {

        RestTemplate restTemplate = new RestTemplate();

        /**
         * Trust the certificates of the JVM's trust store (javax.net.ssl.trustStore) and check the
         * host name.
         */
        try {

            SSLContext sslContext = new SSLContextBuilder().loadTrustMaterial((KeyStore) null, null).build();
            SSLConnectionSocketFactory csf = new SSLConnectionSocketFactory(sslContext, SSLConnectionSocketFactory.getDefaultHostnameVerifier());
            HttpClient httpClient = HttpClients.custom().setSSLSocketFactory(csf).build();
            HttpComponentsClientHttpRequestFactory requestFactory =
                    new HttpComponentsClientHttpRequestFactory();
            requestFactory.setHttpClient(httpClient);
            restTemplate.setRequestFactory(requestFactory);

        } catch (KeyManagementException | NoSuchAlgorithmException | KeyStoreException e) {
            // On failure the RestTemplate keeps the request factory its constructor set, without
            // the custom TLS setup.
            e.printStackTrace();
        }

        return restTemplate;
    }

    @Bean
    public ConnectionFactory connectionFactoryClient() {
        ActiveMQConnectionFactory cf = new ActiveMQConnectionFactory();
        
        // The URL is whatever the core holds when this bean is built, and null when no broker port
        // link was found.
        String url = new ConnectionConfiguration().getBrokerUrl();
        cf.setBrokerURL(url);
        
        return cf;
    }

    @Bean
    public PollableChannel outputChangePassword() {
        // Создание QueueChannel с емкостью 10
        return new QueueChannel(10);
    }

    @Bean
    public DefaultMessageListenerContainer jmsListenerContainer() {

        // Gets its own uncached ActiveMQ factory, separate from the caching one the templates use.
        DefaultMessageListenerContainer dmlc = new DefaultMessageListenerContainer();

        ActiveMQConnectionFactory amcf = new ActiveMQConnectionFactory();
        
        String url = new ConnectionConfiguration().getBrokerUrl();
        amcf.setBrokerURL(url);

        dmlc.setConnectionFactory(amcf);
        // Builds a new queue object with the same name as the selfcareToAegisIntegrationQueue bean
        // instead of injecting that bean.
        dmlc.setDestination(new ActiveMQQueue(SELFCARE_INTEGRATION_SERVICE_QUEUE));
        // Each message consumed from the queue goes to this listener, and Spring starts and stops
        // the container with the context.
        dmlc.setMessageListener(mlc);

        return dmlc;
    }

}
