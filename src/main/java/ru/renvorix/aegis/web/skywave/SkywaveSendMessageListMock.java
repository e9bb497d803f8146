/*
 * Starts one SkywaveSendMessageListRunnable on a new thread with a fixed guid and a fixed JSON
 * list of message ids, exercising the receipt-posting path without a core message. The guid must
 * already be in the servlet's skywave map, or the runnable's lookup yields null and fails.
 */
package ru.renvorix.aegis.web.skywave;

public class SkywaveSendMessageListMock {
    private static final String SKYWAVE_GUID = "{B4CFDB69-0087-43A4-8CBF-4F6B11A0EC95}";
    private final static String MESSAGES = "[{\"message_id\": 480927229},"
            + "{\"message_id\": 480927227},"
            + "{\"message_id\": 480927229},"
            + "{\"message_id\": 480927230}]";

    SkywaveServlet skywaveServlet;

    public SkywaveSendMessageListMock(SkywaveServlet skywaveServlet) {
        this.skywaveServlet = skywaveServlet;
    }

    public void run() {
        SkywaveSendMessageListRunnable sendMsgListRunnable = new SkywaveSendMessageListRunnable(this.skywaveServlet);
        sendMsgListRunnable.setSkywaveGuid(SKYWAVE_GUID);
        sendMsgListRunnable.setMessages(MESSAGES);
        Thread sengMsgListThread = new Thread(sendMsgListRunnable);
        sengMsgListThread.start();
    }
}
