/*
 * Core callback that keeps GfrServlet's in-memory state in step with core messages; that state is
 * the map of GroupFR by guid plus the set of changed guids. start must run first: it creates the
 * native wrapper and subscribes it to four message types. OnMessage and OnRemoteMessage funnel
 * into processingMessage. That method holds the servlet's monitor while it marks arrivals, removes
 * linked objects, adds operator messages and records changed guids. It then wakes waiting threads
 * with notifyAll. Update, delete and GROUPFR-to-MOBILE link-change messages add or remove a GFR
 * together with its mobile device through the servlet.
 */
package ru.renvorix.aegis.web.gfr;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;
import java.util.logging.Level;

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
import ru.renvorix.aegis.web.util.GfrLogMessages;

public class GfrAegisListener implements CallbackObjectExt {
	
	private static final Logger log = LoggerFactory.getLogger(GfrAegisListener.class);
	/**
	 * Static and shared by all instances; each start call replaces it with the core it is given.
	 */
	private static AegisCore core = CoreInstance.getCore();
	
	/**
	 * Zero means no native wrapper exists; initCallback sets it and releaseCallback skips the
	 * release while it is zero.
	 */
	private long callbackWrapPtr = 0;
	private GfrServlet gfrServlet;
	
	/**
	 * Hours and minutes only, for example "14:05", used as the time prefix of change and cancel
	 * messages.
	 */
	private static DateFormat df = new SimpleDateFormat("HH:mm");
	
	public GfrAegisListener(GfrServlet gfrServlet) {
		this.gfrServlet = gfrServlet;
	}
	
	/**
	 * Does nothing when the core's native pointer is 0. The wrapper is created before subscribing
	 * because every Subscribe call passes callbackWrapPtr. All four calls share one try, so a
	 * failure logs and skips the remaining subscriptions instead of throwing.
	 */
	public void start(AegisCore inCore) throws HresultNotNullException {
		core = inCore;
		if (AegisCore.getCPtr(core) != 0) {
			this.initCallback();
			try {
			core.Subscribe(callbackWrapPtr, "OBJECT");
			core.Subscribe(callbackWrapPtr, "FLAT");
			core.Subscribe(callbackWrapPtr, "MOBILE");
			core.Subscribe(callbackWrapPtr, "GPSDEVICES");
			} catch(HresultNotNullException exc) {
				log.error(exc.getLocalizedMessage(), exc);
			}
		}
	}
	
	@Override
	public void initCallback() {
		try {
			// If creating the wrapper throws, the error is logged and callbackWrapPtr keeps its
			// previous value, which is 0 on the first call.
			callbackWrapPtr = AegisJNI.initIObjectExtWrap(this);
		}
		catch (Exception exc) {
			log.error(exc.getLocalizedMessage(), exc);
		}
	}
	
	@Override
	public void releaseCallback() {
		if (callbackWrapPtr != 0)
			AegisJNI.releaseIObjectExtWrap(callbackWrapPtr);
	}
	
	@Override
	protected void finalize() {
		// Releases the native wrapper when the garbage collector finalizes this listener.
		releaseCallback();
	}
	
	@Override
	public String GetType() throws HresultNotNullException {
		return "GROUPFR";
	}
	
	/**
	 * Records the object as linked to the GFR under its guid, replacing any earlier entry for that
	 * guid, and marks the GFR changed. It returns quietly at the first null map, GFR, link map or
	 * changed set. Waking waiters is left to the caller.
	 */
	private void callGfrFromAegis(String gfrGuid, String linkedObjType, String linkedObjGuid) {
		Map<String, GroupFR> gfrs = gfrServlet.getGfrMap();
		if (gfrs == null) {
			return;
		}
		
		GroupFR gfr = gfrs.get(gfrGuid);
		if (gfr == null) {
			return;
		}
		
		LinkedHashMap<String, GfrSecuredObject> securedObjects = gfr.getLinkedObjects();
		if (securedObjects == null) {
			return;
		}
		
		GfrSecuredObject securedObject = new GfrSecuredObject(linkedObjType, linkedObjGuid);
		securedObjects.put(linkedObjGuid, securedObject);
		
		Set<String> somethingChanged = gfrServlet.getSomethingChanged();
		if (somethingChanged == null) {
			return;
		}
		
		somethingChanged.add(gfrGuid);
	}

