/*
 * Hosts the selfcare integration lifecycle. Init starts integration only when a PERSONAL_CABINET
 * object exists for this node's name. Start loads a shared Spring context from the classpath once,
 * builds the event message map once, starts a broker through ConnectionConfiguration, and then
 * launches a data sync thread if a destination is configured. Stop and reload undo or repeat this,
 * and the listener built in the field initializer calls them back from core events. Start, stop
 * and reload are synchronized on the servlet, so they never interleave.
 */
package ru.renvorix.aegis.web.selfcare;

import java.util.HashMap;
import java.util.Map;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.parsing.BeanDefinitionParsingException;
import org.springframework.context.ApplicationContext;
import org.springframework.context.support.ClassPathXmlApplicationContext;

import ru.renvorix.aegis.JNICoreWrap.AegisCore;
import ru.renvorix.aegis.JNICoreWrap.AegisCoreObject;
import ru.renvorix.aegis.JNICoreWrap.AegisObjectsCollection;
import ru.renvorix.aegis.JNICoreWrap.AegisParams;
import ru.renvorix.aegis.JNICoreWrap.AegisParamsCollection;
import ru.renvorix.aegis.JNICoreWrap.HresultNotNullException;
import ru.renvorix.aegis.web.CoreInstance;
import ru.renvorix.aegis.web.selfcare.config.ConnectionConfiguration;
import ru.renvorix.aegis.web.selfcare.domain.EventMessage;
import ru.renvorix.aegis.web.selfcare.sync.DataSyncRunnable;
import ru.renvorix.aegis.web.selfcare.sync.SelfcareSyncFilter;
import ru.renvorix.aegis.web.selfcare.sync.SyncFilter;
import ru.renvorix.aegis.web.util.SelfcareLogMessages;

/**
 * Сервлет, служащий для построения функции "Личный кабинет". 
 * Используется для интеграции с компонентом этого приложения.
 */
public class SelfcareServlet extends HttpServlet {
	private static final long serialVersionUID = 1455968882416507650L;
	private static final Logger log = LoggerFactory.getLogger(SelfcareServlet.class);
	private static final AegisCore core = CoreInstance.getCore();
	private static final String SELFCARE_SERVLET_VERSION = "1.60080";
	
	/** Контекст интеграции для взаимодействия с компонентом personal cabinet */
	public static ApplicationContext context;
	/**
	 * Keyed by type and then by parameter number; stop never clears it, so it survives reloads.
	 */
	private Map<String, Map<Integer, EventMessage>> eventMessages;
	
	
	private ConnectionConfiguration connectionConfiguration;
	/**
	 * Declared before the listener field, so it is already set when the listener's constructor
	 * calls getFilter; field initializers run in textual order.
	 */
	private SyncFilter filter = new SelfcareSyncFilter();
	private Thread dataSyncThread;
	/**
	 * Volatile because the listener reads it from core callbacks, outside the servlet's
	 * synchronized methods.
	 */
	private volatile boolean isIntegrationWorking;
	
	/** Прослушиватель для отслеживания изменений в ядре.*/
	private SelfcareAegisListener listener = new SelfcareAegisListener(this);
	
	public SelfcareServlet() {
		// Subscription happens at construction, before init, and only if the core pointer is not
		// -1.
		listener.start();
	}
	
	public ConnectionConfiguration getConnectionConfiguration() {
		return connectionConfiguration;
	}
	
	@Override
	public void init() throws ServletException {
		super.init();
		log.info(SelfcareLogMessages.getSelfcareInitInfo(SELFCARE_SERVLET_VERSION));
		boolean isSelfcareConfigured = getPersonalCabinet() != null;
		if (isSelfcareConfigured) {
			startSelfcareIntegration();
		} else {
			log.info(SelfcareLogMessages.getSelfcareIsNotConfiguredMessage());
		}
	}

	@Override
	public void destroy() {
		stopSelfcareIntegration();
		// Integration is stopped before the native callback wrapper is released.
		listener.releaseCallback();
		super.destroy();
	}

	public boolean isIntegrationWorking() {
		return isIntegrationWorking;
	}

	public void setIntegrationWorking(boolean isIntegrationWorking) {
		this.isIntegrationWorking = isIntegrationWorking;
	}
	
	/**
	 * Метод, необходимый для запуска интеграции с кабинетом.
	 */
	public synchronized void startSelfcareIntegration() {
		// On load failure this returns without starting a broker, and the next start tries to load
		// the context again.
		if (context == null) {
			loadIntegrationContext();
			if (context == null) { 
				log.error("Integration context has not been loaded");
				return;
			}
		}
		// Built only on the first start that gets past context loading.
		if(eventMessages == null){
			eventMessages = initializeEventMessages();
		}
		try {
			startMessageBroker();
		} catch (Exception exc) {
			// startMessageBroker has already logged the error and nulled connectionConfiguration,
			// so this abort adds no logging.
			return;
		}
		// Reached only after a successful broker start, so connectionConfiguration is non-null
		// here.
		boolean isSelfcareDestinationConfigured = connectionConfiguration.isSelfcareDestinationConfigured();
		if (isSelfcareDestinationConfigured) {
			startDataSync();
		} else {
			log.error(SelfcareLogMessages.getSelfcareDestinationIsNotConfigured());
		}
	}
	
