package ru.renvorix.aegis.JNICoreWrap;

import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Экземпляр обьекта ядра Аегиса.
 */
public class AegisCore {

    /**
     * Handle from initCore. 0 means released. release() resets it so that a later call never frees
     * the same core twice.
     */
    private long wrapCPtr = 0;

    /**
     * Конструктор обьекта, возвращает обьект который готов для работы с ядром.
     */
    public AegisCore() {
        // Allocates a native core. Unless release() is called, it is freed only when finalize
        // runs, and the garbage collector may delay that indefinitely.
        wrapCPtr = AegisJNI.initCore();
    }

    /**
     * Static so that a null wrapper gives 0 instead of a NullPointerException when a handle is
     * passed on to native code.
     */
    public static long getCPtr(AegisCore obj) {
        return (obj == null) ? 0 : obj.wrapCPtr;
    }

    /**
     * An exception from super.finalize is logged and does not prevent release().
     */
    @Override
    protected void finalize() {
        try {
            super.finalize();
        } catch (Throwable ex) {
            Logger.getLogger(AegisCore.class.getName()).log(Level.SEVERE, null, ex);
        }
        release();
    }

    /**
     * Idempotent: zeroing after releaseCore turns a second call, such as finalize after an
     * explicit release, into a no-op.
     */
    protected void release() {
        if (wrapCPtr != 0) {
            AegisJNI.releaseCore(wrapCPtr);
            wrapCPtr = 0;
        }
    }

    /**
     * Возвращает версию ядра.
     *
     * @return версия ядра.
     * @throws ru.renvorix.aegis.JNICoreWrap.HresultNotNullException
     */
    public long GetRevision() throws HresultNotNullException {
        // Like every method here, this passes wrapCPtr on unchecked; after release() the value is
        // 0.
        return AegisJNI.ICore_GetRevision(wrapCPtr);
    }

    /**
     * Задаёт корневое соединение с ядром системы.
     * @throws ru.renvorix.aegis.JNICoreWrap.HresultNotNullException
     */
    public void SetRootLink(String sGUID, String sCompName) throws HresultNotNullException {
        AegisJNI.ICore_SetRootLink(wrapCPtr, sGUID, sCompName);
    }

    /**
     * Возвращает список соединений с ядром системы (Core Client).
     * @throws ru.renvorix.aegis.JNICoreWrap.HresultNotNullException
     */
    public AegisStringCollection GetRootLinks(String sGUID) throws HresultNotNullException {
        return AegisJNI.ICore_GetRootLinks(wrapCPtr, sGUID);
    }

    /**
     * Позволяет создать системный объект.
     * @throws ru.renvorix.aegis.JNICoreWrap.HresultNotNullException
     */
    public AegisCoreObject CreateSystemObject(String sType, String sName) throws HresultNotNullException {
        // The returned wrapper frees its native object in Release() or finalize.
        return AegisJNI.ICore_CreateSystemObject(wrapCPtr, sType, sName);
    }

    public AegisCoreObject GetObject(String sType, String sGUID) throws HresultNotNullException {
        return AegisJNI.ICore_GetObject(wrapCPtr, sType, sGUID);
    }

    public AegisObjectsCollection GetObjectsByType(String sType) throws HresultNotNullException {
        return AegisJNI.ICore_GetObjectsByType(wrapCPtr, sType);
    }

    public AegisObjectsCollection GetObjectsByPrototype(String sPrototype) throws HresultNotNullException {
        return AegisJNI.ICore_GetObjectsByPrototype(wrapCPtr, sPrototype);
    }

    public AegisObjectsCollection FindObjectsByParamString(String sType, String sParamName, String sParam)
            throws HresultNotNullException {
        return AegisJNI.ICore_FindObjectsByParamString(wrapCPtr, sType, sParamName, sParam);
    }

    public AegisParamsCollection GetMessagesByType(String sType) throws HresultNotNullException {
        return AegisJNI.ICore_GetMessagesByType(wrapCPtr, sType);
    }

    /**
     * Позволяет получить список доступных типов объектов.
     * @throws ru.renvorix.aegis.JNICoreWrap.HresultNotNullException
     */
    public AegisStringCollection GetTypes() throws HresultNotNullException {
        return AegisJNI.ICore_GetTypes(wrapCPtr);
    }

    public AegisStringCollection GetTypesByPrototype(String sPrototype) throws HresultNotNullException {
        return AegisJNI.ICore_GetTypesByPrototype(wrapCPtr, sPrototype);
    }

    public AegisStringCollection GetPrototypes() throws HresultNotNullException {
        return AegisJNI.ICore_GetPrototypes(wrapCPtr);
    }

    /**
     * Возвращает обьект типа AegisMsg
     * @return сообщение
     * @throws ru.renvorix.aegis.JNICoreWrap.HresultNotNullException
     */
    public AegisMsg CreateMsg() throws HresultNotNullException {
        return AegisJNI.ICore_CreateMsg(wrapCPtr);
    }

