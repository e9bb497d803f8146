/*
 * Field names, and the = and & separators, used to build the key=value body that
 * SkywaveSendMessageListRunnable posts.
 */
package ru.renvorix.aegis.web.skywave;

public class SkywaveJsonParams {
    public static final String SKYWAVE_PARAM_MESSAGES = "messages";
    public static final String SKYWAVE_ID = "skywave_id";
    public static final String SKYWAVE_PASSWORD = "skywave_password";
    public static final String SKYWAVE_RECEIVED_MESSAGES = "received_messages";

    public static final String EQUALS = "=";
    public static final String AND = "&";
}