	/**
	 * Синхрониирует базу данных aegis с базой данных в интегрированной системе.
	 */
	private void startDataSync() {
		Runnable dataSyncRunnable = new DataSyncRunnable(this);
		dataSyncThread = new Thread(dataSyncRunnable);
		dataSyncThread.setName("selfcare datasync");
		dataSyncThread.start();
	}
	
	/**
	 * Останавливает интеграцию с кабинетом.
	 */
	public synchronized void stopSelfcareIntegration() {
		// Cleared first, so the listener stops forwarding events before the broker is torn down.
		isIntegrationWorking = false;
		if (connectionConfiguration != null) {
			connectionConfiguration.stopBroker();
			connectionConfiguration = null;
		}
		if (dataSyncThread != null) {
			// The thread is only asked to stop; its reference is dropped without waiting for it to
			// finish.
			if (!dataSyncThread.isInterrupted()) {
				dataSyncThread.interrupt();
			}
			dataSyncThread = null;
		}
	}
	
	/**
	 * Перезагружает конфигурацию кабинета.
	 */
	public synchronized void reloadSelfcareIntegration() {
		// The servlet lock is reentrant and held across both calls, so no other start or stop can
		// run between them.
		stopSelfcareIntegration();
		startSelfcareIntegration();
	}
	
	/**
	 * Запускает интеграцию с персональным кабинетом
	 */
	private void startMessageBroker() throws Exception {
		try {
			// A new configuration is created on every start, and stop discards the previous one.
			connectionConfiguration = new ConnectionConfiguration();
			connectionConfiguration.startBroker();
		} catch (Exception exc) {
			String excMessage = exc.getLocalizedMessage();
			// The known "broker not configured" message is logged without a stack trace; any other
			// failure is logged with one.
			if (excMessage != null && excMessage.equals(SelfcareLogMessages.getBrokerIsNotConfigured())) {
				log.error(excMessage);
			} else {
				log.error(exc.getLocalizedMessage(), exc);
			}
			// Nulled so that stop does not act on a half-started broker; the rethrow makes
			// startSelfcareIntegration abort.
			connectionConfiguration = null;
			throw exc;
		}
	}
	
	/**
	 * Получение объекта сущности "Личный кабинет" с данным именем узла
	 * @return
	 */
	private AegisCoreObject getPersonalCabinet() {
		try {
			String compName = core.getCompName();
			AegisObjectsCollection selfcareCollection = core.getObjectsByCompName("PERSONAL_CABINET", compName);
			// An Eof value of -1 means no cabinet exists for this node; otherwise only the first
			// item is returned.
			if (selfcareCollection.getEof() == -1) {
				return null;
			} else {
				return selfcareCollection.GetItem();
			}
		} catch (HresultNotNullException exc) {
			log.error(exc.getLocalizedMessage(), exc);
			return null;
		}
	}
	
	/**
	 * Загружает контекст интеграции с кабинетом
	 */
	private void loadIntegrationContext() {
		String contextName = "classpath:selfcare-integration.xml";
		try {
			// Only parsing errors are caught, and they leave context null.
			context  = new ClassPathXmlApplicationContext(contextName);
		} catch (BeanDefinitionParsingException exc) {
			log.error(SelfcareLogMessages.getContextLoadingErrorMessage());
			log.error(exc.getLocalizedMessage(), exc);
		}
	}
	
	/**
	 * @return - коллекция сообщений, которые должны записаться в личный кабинет, для каждого типа.
	 * В коллекции строка - тип, число - номер параметра a единственном сообщении.
	 */
	private Map<String, Map<Integer, EventMessage>> initializeEventMessages() {
		Map<String, Map<Integer, EventMessage>> eventMessages = new HashMap<>();
		// If a type's query fails, the error is printed and that type gets no entry in the map.
		for (String loggerObject : EventMessage.loggedEventObjects) {
			try {
				AegisParamsCollection collection = core.GetMessagesByType(loggerObject);
				Map<Integer, EventMessage> messages = getMessages(collection, loggerObject);
				eventMessages.put(loggerObject, messages);
			} catch (HresultNotNullException exc) {
				exc.printStackTrace();
			}
		}
		return eventMessages;
	}
	
	/**
	 * @return - мапа с номерами параметров сообщений для данных типов
	 * @throws HresultNotNullException 
	 */
	private Map<Integer, EventMessage> getMessages(AegisParamsCollection aegisMessageCollection, String type) throws HresultNotNullException {
		Map<Integer, EventMessage> messages = new HashMap<>();		
		// Next runs even after a failed item, so a bad entry is skipped without ending the loop; a
		// repeated parameter number overwrites the earlier message.
		while (aegisMessageCollection.Eof() != -1) {
			try {
				AegisParams params = aegisMessageCollection.GetItem();
				EventMessage eventMessage = EventMessage.getObject(params, type);
				messages.put(eventMessage.getParamNumber(), eventMessage);
			} catch (HresultNotNullException exc) {
				exc.printStackTrace();
			}
			aegisMessageCollection.Next();
		}
		return messages;
	}
	
	/**
	 * Returns the live map, which stays null until the first start reaches initialization.
	 */
	public Map<String, Map<Integer, EventMessage>> getEventMessages() {
		return eventMessages;
	}
	
	/**
	 * @return - фильтр, определяющий, какие объекты должны синхронизироваться.
	 */
	public SyncFilter getFilter() {
		return filter;
	}
}
