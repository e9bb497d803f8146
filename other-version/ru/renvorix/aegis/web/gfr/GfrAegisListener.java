/*
 * Receives callbacks from the native core and turns them into changes to the servlet's group map
 * and its set of changed group guids. start registers a native wrapper for this listener through
 * initCallback and then subscribes that wrapper to six message types, and releaseCallback frees
 * the wrapper. OnMessage and OnRemoteMessage both end in processingMessage, which holds the
 * servlet's monitor while it edits groups and their linked objects, then calls notifyAll so
 * threads waiting on the servlet see the change. OnUpdate, OnDelete and group-to-mobile link
 * changes go through updateGfr and deleteGfr, which rebuild or drop a group's pairing with its
 * mobile device.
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
import ru.renvorix.aegis.web.util.ConvertTools;
import ru.renvorix.aegis.web.util.GfrLogMessages;

/**
 *
 * Класс принимающий сообщения от Системы Интеграция
 */
public class GfrAegisListener implements CallbackObjectExt {

    private static final Logger log = LoggerFactory.getLogger(GfrAegisListener.class);
    /**
     * Static, so every listener shares one core; start overwrites it, and the core passed to the
     * most recent start is the one all instances use afterwards.
     */
    private static AegisCore core = CoreInstance.getCore();
    /**
     * Zero means no wrapper exists; releaseCallback puts it back to zero, so calling it twice
     * frees the wrapper only once.
     */
    private long callbackWrapPtr = 0; // -- указатель на обёртку
    private GfrServlet gfrServlet;
    private static DateFormat df = new SimpleDateFormat("HH:mm");

    public GfrAegisListener(GfrServlet gfrServlet) {
        this.gfrServlet = gfrServlet;
    }
  
    /**
     * Nothing is registered when the core's native pointer is zero. initCallback has to come first
     * because each Subscribe call passes the wrapper pointer it sets. If one Subscribe fails, the
     * error is logged, the remaining types are skipped and the subscriptions already made stay in
     * place.
     */
    public void start(AegisCore inCore) throws HresultNotNullException {
        core = inCore;
        if (AegisCore.getCPtr(core) != 0) {
            initCallback();
            try {
                core.Subscribe(callbackWrapPtr, "OBJECT");
                core.Subscribe(callbackWrapPtr, "FLAT");
                core.Subscribe(callbackWrapPtr, "MOBILE");
                core.Subscribe(callbackWrapPtr, "GPSDEVICES");
                core.Subscribe(callbackWrapPtr, "ABONENT");
                core.Subscribe(callbackWrapPtr, "GLOBAL_ABONENT");
            } catch (HresultNotNullException exc) {
                log.error(exc.getLocalizedMessage(), exc);
            }
        }
    }

    @Override
    public void initCallback() {
        //Создаем "экземпляр" класса обёртки wrap, чтобы через него получать
        //сообщения от ядра (от этого момента)
        try {
            // If this throws, the pointer keeps its old value (zero on first use) and start still
            // passes that value to Subscribe.
            callbackWrapPtr = AegisJNI.initIObjectExtWrap(this);
        } catch (Exception exc) {
            log.error(exc.getLocalizedMessage(), exc);
        }
    }

    @Override
    public void releaseCallback() {
        //Перед завершением, очень надо бы высвободить "экземпляр" класса-обёртки
        if (callbackWrapPtr != 0) {
            AegisJNI.releaseIObjectExtWrap(callbackWrapPtr);
            callbackWrapPtr = 0;
        }
    }

    @Override
    protected void finalize() {
        //Перестраховка: высвобождаем обёртку при сборке мусора
        releaseCallback();
    }

    /**
     * Возвращает тип объектов, сообщения которых обрабатывает слушатель
     *
     * @return тип объектов
     *
     */
    @Override
    public String GetType() throws HresultNotNullException {
        return "GROUPFR";
    }

    @Override
    public void OnMessage(long ptrMsg) throws HresultNotNullException {
        processingMessage(ptrMsg);
    }

