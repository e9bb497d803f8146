package ru.renvorix.aegis.web.selfcare;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import ru.renvorix.aegis.JNICoreWrap.AegisConstants;
import ru.renvorix.aegis.JNICoreWrap.AegisCore;
import ru.renvorix.aegis.JNICoreWrap.AegisJNI;
import ru.renvorix.aegis.JNICoreWrap.AegisMsg;
import ru.renvorix.aegis.JNICoreWrap.CachedAegisCoreObject;
import ru.renvorix.aegis.JNICoreWrap.CallbackObjectExt;
import ru.renvorix.aegis.JNICoreWrap.HresultNotNullException;
import ru.renvorix.aegis.web.CoreInstance;
import ru.renvorix.aegis.web.selfcare.integration.IntegrationData;
import ru.renvorix.aegis.web.selfcare.sync.DataSender;
import ru.renvorix.aegis.web.selfcare.sync.IntegrateObjectsComparatorSimpleFactory;
import ru.renvorix.aegis.web.selfcare.sync.SelfcareDataSender;
import ru.renvorix.aegis.web.selfcare.sync.SyncFilter;
import ru.renvorix.aegis.web.util.SelfcareLogMessages;

/**
 * Обработчик событий ядра АЭГИС для сервлета постоения функции "Личный кабинет".
 */
public class SelfcareAegisListener implements CallbackObjectExt{
	
	private static final Logger log = LoggerFactory.getLogger(SelfcareAegisListener.class);
	private static final AegisCore core = CoreInstance.getCore();
	private long callbackWrapPtr = 0;
	private SelfcareServlet selfcareServlet;
	private SyncFilter filter;
	
	public SelfcareAegisListener(SelfcareServlet servlet) {
		selfcareServlet = servlet;
		filter = selfcareServlet.getFilter();
	}
	
	/**
	 * Запуск программы.
	 * Подписка на события изменений конфигурации.
	 */
	public void start(){
		// Nothing is subscribed and no callback wrapper is created when the core pointer is -1, so
		// callbackWrapPtr stays 0.
		if (AegisCore.getCPtr(core) != -1){
			initCallback();
			try {
				// The TCP_PROTOCOL subscription delivers the events that isConfigurationChange
				// recognises. An exception from any Subscribe call skips the remaining types.
				core.Subscribe(callbackWrapPtr, "TCP_PROTOCOL");
				for (String type : filter.getSynchronizedTypes()) {
					core.Subscribe(callbackWrapPtr, type);
				}
			} catch (HresultNotNullException exc) {
				log.error(exc.getLocalizedMessage(), exc);
			}
		} 
	}
	
	@Override
	public void initCallback() {
		callbackWrapPtr = AegisJNI.initIObjectExtWrap(this);
	}

	@Override
	public void releaseCallback() {
		// A value of 0 means no wrapper was created, so there is nothing to release.
		if (callbackWrapPtr != 0) {
			AegisJNI.releaseIObjectExtWrap(callbackWrapPtr);
			callbackWrapPtr = 0;
		}
	}
	
	/**
	 * Возвращает тип объектов, за изменениями которых следит аегис
	 */
	@Override
	public String GetType() throws HresultNotNullException {
		return "PERSONAL_CABINET";
	}

	/**
	 * Данный метод вызывается ядром при событиях по подписке.
	 * Изменение настроек протокола перезапускает интеграцию, остальные события
	 * передаются на обработку.
	 * @param ptr_msg - ссылка на сообщение о событии.
	 */
	@Override
	public void OnMessage(long ptr_msg) throws HresultNotNullException {
		AegisMsg msg = new AegisMsg(ptr_msg, false);
		String msgType = msg.GetType();
		// A protocol settings change restarts the whole integration, stopping and then starting
		// it, instead of syncing one object.
		if (isConfigurationChange(msgType)) {
			selfcareServlet.reloadSelfcareIntegration();
		} else {
			sendMessageToAegis(msg, msgType);
		}
	}
	
	/**
	 * Данный метод вызывается ядром при удалённых событиях.
	 * События о самом личном кабинете и об изменении настроек протокола пропускаются.
	 * @param ptr_msg - ссылка на сообщение о событии.
	 */
	@Override
	public void OnRemoteMessage(long ptr_msg) throws HresultNotNullException {
		AegisMsg msg = new AegisMsg(ptr_msg, false);
		String msgType = msg.GetType();
		// Remote events about the cabinet object itself are dropped here. Local ones still go
		// through OnMessage.
		if ((msgType != null) && (msgType.equals(GetType()))) {
			return;
		}
		
		if (!isConfigurationChange(msgType)) {
			sendMessageToAegis(msg, msgType);
		}
	}
	
