/*
 * Mirrors the core's SKYWAVE objects into the servlet's skywave map through core callbacks. A
 * create builds a Skywave from the gateway, access_id and password parameters, an update rewrites
 * those fields on the stored entry, and a delete removes it. start registers a native callback
 * wrapper and subscribes to IDP600SERIES messages. For a send-response action, each such message
 * starts a new thread that posts the listed message ids back to that gateway; the wrapper is
 * released in finalize.
 */
package ru.renvorix.aegis.web.skywave;

import ru.renvorix.aegis.JNICoreWrap.AegisConstants;
import ru.renvorix.aegis.JNICoreWrap.AegisCore;
import ru.renvorix.aegis.JNICoreWrap.AegisCoreObject;
import ru.renvorix.aegis.JNICoreWrap.AegisJNI;
import ru.renvorix.aegis.JNICoreWrap.AegisMsg;
import ru.renvorix.aegis.JNICoreWrap.CallbackObjectExt;
import ru.renvorix.aegis.JNICoreWrap.HresultNotNullException;

@Deprecated
public class SkywaveAegisListener implements CallbackObjectExt {
    /**
     * Zero means no native wrapper exists, and releaseCallback then does nothing.
     */
    private long callbackWrapPtr = 0;
    private AegisCore core;
    private SkywaveServlet skywaveServlet;


    public SkywaveAegisListener(SkywaveServlet skywaveServlet) {
        this.skywaveServlet = skywaveServlet;
    }

    public void setSkywaveServlet(SkywaveServlet skywaveServlet) {
        this.skywaveServlet = skywaveServlet;
    }

    public void start(AegisCore core) throws HresultNotNullException {
        this.core = core;
        // A zero native pointer means there is no underlying core object, so no wrapper is created
        // and nothing is subscribed.
        if (AegisCore.getCPtr(this.core) != 0) {
            initCallback();
            core.Subscribe(callbackWrapPtr, "IDP600SERIES");
        }
    }

    @Override
    public void initCallback() {
        callbackWrapPtr = AegisJNI.initIObjectExtWrap(this);
    }

    @Override
    public void releaseCallback() {
        if (callbackWrapPtr != 0)
            AegisJNI.releaseIObjectExtWrap(callbackWrapPtr);
    }

    @Override
    protected void finalize() {
        releaseCallback();
    }

    @Override
    public void OnLoad() throws HresultNotNullException {

    }

    @Override
    public void OnCreate(long ptr_msg) throws HresultNotNullException {
        AegisMsg msg = new AegisMsg(ptr_msg, false);
        String skywaveGuid = msg.GetGUID();
        // The object is looked up under the same "SKYWAVE" type that GetType returns.
        AegisCoreObject skywaveCoreObject = core.GetObject("SKYWAVE", skywaveGuid);

        Skywave skywave = new Skywave();
        skywave.setGuid(skywaveGuid);
        skywave.setHost(skywaveCoreObject.GetParamString("gateway"));
        skywave.setLogin(skywaveCoreObject.GetParamString("access_id"));
        skywave.setPassword(skywaveCoreObject.GetParamString("password"));

        // A second create for the same guid replaces the earlier entry.
        skywaveServlet.getSkywaveMap().put(skywaveGuid, skywave);

    }

    @Override
    public void OnDelete(long ptr_msg) throws HresultNotNullException {
        AegisMsg msg = new AegisMsg(ptr_msg, false);
        skywaveServlet.getSkywaveMap().remove(msg.GetGUID());
    }

    @Override
    public void OnUpdate(long ptr_msg) throws HresultNotNullException {
        AegisMsg msg = new AegisMsg(ptr_msg, false);
        String skywaveGuid = msg.GetGUID();
        AegisCoreObject skywaveCoreObject = core.GetObject("SKYWAVE", skywaveGuid);
        // This relies on OnCreate having stored the guid; if it is absent, get returns null and
        // the next line throws a NullPointerException.
        Skywave skywave = (Skywave) skywaveServlet.getSkywaveMap().get(skywaveGuid);
        skywave.setHost(skywaveCoreObject.GetParamString("gateway"));
        skywave.setLogin(skywaveCoreObject.GetParamString("access_id"));
        skywave.setPassword(skywaveCoreObject.GetParamString("password"));
    }

    @Override
    public void OnUpdateRights(long ptr_msg) throws HresultNotNullException {

    }

    @Override
    public void OnRemoteMessage(long ptr_msg) throws HresultNotNullException {

    }

    @Override
    public String GetType() throws HresultNotNullException {
        return "SKYWAVE";
    }

    @Override
    public void OnMessage(long ptr_msg) throws HresultNotNullException {
        AegisMsg msg = new AegisMsg(ptr_msg, false);
        int msgAction = msg.GetAction();
        String msgType = msg.GetType();

		// Parameter 0 carries the skywave guid and parameter 1 the message list string; every
		// matching message gets its own new thread, with no pooling.
		if (msgType.equals("IDP600SERIES") && msgAction == AegisConstants.IDP6000SERIES_MSG_ACTION_SEND_RESPONSE) {
            SkywaveSendMessageListRunnable sendMessagesRunnable = new SkywaveSendMessageListRunnable(skywaveServlet);
            sendMessagesRunnable.setSkywaveGuid(msg.GetParam(0));
            sendMessagesRunnable.setMessages(msg.GetParam(1));
            Thread sendMessagesThread = new Thread(sendMessagesRunnable);
            sendMessagesThread.start();
        }
    }


}