	@Override
	public void OnMessage(long ptrMsg) throws HresultNotNullException {
	    processingMessage(ptrMsg);
	}
        
    private void processingMessage(long ptrMsg) {
        
    // The whole message is handled while holding the servlet's monitor; the notifyAll calls below
    // require that monitor, or they would throw IllegalMonitorStateException.
    synchronized(gfrServlet) {
        
        try {
            AegisMsg msg = new AegisMsg(ptrMsg, false);
            int msgAction = msg.GetAction();
            String msgGuid = msg.GetGUID(); 
            String msgType = msg.GetType();

            
		// A link-change message is recognized by its empty guid and type together with the
		// MSG_CHANGE_LINKS action.
		if( msgGuid.isEmpty() && msgType.isEmpty() && msgAction == AegisConstants.MSG_CHANGE_LINKS)
		{
		    //сообщение об изменении связей объектов
		    detectLinksChange(msg);
		}
		else
		{
		    // Обработка мобилки и гфр
                    
                    //процесс обработки событий гфр, регистрация вызова с мобилки, работа с гфр с разделением на объекты
		    if (msgType.equalsIgnoreCase("GROUPFR")) 
		    {

	                // This action carries the client timeout in seconds as integer parameter 0; it
	                // is applied before the GFR lookup, so it takes effect even for a guid not in
	                // the map.
	                if(msgAction == -17524){
                            gfrServlet.setClientsTimeoutSeconds(msg.GetParamInt(0));
                        }
						
	                if (gfrServlet.getGfrMap().containsKey(msgGuid)){

    		            // Messages lacking parameter 2 or 3 are ignored entirely, including the
    		            // notifyAll below.
    		            if (msg.IsExist(2)&&msg.IsExist(3)) { //гуид объекта в параметре 2, тип в параметре 3
    		                    
    						String objGuid = msg.GetParam(2);
    						String objType = msg.GetParam(3);
                            log.debug("Executing message, action: " + msgAction + ", guid " + objGuid + ", type " + objType );
                            if(msgAction == AegisConstants.MSG_ACTION_GFR_CALL){ //вызов выслан на мобилки
								log.debug("Trying to create call on mobile");
	    	                    callGfrFromAegis(msgGuid, objType, objGuid);
	                        }
    					
		                    // Обращение с объектом
                            else if(msgAction == AegisConstants.MSG_ACTION_GFR_ARRIVE_FROM_OPERATOR)
		                    {
		                        // Only an object linked to the GFR is marked; others are logged.
		                        if (gfrServlet.getGfrMap().get(msgGuid).getLinkedObjects().containsKey(objGuid)) {
		                            gfrServlet.getGfrMap().get(msgGuid).getLinkedObjects().get(objGuid).setArrived(true);
		                            gfrServlet.getSomethingChanged().add(msgGuid);
		                        } else {
		                            log.error(GfrLogMessages.getMsgFromAegisForNonExistingGfrObject(objGuid));
		                        }
	                        }
                            else if(msgAction == AegisConstants.MSG_ACTION_GFR_CHANGE
                                    || msgAction == AegisConstants.MSG_ACTION_GFR_CANCEL_FROM_OPERATOR
                                    || msgAction == AegisConstants.MSG_ACTION_GFR_DONE_FROM_OPERATOR){
	                                
	                                // Change, cancel and done all remove the object from the GFR
	                                // and mark it changed; only change and cancel add a message.
	                                // Example: a cancel at 14:05 adds "[14:05]Оператор отменил
	                                // вызов (name)" with no space after the bracket.
	                                if(gfrServlet.getGfrMap().get(msgGuid).getLinkedObjects().containsKey(objGuid))
	                                {
	                                    gfrServlet.getGfrMap().get(msgGuid).getLinkedObjects().remove(objGuid); //удалить из списка привязанных объектов
	                                    // The name is fetched after the removal; if GetObject
	                                    // throws, control jumps to the outer catch, so the object
	                                    // stays removed but gets no message or change mark.
	                                    String objName = core.GetObject(objType, objGuid).GetName(); //имя самого объекта
	                                    String msgInfo = msg.GetParam(AegisConstants.MSG_PARAM_INFO);
	                                    Date date = new Date();
	                                    if(msgAction == AegisConstants.MSG_ACTION_GFR_CHANGE)
	                                    {	
	                                        gfrServlet.getGfrMap().get(msgGuid).addMessage("[" + df.format(date) + "]" +
	                                            "Оператор заменил ГБР. Вызов отменён (" + objName + ")",
	                                            msgInfo, objGuid);
	                                    }
	                                    else if(msgAction == AegisConstants.MSG_ACTION_GFR_CANCEL_FROM_OPERATOR)
	                                    {
	                                        gfrServlet.getGfrMap().get(msgGuid).addMessage("[" + df.format(date) + "]" +
	                                            "Оператор отменил вызов (" + objName + ")",
	                                            msgInfo, objGuid);
	                                    }
	                                    gfrServlet.getSomethingChanged().add(msgGuid); //отмечаем изменение для группы фр 
									}
									else
									{
										log.error(GfrLogMessages.getMsgFromAegisForNonExistingGfrObject(objGuid));
									}
	                            }

                            try {
                                // Runs for every GROUPFR message that carries parameters 2 and 3
                                // for a known GFR, even when nothing was changed.
                                gfrServlet.notifyAll(); //будим потоки, ожидающие изменений
                            }
                            catch (java.lang.IllegalMonitorStateException e) {
                                e.printStackTrace();
                            }

							
                        }
	                        
	                }
	                
		    }
					// обработка мобилки и объекта вместе
                    else if (msgType.equalsIgnoreCase("OBJECT") ||
	                        msgType.equalsIgnoreCase("FLAT")) { 
	                		           
	                	// An object going to autonomous guarding is removed from every GFR that
	                	// links it. Each such GFR gets a message without a time prefix and a
	                	// change mark, and waiters are woken only if at least one GFR matched.
	                	if (msgAction == AegisConstants.MSG_ACTION_OBJECT_AUTONOM)
	                	{
	                        AegisCoreObject obj = core.GetObject(msgType, msgGuid); // получение самого объекта по типу и гуиду
	                        String obj_name = obj.GetName();//вытащить его имя 
	                	    
		                    boolean is_found = false;
		                    for ( GroupFR g : gfrServlet.getGfrMap().values() ) { 
		                    	if (g.getLinkedObjects().containsKey(msgGuid)) {
		                    		g.getLinkedObjects().remove(msgGuid);
		                    		g.addMessage("Автономная охрана (" + obj_name + ")", "", msgGuid);
		                    		gfrServlet.getSomethingChanged().add(g.getGuid());
		                    		is_found = true;
		                    	}
		                    }

		                    if (is_found) {
            	                try {
        		                    	gfrServlet.notifyAll();
            	                } catch (java.lang.IllegalMonitorStateException e) {
            	                	e.printStackTrace();
            	                }
		                    }
	                      }
                              else if (msgAction == AegisConstants.MSG_ACTION_GFR_ARRIVE_FROM_OPERATOR){
	                          // Here the GFR guid is in parameter 2 and the object guid is the
	                          // message guid, the reverse of the GROUPFR branch, where parameter 2
	                          // holds the object guid.
	                          String gfr_guid = msg.GetParam(2);
           	        	// Only a GFR that has the object linked is marked.
           	        	if (gfrServlet.getGfrMap().containsKey(gfr_guid)
           	        			&& gfrServlet.getGfrMap().get(gfr_guid).getLinkedObjects().containsKey(msgGuid)) {
           	        		gfrServlet.getGfrMap().get(gfr_guid).getLinkedObjects().get(msgGuid).setArrived(true);
    	                    gfrServlet.getSomethingChanged().add(gfr_guid);

    	                    try {
    	                    	gfrServlet.notifyAll();
    	                    } catch(java.lang.IllegalMonitorStateException e) {
    	                    	e.printStackTrace();
    	                    }
                        }
	                    }
                    }
		    else if (msgType.equalsIgnoreCase("MOBILE")) { 
		    	gfrServlet.actionForMobileDeviceMessage(msgAction, msgGuid);
		    }
		}
        
        } catch (HresultNotNullException ex) {
            // Only HresultNotNullException is caught and logged at SEVERE through
            // java.util.logging; runtime exceptions leave the method after the monitor is
            // released.
            java.util.logging.Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
        }
        
    }
    }