    /**
     * Переслать сообщение всем подписанным обьектам на получение сообщения
     * @param msg сообщение
     * @throws ru.renvorix.aegis.JNICoreWrap.HresultNotNullException
     */
    public void SendMsg(AegisMsg msg) throws HresultNotNullException {
        // msg must not be null; msg.getCPtr() throws before the native call is made.
        AegisJNI.ICore_SendMsg(wrapCPtr, msg.getCPtr());
    }

    /**
     * callbackObj is a raw native pointer and is passed on without a wrapper.
     */
    public void Subscribe(long callbackObj, String type) throws HresultNotNullException {
        AegisJNI.ICore_Subscribe(wrapCPtr, callbackObj, type);
    }

    /**
     * Подписка на сообщения с указанным действием, любого типа.
     */
    public void SubscribeByAction(long callbackObj, int action) throws HresultNotNullException {
        AegisJNI.ICore_SubscribeByAction(wrapCPtr, callbackObj, action);
    }

    public void UnSubscribe(long callbackObj, String type) throws HresultNotNullException {
        AegisJNI.ICore_UnSubscribe(wrapCPtr, callbackObj, type);
    }

    public void UnSubscribeByAction(long callbackObj, int action) throws HresultNotNullException {
        AegisJNI.ICore_UnSubscribeByAction(wrapCPtr, callbackObj, action);
    }

    /**
     * Позволяет установить связь между двумя обьектами
     * @param sLinkingType тип связываемого обьекта
     * @param sLinkingGUID guid связываемого обьекта
     * @param sLinkedType тип обьекта с которым устанавливается связь
     * @param sLinkedGUID guid обьекта с которым устанавливается связь
     * @param sData данные связи
     * @throws ru.renvorix.aegis.JNICoreWrap.HresultNotNullException
     */
    public void SetLink(String sLinkingType, String sLinkingGUID, String sLinkedType, String sLinkedGUID, String sData) throws HresultNotNullException {
        // Argument order is linking first, then linked, matching the MSG_CHANGE_LINKS_* indices.
        AegisJNI.ICore_SetLink(wrapCPtr, sLinkingType, sLinkingGUID, sLinkedType, sLinkedGUID, sData);
    }

    /**
     * Получить итератор на коллекцию обьектов по указанной связи
     * @param sLinkingType тип обьекта
     * @param sLinkingGUID guid обьекта, на которую ищется связь
     * @return коллекция
     * @throws ru.renvorix.aegis.JNICoreWrap.HresultNotNullException
     */
    public AegisObjectsCollection getLinksByType(String sLinkingType, String sLinkingGUID) throws HresultNotNullException {
        return AegisJNI.ICore_GetLinksByType(wrapCPtr, sLinkingType, sLinkingGUID);
    }

    /**
     * Получить имя по типу обьекта
     * @param type тип обьекта
     * @return имя
     * @throws ru.renvorix.aegis.JNICoreWrap.HresultNotNullException
     */
    public String GetNameByType(String type) throws HresultNotNullException {
        return AegisJNI.ICore_GetNameByType(wrapCPtr, type);
    }

    /**
     * Получить человекочитаемое сообщение по коду.
     * @param type тип события
     * @param action код
     * @return описание
     * @throws ru.renvorix.aegis.JNICoreWrap.HresultNotNullException
     */
    public String GetMsgDescription(String type, int action) throws HresultNotNullException {
        return AegisJNI.ICore_GetMsgDescription(wrapCPtr, type, action);
    }

    /**
     * Удалить связь между объектами
     * @param sLinkingType тип объекта из которого удаляется связь
     * @param sLinkingGUID GUID объекта из которого удаляется связь
     * @param sLinkedType тип объекта в который идет связь
     * @param sLinkedGUID GUID объекта в который идет связь
     * @throws ru.renvorix.aegis.JNICoreWrap.HresultNotNullException
     */
    public void DeleteLink(String sLinkingType, String sLinkingGUID, String sLinkedType, String sLinkedGUID) throws HresultNotNullException {
        AegisJNI.ICore_DeleteLink(wrapCPtr, sLinkingType, sLinkingGUID , sLinkedType, sLinkedGUID);
    }

    /**
     * Получить дополнительные данные связи
     * @param sLinkingType тип объекта из которого идет связь
     * @param sLinkingGUID GUID объекта из которого идет связь
     * @param sLinkedType тип объекта в который идет связь
     * @param sLinkedGUID GUID объекта в который идет связь
     * @return данные
     * @throws ru.renvorix.aegis.JNICoreWrap.HresultNotNullException
     */
    public String GetLinkData(String sLinkingType, String sLinkingGUID, String sLinkedType, String sLinkedGUID) throws HresultNotNullException {
        return AegisJNI.ICore_GetLinkData(wrapCPtr, sLinkingType, sLinkingGUID , sLinkedType, sLinkedGUID);
    }

    /**
     * Получить коллекцию объектов, которые по связи ссылаются на объект
     * @param sLinkedType тип объекта на который ссылаются
     * @param sLinkedGUID GUID объекта на который ссылаются
     * @return коллекция
     * @throws ru.renvorix.aegis.JNICoreWrap.HresultNotNullException
     */
    public AegisObjectsCollection GetLinking(String sLinkedType, String sLinkedGUID) throws HresultNotNullException {
        return AegisJNI.ICore_GetLinking(wrapCPtr, sLinkedType, sLinkedGUID);
    }

