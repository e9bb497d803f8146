/*
 * Connects the native core's callbacks to AlarmButtonServlet. start stores the core, registers
 * this object with AegisJNI as a native callback wrapper, and subscribes that wrapper to three
 * collections and two actions. The native core then calls the On* methods. OnMessage and
 * OnRemoteMessage send abonent messages to updateAbonentState and link-change messages to
 * updateZoneState. OnCreate and OnDelete start and stop the servlet's service, and OnUpdate
 * reloads its parameters. Every subscription call passes callbackWrapPtr, so initCallback must run
 * before initSubscriptions.
 */
package ru.renvorix.aegis.web.alarmbutton;

import javax.servlet.ServletException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import ru.renvorix.aegis.JNICoreWrap.AegisConstants;
import ru.renvorix.aegis.JNICoreWrap.AegisCore;
import ru.renvorix.aegis.JNICoreWrap.AegisCoreObject;
import ru.renvorix.aegis.JNICoreWrap.AegisJNI;
import ru.renvorix.aegis.JNICoreWrap.AegisMsg;
import ru.renvorix.aegis.JNICoreWrap.CallbackObjectExt;
import ru.renvorix.aegis.JNICoreWrap.HresultNotNullException;
import ru.renvorix.aegis.web.CoreInstance;

public class AlarmButtonAegisListener implements CallbackObjectExt {
	
	private static final Logger log = LoggerFactory.getLogger(AlarmButtonAegisListener.class);
	
	/**
	 * Static, so it is shared by every listener. It starts as the CoreInstance core, and each call
	 * to start replaces it.
	 */
	public static AegisCore core = CoreInstance.getCore();
	
	/**
	 * Zero means no native wrapper exists yet; releaseCallback checks for this before releasing.
	 */
	private long callbackWrapPtr = 0;
	private AlarmButtonServlet alarmbuttonServlet;
	
	public AlarmButtonAegisListener(AlarmButtonServlet alarmbuttonServlet){
		this.alarmbuttonServlet = alarmbuttonServlet;
	}
	
	
	public void start(AegisCore inCore) throws HresultNotNullException{		
		core = inCore;
		// A zero native pointer makes start return without creating the callback or subscribing.
		if(AegisCore.getCPtr(core)==0)
			return;
		
		// The order matters because initSubscriptions passes the pointer that initCallback sets.
		initCallback();
		initSubscriptions();
	}
	
	
	//инициализация подписок, при запуске сервиса или старте всего ядра
    public void initSubscriptions() throws HresultNotNullException {
    		//подписываемся на абонентов
		core.Subscribe(callbackWrapPtr, "ABONENT");
		core.Subscribe(callbackWrapPtr, "GLOBAL_ABONENT");
		core.Subscribe(callbackWrapPtr, "GLOBAL_ZONE_STATE");
		
		//подписываемся на изменения состояния тревоги
		core.SubscribeByAction(callbackWrapPtr, AegisConstants.MSG_CHANGE_LINKS);
		// OnMessage and OnRemoteMessage accept exactly these two actions, so a change here must be
		// made there too.
		core.SubscribeByAction(callbackWrapPtr, -14);
	}
	
	//Завершение подписок, в случае останова сервиса, или остановки сервера
	public void endSubscriptions() throws HresultNotNullException{
		if(AegisCore.getCPtr(core)==0)
			return;
		
		core.UnSubscribe(callbackWrapPtr,"ABONENT");
		core.UnSubscribe(callbackWrapPtr,"GLOBAL_ABONENT");
		core.UnSubscribe(callbackWrapPtr,"GLOBAL_ZONE_STATE");
		
        core.UnSubscribeByAction(callbackWrapPtr, AegisConstants.MSG_CHANGE_LINKS);
        core.UnSubscribeByAction(callbackWrapPtr, -14);
	}
	
	
	public void initCallback() {
		try {
			// If creation throws, the error is logged and callbackWrapPtr keeps its earlier value.
			callbackWrapPtr = AegisJNI.initIObjectExtWrap(this);
		} catch (Exception ex) {
			log.error(ex.getLocalizedMessage(), ex);
		}
	}
	
	
	public void releaseCallback() {
		// Skips the native release when no wrapper was ever created.
		if (callbackWrapPtr != 0) {
			AegisJNI.releaseIObjectExtWrap(callbackWrapPtr);
		}
	}
	
	
	/**
	 * Ties the release of the native wrapper to garbage collection of this listener.
	 */
	protected void finalize(){
		//Cleanup
		releaseCallback();
	}

	
    //Colleсtion ID
	@Override
	public String GetType() throws HresultNotNullException {
		// OnUpdate compares message types with this same string to recognise updates to the
		// service object itself.
		return "ALARM_BUTTON_SERVICE";
	}
	