	/**
	 * Removes the GFR named by the message guid and its mobile device; unlike processingMessage
	 * this path does not take the servlet's monitor.
	 */
	@Override
	public void OnDelete(long ptrMsg) throws HresultNotNullException {
		AegisMsg msg = new AegisMsg(ptrMsg, false);
		deleteGfr(msg);
	}
	
	private void deleteGfr(AegisMsg msg) throws HresultNotNullException {
		String gfrGuid = msg.GetGUID();
		gfrServlet.removeMobileDeviceAndGfr(gfrGuid);
	}

	@Override
	public void OnUpdate(long ptrMsg) throws HresultNotNullException {
		AegisMsg msg = new AegisMsg(ptrMsg, false);
		updateGfr(msg);
	}
   
        /**
         * For link changes the GFR guid comes from the linking-guid parameter, otherwise from the
         * message guid. A known GFR whose mobile device link changed is removed first.
         * addMobileDeviceAndGfr is then called in every case, including guids not yet in the map.
         */
        private void updateGfr(AegisMsg gfrMsg) throws HresultNotNullException{
           String gfrGuid = null;
           if (gfrMsg.GetAction() == AegisConstants.MSG_CHANGE_LINKS) {
               gfrGuid = gfrMsg.GetParam(AegisConstants.MSG_CHANGE_LINKS_LINKING_GUID_ID);
           }
           else {
                gfrGuid = gfrMsg.GetGUID();            
           }
            
           
           if (gfrServlet.getGfrMap().containsKey(gfrGuid)) {
               GroupFR gfr = gfrServlet.getGfrMap().get(gfrGuid);
               if (gfr.isChangedMobileDeviceLink()) {
                   gfrServlet.removeMobileDeviceAndGfr(gfrGuid);
               }
           }
           gfrServlet.addMobileDeviceAndGfr(gfrGuid);
        }
	