	/**
	 * Данный метод обрабатывает изменения конфигурации со стороны ядра Аегис
	 * @param msg
	 * @param msgType
	 */
	private void sendMessageToAegis(AegisMsg msg, String msgType) {
		// Events that arrive while the integration is stopped are dropped, not queued.
		if (!selfcareServlet.isIntegrationWorking()) {
			return;
		}
		IntegrationData integrationData = IntegrationData.getIntegrationData(msg, selfcareServlet);
		String type = integrationData.getMsgType();
		String guid = integrationData.getGuid();
		boolean isNeedSynchronization = filter.isObjectShouldBeSynchronized(type, guid);	
		
		// Only abonent types get a DELETE when an object no longer passes the filter. Other types
		// are simply ignored.
		if(isNeedSynchronization){
			boolean isAbonentIntegration = filter.getAbonentTypes().contains(type);
			if (isAbonentIntegration) {
				// One abonent event expands into several related objects, and each one is sent as
				// its own message.
				Collection<CachedAegisCoreObject> objectsToAdd = filter.addAbonentToSyncStructure(type, guid);
				sendAbonentMessages(objectsToAdd, DataSender.IntegrationAction.CREATE);
			} else {
				if (integrationData.getMsgAction() == AegisConstants.MSG_ACTION_DELETE) {
					filter.removeObjectFromSyncStructure(type, guid);
				} else {
					filter.addObjectToSyncStructure(type, guid);
				}
				DataSender sender = new SelfcareDataSender(type, guid, integrationData);
				sender.sendData();
			}
		} else {
			boolean isAbonentIntegration = filter.getAbonentTypes().contains(type);
			if (isAbonentIntegration) {
				Collection<CachedAegisCoreObject> objectsToRemove = filter.removeAbonentFromSyncStructure(type, guid);
				sendAbonentMessages(objectsToRemove, DataSender.IntegrationAction.DELETE);
			}
		}
	}
	
	/**
	 * Отправляет события в очередь для последующей обработки
	 * @param objects
	 * @param action
	 */
	private void sendAbonentMessages(Collection<CachedAegisCoreObject> objects, DataSender.IntegrationAction action) {
		// Null means there is nothing to send.
		if (objects == null) return;
		IntegrateObjectsComparatorSimpleFactory factory = new IntegrateObjectsComparatorSimpleFactory(filter);
		Comparator<CachedAegisCoreObject> comparator = factory.getComparator(action);
		// The objects are copied before sorting so the filter's collection is not reordered. The
		// comparator depends on the action, so CREATE and DELETE can send objects in different
		// orders.
		List<CachedAegisCoreObject> sortedList = new ArrayList<>(objects);
		Collections.sort(sortedList, comparator);
		for (CachedAegisCoreObject object : sortedList) {
			DataSender sender = new SelfcareDataSender(object.getType(), object.getGuid(), action);
			sender.sendData();
		}
	}
	
	/**
	 * Проверяет, относится ли событие к изменению настроек протокола.
	 * @param msgType
	 * @return
	 */
	private boolean isConfigurationChange(String msgType) {
		// A null type never counts as a configuration change.
		return (msgType != null) ? ("TCP_PROTOCOL".equals(msgType)) : false;
	}
	
	@Override
	public void OnLoad() throws HresultNotNullException {}
	
	@Override
	public void OnCreate(long ptr_msg) throws HresultNotNullException {
		// A reload, so that a broker that is already running is stopped first.
		selfcareServlet.reloadSelfcareIntegration();
	}
	
	@Override
	public void OnDelete(long ptr_msg) throws HresultNotNullException {
		// The log message is the same one init writes when no cabinet object exists.
		selfcareServlet.stopSelfcareIntegration();
		log.info(SelfcareLogMessages.getSelfcareIsNotConfiguredMessage());
	}

	@Override
	public void OnUpdate(long ptr_msg) throws HresultNotNullException {
		selfcareServlet.reloadSelfcareIntegration();
	}
	
	@Override
	public void OnUpdateRights(long ptr_msg) throws HresultNotNullException {
	}
	
	@Override
	protected void finalize() {
		// This runs only when the listener is garbage collected, and the JVM gives no guarantee
		// about when that happens.
		releaseCallback();
	}
}