    /**
     * Adds the object to the group's linked objects keyed by its guid, so a repeated call for the
     * same object replaces the earlier entry with a new one. An unknown group or a null map makes
     * it return without change; the object is added even when the changed set turns out to be
     * null.
     */
    private void callGfrFromAegis(String gfrGuid, String linkedObjType, String linkedObjGuid) {
        // если гбр в списке gfrMap,
        // то нужно из этого списка взять гбр и по guid взять ее linkedObject,
        // объект linkedObjects нужно получить и в него добавить новый объект,
        // также нужно добавить гбр в  set somethingChanged. тогда
        // гбр попадет вместе с новым объектом в сообщение для клиентов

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

        GfrSecuredObject securedObject = new GfrSecuredObject(linkedObjType, linkedObjGuid, gfr.getGuid());
        securedObjects.put(linkedObjGuid, securedObject);
        Set<String> somethingChanged = gfrServlet.getSomethingChanged();
        if (somethingChanged == null) {
            return;
        }
        somethingChanged.add(gfrGuid);
    }


    
    /**
     * Dispatches on message type and action while holding the servlet's monitor, which is also
     * what makes the notifyAll calls legal. A message with empty guid and type is treated as a
     * link change; GROUPFR, OBJECT/FLAT, MOBILE and the two abonent types each have their own
     * branch, and any other type is ignored.
     */
    private void processingMessage(long ptrMsg) {
        synchronized (gfrServlet) {
            try {
                AegisMsg msg = new AegisMsg(ptrMsg, false);
                int msgAction = msg.GetAction();
                String msgGuid = msg.GetGUID();
                String msgType = msg.GetType();
                if (msgGuid.isEmpty() && msgType.isEmpty() && msgAction == AegisConstants.MSG_CHANGE_LINKS) {
                    detectLinksChange(msg);
                } else if (msgType.equalsIgnoreCase("GROUPFR")) { // если сообщение от группы
                    // For this action the first int parameter becomes the clients' timeout in
                    // seconds; processing then carries on into the checks below.
                    if (msgAction == -17524) {
                        gfrServlet.setClientsTimeoutSeconds(msg.GetParamInt(0));
                    }

                    // Only groups already in the map are handled, and parameters 2 and 3 (object
                    // guid and type) must both be present, otherwise the message is dropped
                    // without a notify.
                    if (gfrServlet.getGfrMap().containsKey(msgGuid) && msg.IsExist(2) && msg.IsExist(3)) {
                        String objGuid = msg.GetParam(2);
                        String objType = msg.GetParam(3);
                        log.debug("Executing message, action: " + msgAction + ", guid " + objGuid + ", type " + objType);
                        if (msgAction == AegisConstants.MSG_ACTION_GFR_CALL) {
                            log.debug("Trying to create call on mobile");
                            callGfrFromAegis(msgGuid, objType, objGuid);
                        } else if (msgAction == AegisConstants.MSG_ACTION_GFR_ARRIVE_FROM_OPERATOR) { // приехала на адрес
                            // Arrival is recorded only for an object the group already holds; an
                            // unknown object is just logged.
                            if ((gfrServlet.getGfrMap().get(msgGuid)).getLinkedObjects().containsKey(objGuid)) {
                                (gfrServlet.getGfrMap().get(msgGuid)).getLinkedObjects().get(objGuid).setArrived(true);
                                (gfrServlet.getSomethingChanged()).add(msgGuid);
                            } else {
                                log.error(GfrLogMessages.getMsgFromAegisForNonExistingGfrObject(objGuid));
                            }
                        } else if (msgAction == AegisConstants.MSG_ACTION_GFR_CHANGE || msgAction == AegisConstants.MSG_ACTION_GFR_CANCEL_FROM_OPERATOR
                                || msgAction == AegisConstants.MSG_ACTION_GFR_DONE_FROM_OPERATOR || msgAction == AegisConstants.MSG_ACTION_UPDATE) {
                            // UPDATE is kept out of this branch so it reaches the
                            // updateOperatorCommentCanSend branch below. For change, cancel and
                            // done the linked object is removed first; done from the operator adds
                            // no message but still marks the group changed.
                            if (msgAction != AegisConstants.MSG_ACTION_UPDATE && (gfrServlet.getGfrMap().get(msgGuid)).getLinkedObjects().containsKey(objGuid)) {
                                GroupFR gfr = gfrServlet.getGfrMap().get(msgGuid);
                                gfr.getLinkedObjects().remove(objGuid);
                                // The object's name is looked up in the core by type and guid so
                                // the client message can show it.
                                AegisCoreObject obj = core.GetObject(objType, objGuid);
                                String objName = obj.GetName();
                                String msgInfo = msg.GetParam(AegisConstants.MSG_PARAM_INFO);
                                Date date = new Date();

                                if (msgAction == AegisConstants.MSG_ACTION_GFR_CHANGE) { // оператор заменил гбр
                                    (gfrServlet.getGfrMap().get(msgGuid)).addMessage("[" + df.format(date) + "]" + "Оператор заменил ГБР. Вызов отменён (" + objName + ")"
                                            ,clipMessageFromOperator(msgInfo, gfr) ,objGuid);
                                } else if (msgAction == AegisConstants.MSG_ACTION_GFR_CANCEL_FROM_OPERATOR) { // оператор отменил вызов
                                    GroupFR currGfr = gfrServlet.getGfrMap().get(msgGuid);
                                    String operatorMsg = "";
                                    // On cancel, the operator comment is passed on only if the
                                    // group allows it. On replace it is always passed.
                                    if (currGfr.getIsOperatorCommentCanSend()) {
                                        operatorMsg = clipMessageFromOperator(msgInfo, gfr);
                                    }

                                    currGfr.addMessage("[" + df.format(date) + "]" + "Оператор отменил вызов (" + objName + ")"
                                            , operatorMsg, objGuid);
                                }
                                (gfrServlet.getSomethingChanged()).add(msgGuid);
                            } else if (msgAction == AegisConstants.MSG_ACTION_UPDATE) { // обновление группы
                                (gfrServlet.getGfrMap().get(msgGuid)).updateOperatorCommentCanSend();
                            } else {
                                log.error(GfrLogMessages.getMsgFromAegisForNonExistingGfrObject(objGuid));
                            }
                        }
                        // Runs for every GROUPFR message that passed the check above, even when
                        // nothing was changed.
                        try {
                            gfrServlet.notifyAll();
                        } catch (IllegalMonitorStateException e) {
                            e.printStackTrace();
                        }
                    }
                } else if (msgType.equalsIgnoreCase("OBJECT") || msgType.equalsIgnoreCase("FLAT")) {

                    // The object is removed from every group that holds it, each such group gets a
                    // message and is marked changed, and a single notify follows the loop only if
                    // at least one group matched.
                    if (msgAction == AegisConstants.MSG_ACTION_OBJECT_AUTONOM) {
                        AegisCoreObject obj = core.GetObject(msgType, msgGuid);
                        String obj_name = obj.GetName();

                        boolean is_found = false;
                        for (GroupFR g : gfrServlet.getGfrMap().values()) {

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
                            } catch (IllegalMonitorStateException e) {
                                e.printStackTrace();
                            }
                        }
                    } else if (msgAction == AegisConstants.MSG_ACTION_GFR_ARRIVE_FROM_OPERATOR) {

                        // In this branch the message guid is the object and parameter 2 carries
                        // the group guid, the reverse of the GROUPFR branch.
                        String gfr_guid = msg.GetParam(2);
                        if (gfrServlet.getGfrMap().containsKey(gfr_guid)
                                && gfrServlet.getGfrMap().get(gfr_guid).getLinkedObjects().containsKey(msgGuid)) {
                            gfrServlet.getGfrMap().get(gfr_guid).getLinkedObjects().get(msgGuid).setArrived(true);
                            gfrServlet.getSomethingChanged().add(gfr_guid);
                            try {
                                gfrServlet.notifyAll();
                            } catch (IllegalMonitorStateException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                } else if (msgType.equalsIgnoreCase("MOBILE")) {
                    gfrServlet.actionForMobileDeviceMessage(msgAction, msgGuid);
                } else if (msgType.equalsIgnoreCase("ABONENT") || msgType.equalsIgnoreCase("GLOBAL_ABONENT")) {

                    if (msgAction == AegisConstants.MSG_GFR_CHANGE_ACTION) {
                        int paramAction = msg.GetParamInt(0);
                        // Position blocks are 10 parameters wide; a block starting at N holds
                        // latitude at N+1 and longitude at N+2, both in radians.
                        if (paramAction == 1 && msg.IsExist(101)) {  // сообщение о местоположении

                            // Example: with parameters 111 and 121 present and 131 absent, the
                            // loop stops at 131 and steps back to 121, reading 122 and 123. With
                            // 111 absent it steps back to 101 and reads 102 and 103.
                            int startIndex = 111;//достижим только ecли был 101 параметр
                            int locationsParamsCount = 10;
                            boolean isContinueSearchLastLocations = true;
                            while (isContinueSearchLastLocations) { // ищем последний блок координат в сообщении
                                if (msg.IsExist(startIndex )) {
                                    startIndex += locationsParamsCount;
                                } else {
                                    isContinueSearchLastLocations = false;
                                }
                            }
                            startIndex -= locationsParamsCount;
                            double latitudeRad = msg.GetParamDouble(startIndex +1);
                            double longitudeRad = msg.GetParamDouble(startIndex +2);
                            double latDeg = ConvertTools.convertRadiansToDegrees(latitudeRad);
                            double longDeg = ConvertTools.convertRadiansToDegrees(longitudeRad);
                            gfrServlet.updateAbonentLocation(msgType, msgGuid, latDeg, longDeg);
                        }
                    }
                }
            } catch (HresultNotNullException ex) {
                // Only this core exception is caught and logged; any other exception leaves the
                // method, releasing the monitor.
                java.util.logging.Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
            } 
        }
    }


    @Override
    public void OnLoad() throws HresultNotNullException {
    }

    @Override
    public void OnCreate(long ptrMsg) throws HresultNotNullException {
    }

    /**
     * Вызов исключительно для гбр: обновление группы по сообщению от Аегиса
     *
     */
    @Override
    public void OnUpdate(long ptrMsg) throws HresultNotNullException {
        AegisMsg msg = new AegisMsg(ptrMsg, false);
        updateGfr(msg);
    }

    
    /**
     * For a link-change message the group guid is taken from the linking-guid parameter, otherwise
     * from the message guid. A known group whose mobile link changed is removed; otherwise its
     * parameters are refreshed. addMobileDeviceAndGfr is called in every case, so a removed group
     * is re-added and an unknown guid is added for the first time.
     */
    private void updateGfr(AegisMsg gfrMsg) throws HresultNotNullException {
        String gfrGuid = null;
        if (gfrMsg.GetAction() == AegisConstants.MSG_CHANGE_LINKS) { // сообщение связей: guid гбр в параметре 1
            gfrGuid = gfrMsg.GetParam(AegisConstants.MSG_CHANGE_LINKS_LINKING_GUID_ID);
        } else {
            gfrGuid = gfrMsg.GetGUID();
        }

        if (gfrServlet.getGfrMap().containsKey(gfrGuid)) { // это коллекция всех гбр
            GroupFR gfr = gfrServlet.getGfrMap().get(gfrGuid); // взяли нашу ГБР из коллекции по гуиду
            boolean isChangedMobileDeviceLink = gfr.isChangedMobileDeviceLink(); // поменялась ли связь мобильиного устройства с группой
            if (isChangedMobileDeviceLink) { // если связь поменялась, то группу нужно пересоздать
                gfrServlet.removeMobileDeviceAndGfr(gfrGuid);
            } else {
                gfr.updateGfr(); // обновили параметры группы
            }
        }
        gfrServlet.addMobileDeviceAndGfr(gfrGuid); // связываем мобильное устройство с гбр
    }

    /**
     * Вызов исключительно для гбр. Работает так: когда удаляем группу,
     * то запускается это сообщение
     */
    @Override
    public void OnDelete(long ptrMsg) throws HresultNotNullException {
        AegisMsg msg = new AegisMsg(ptrMsg, false);
        deleteGfr(msg);
    }

    /**
     * Removes the group and its mobile device pairing by the message guid.
     */
    private void deleteGfr(AegisMsg msg) throws HresultNotNullException {
        String gfrGuid = msg.GetGUID();
        gfrServlet.removeMobileDeviceAndGfr(gfrGuid);
    }

    @Override
    public void OnUpdateRights(long ptrMsg) throws HresultNotNullException {
    }

    @Override
    public void OnRemoteMessage(long ptrMsg) throws HresultNotNullException {
        // GROUPFR update and delete are applied first, and the same message is then passed to
        // processingMessage, so an update carrying parameters 2 and 3 also reaches its UPDATE
        // branch.
        AegisMsg msg = new AegisMsg(ptrMsg, false);

        String msgType = msg.GetType();
        int msgAction = msg.GetAction();
        if (msgType.equals("GROUPFR") && msgAction == AegisConstants.MSG_ACTION_UPDATE) { // если изменили гбр
            updateGfr(msg);
        } else if (msgType.equals("GROUPFR") && msgAction == AegisConstants.MSG_ACTION_DELETE) { // если удалили гбр
            deleteGfr(msg);
        }

        processingMessage(ptrMsg);
    }

    /**
     * Функция-обработчик сообщения связей Аегиса
     *
     * @param msg
     *      msg.GetAction()=-13
     * 	msg.GetParam(0)=”[TYPE LINKING]”,
     * 	msg.GetParam(1)=”[GUID LINKING]”,
     * 	msg.GetParam(2)=”[TYPE LINKED]”,
     * 	msg.GetParam(3)=”[GUID LINKED]”
     */
    private void detectLinksChange(AegisMsg msg) throws HresultNotNullException {
        // Only a link from a GROUPFR object to a MOBILE object triggers a group update; other link
        // changes are ignored.
        String linkingType = msg.GetParam(AegisConstants.MSG_CHANGE_LINKS_LINKING_TYPE_ID);
        String linkedType = msg.GetParam(AegisConstants.MSG_CHANGE_LINKS_LINKED_TYPE_ID);
        boolean isGfrLinkingType = linkingType.equals("GROUPFR");
        boolean isMobileLinkedType = linkedType.equals("MOBILE");
        if (isGfrLinkingType && isMobileLinkedType) {
            updateGfr(msg);
        }
    }

    /**
     * Drops the group's own prefix from an operator comment. Example: for number 5 and name Alpha,
     * "[5] Alpha: on the way" becomes "on the way"; a text without that exact prefix is returned
     * as is.
     */
    private String clipMessageFromOperator(String msg, GroupFR groupFR) {
        String excessStr = "[" + groupFR.getNumber() + "] " + groupFR.name + ": ";
        if (msg.startsWith(excessStr)) {
            return msg.substring(excessStr.length());
        }
        return msg;
    }
}