    /**
     * Получить состояние события
     * @param eventGUID GUID события
     * @return состояние события
     * @throws ru.renvorix.aegis.JNICoreWrap.HresultNotNullException
     */
    public PairWrapStringInt GetEventStatus(String eventGUID) throws HresultNotNullException {
        return AegisJNI.ICore_GetEventStatus(wrapCPtr, eventGUID);
    }

    /**
     * Установить состояние события
     * @param sEventGUID GUID события
     * @param iStatus состояние
     * @param sUserGUID GUID пользователя
     * @throws ru.renvorix.aegis.JNICoreWrap.HresultNotNullException
     */
    public void SetEventStatus(String sEventGUID, int iStatus, String sUserGUID) throws HresultNotNullException {
        AegisJNI.ICore_SetEventStatus(wrapCPtr, sEventGUID, iStatus, sUserGUID);
    }

    /**
     * Сделать запрос к БД, без гарантии безопасности
     * @param query запрос
     * @return результат
     * @throws ru.renvorix.aegis.JNICoreWrap.HresultNotNullException
     */
    public AegisDBRecordSet Unsafe_SQLQuery(String query) throws HresultNotNullException {
        // The query string reaches the core verbatim; no escaping or parameter binding happens
        // here.
        return AegisJNI.ICore_Unsafe_SQLQuery(wrapCPtr, query);
    }

    public int GetMsgParamInt(String type, int action, String string) throws HresultNotNullException {
        return AegisJNI.ICore_GetMsgParamInt(wrapCPtr, type, action, string);
    }

    /**
     * ucState is a char, the same type as AegisConstants.STATE_NO_ALARM (255).
     */
    public String GetStateImage(String sType, int iStateGroup, char ucState) throws HresultNotNullException {
        return AegisJNI.ICore_GetStateImage(wrapCPtr, sType, iStateGroup, ucState);
    }

    public void SetLinkData(String sLinkingType, String sLinkingGUID, String sLinkedType, String sLinkedGUID, String sData) throws HresultNotNullException {
        AegisJNI.ICore_SetLinkData(wrapCPtr, sLinkingType, sLinkingGUID, sLinkedType, sLinkedGUID, sData);
    }

    public String GetCurrentPerson() throws HresultNotNullException {
        return AegisJNI.ICore_GetCurrentPerson(wrapCPtr);
    }

    public String GetStateDescription(String sType, int iStateGroup, char ucState) throws HresultNotNullException {
        return AegisJNI.ICore_GetStateDescription(wrapCPtr, sType, iStateGroup, ucState);
    }

    /**
     * Получить группы состояний для типа объекта
     * @throws ru.renvorix.aegis.JNICoreWrap.HresultNotNullException
     */
    public AegisStatesGroups GetStatesGroups(String sType) throws HresultNotNullException {
        return AegisJNI.ICore_GetStatesGroups(wrapCPtr, sType);
    }

    public AegisStates GetObjectStates(String sType, String sGUID) throws HresultNotNullException {
        return AegisJNI.ICore_GetObjectStates(wrapCPtr, sType, sGUID);
    }

    /**
     * Установить состояние для объекта
     * @param sType тип объекта
     * @param sGUID GUID объекта
     * @param pStates указатель на состояния
     * @throws ru.renvorix.aegis.JNICoreWrap.HresultNotNullException
     */
    public void SetObjectStates(String sType, String sGUID, long pStates) throws HresultNotNullException {
        // pStates is a raw native pointer, unlike AegisCoreObject.SetStates, which takes an
        // AegisStates wrapper.
        AegisJNI.ICore_SetObjectStates(wrapCPtr, sType, sGUID, pStates);
    }

    /**
     * Получить значение по позиции.
     * @throws ru.renvorix.aegis.JNICoreWrap.HresultNotNullException
     */
    public int GetValueByPosition(int position) throws HresultNotNullException {
        return AegisJNI.ICore_GetValueByPosition(wrapCPtr, position);
    }

    /**
     * Получение количества позиций.
     * @throws ru.renvorix.aegis.JNICoreWrap.HresultNotNullException
     */
    public int GetPositionsCount() throws HresultNotNullException {
        return AegisJNI.ICore_GetPositionsCount(wrapCPtr);
    }

    /**
    * Получение имени локального компонента.
    */
    public String getCompName() throws HresultNotNullException {
        return AegisJNI.ICore_GetCompName(wrapCPtr);
    }

    /**
    * Возвращает список объектов для конкретного компонента.
    */

    public AegisObjectsCollection getObjectsByCompName(String type, String compName) throws HresultNotNullException {
        return AegisJNI.ICore_GetObjectsByCompName(wrapCPtr, compName, type);
    }

    /**
    * Завершает добавление типа.
    */
    public void addTypeEnd() throws HresultNotNullException {
        // This is the only method here that does not pass wrapCPtr, so it does not depend on this
        // instance or on whether it was released.
        AegisJNI.addTypeEnd();
    }

}