	//Командное сообщение
	@Override
	public void OnMessage(long ptr_msg) throws HresultNotNullException {
		AegisMsg msg = new AegisMsg(ptr_msg,false);
		
		// Abonent messages are forwarded whatever their action; the action is only logged.
		if(msg.GetType().equals("GLOBAL_ABONENT") || msg.GetType().equals("ABONENT")){
			log.info("OnMessage MSG FOR: " + msg.GetAction());
			alarmbuttonServlet.updateAbonentState(msg);
		}else if(msg.GetType().equals("GLOBAL_ZONE_STATE") || msg.GetType().equals("")){
			// Only these two actions reach updateZoneState; other zone messages are ignored.
			if(msg.GetAction() == AegisConstants.MSG_CHANGE_LINKS || msg.GetAction() == -14){
				alarmbuttonServlet.updateZoneState(msg);
			}
		}
	}
	

	@Override
	public void OnLoad() throws HresultNotNullException {
	}

	
	//OnCreate для AlarmButton это сигнал к запуску сервиса
	@Override
	public void OnCreate(long ptr_msg) throws HresultNotNullException {
		AegisMsg msg = new AegisMsg(ptr_msg,false);
		// The created object is looked up by the message's type and GUID. It is handed to the
		// servlet before startService, which runs with it set.
		AegisCoreObject abObj = core.GetObject(msg.GetType(), msg.GetGUID());
		alarmbuttonServlet.setAlarmButtonObject(abObj);
		try {
			alarmbuttonServlet.startService();
			// Subscriptions are renewed only when startService returns normally; a
			// ServletException just prints its stack trace.
			initSubscriptions();
		} catch (ServletException e) {
			e.printStackTrace();
		}
	}

	
	//OnDelete для AlarmButton это сигнал к останову сервиса
	@Override
	public void OnDelete(long ptr_msg) throws HresultNotNullException {
		// Unsubscribing first stops further callbacks from arriving while the servlet clears its
		// object and stops.
		endSubscriptions();
		
		alarmbuttonServlet.setAlarmButtonObject(null);
		alarmbuttonServlet.stopService();
	}
	
	//При OnUpdate для ALARM_BUTTON_SERVICE происходит обновление параметров
	//В др. случае для ABONENT просто вывод в лог
	@Override
	public void OnUpdate(long ptr_msg) throws HresultNotNullException {
		AegisMsg msg = new AegisMsg(ptr_msg,false);
		
		// Only updates to the service object reload the servlet's parameters; updates to abonents
		// are just logged.
		if(msg.GetType().equals("ALARM_BUTTON_SERVICE")){
			alarmbuttonServlet.updateParams();
        }else if(msg.GetType().equals("GLOBAL_ABONENT") || msg.GetType().equals("ABONENT")){
        		log.info("UPDATE MSG FOR: " + msg.GetType());
        }
	}
	
	
	@Override
	public void OnUpdateRights(long ptr_msg) throws HresultNotNullException {
	}

	
	//RemoteMessage отрабатываем поступление сигнала тревоги
	@Override
	public void OnRemoteMessage(long ptr_msg) throws HresultNotNullException {
		// Uses the same routing as OnMessage.
		AegisMsg msg = new AegisMsg(ptr_msg,false);
		
		if(msg.GetType().equals("GLOBAL_ABONENT") || msg.GetType().equals("ABONENT")){
			log.info("OnMessage MSG FOR: " + msg.GetAction());
			alarmbuttonServlet.updateAbonentState(msg);
		}else if(msg.GetType().equals("GLOBAL_ZONE_STATE") || msg.GetType().equals("")){
			if(msg.GetAction() == AegisConstants.MSG_CHANGE_LINKS || msg.GetAction() == -14){
				alarmbuttonServlet.updateZoneState(msg);
			}
		}
        
	}
}