	@Override
	public void OnCreate(long ptrMsg) throws HresultNotNullException {
		// Не используется
	}

	@Override
	public void OnLoad() throws HresultNotNullException {
		// Не используется
	}

	/**
	 * GROUPFR update and delete are applied first, and then processingMessage always runs as well,
	 * so a remote GROUPFR message can take both paths.
	 */
	@Override
	public void OnRemoteMessage(long ptrMsg) throws HresultNotNullException {

            //обработка удаления и изменения гфр
            AegisMsg msg = new AegisMsg(ptrMsg, false);
		String msgType = msg.GetType();
            int msgAction = msg.GetAction();
		
		if (msgType.equals("GROUPFR")) {
			if (msgAction == AegisConstants.MSG_ACTION_UPDATE) {
                //получить обновленную группу фр
				updateGfr(msg);
			} else if (msgAction == AegisConstants.MSG_ACTION_DELETE) {
                //удалить гфр
				deleteGfr(msg);
			}
		}
		// Приходящие сообщения OBJECT обрабатываются точно так же, как
		// любые другие
		
		processingMessage(ptrMsg);
	}

	@Override
	public void OnUpdateRights(long ptrMsg) throws HresultNotNullException {
		// Пока не используется
	}

    /**
     * Only a link change from a GROUPFR to a MOBILE object triggers updateGfr; any other pairing
     * is ignored.
     */
    private void detectLinksChange(AegisMsg msg) throws HresultNotNullException {
        String linkingType = msg.GetParam(AegisConstants.MSG_CHANGE_LINKS_LINKING_TYPE_ID);
        String linkedType = msg.GetParam(AegisConstants.MSG_CHANGE_LINKS_LINKED_TYPE_ID);
        boolean isGfrLinkingType = linkingType.equals("GROUPFR");
        boolean isMobileLinkedType = linkedType.equals("MOBILE");
        if (isGfrLinkingType && isMobileLinkedType) {
            updateGfr(msg);
        }
    }
    
    
    
}
