/*
 * Static helpers that build Russian-language log message strings about mobile devices and GFR
 * units by joining the given values into fixed text; no state is kept, so each method can be
 * called on its own in any order.
 */
package ru.renvorix.aegis.web.util;

import ru.renvorix.aegis.web.gfr.GroupFR;
import ru.renvorix.aegis.web.gfr.Mobile;

public class GfrLogMessages {
	
	/**
	 * The message starts with a newline, so it begins on its own line in the log output.
	 */
	public static String notLinkedMobileDevice(String imei) {
		return "\nПопытка подключения моб.устройства (imei=" + imei
				+ "), не связанное с каким-либо ГБР";
	}

	public static String gfrModuleVersion(String version) {
		return "Загрузка модуля ГБР, версия " + version; 
	}
	public static String gfrIsConnected(String gfrName) {
		return "ГБР " + gfrName + " на связи";
	} 
	
	public static String gfrIsDisconnected(String gfrName) {
		return "ГБР " + gfrName + " отключен";
	}

	/**
	 * Returns null unless both gfr and mobile are non-null; otherwise builds a brace-delimited
	 * description with the fixed type GROUPFR, the gfr guid, a constant action code, and a params
	 * list where key 0 holds aegisMsgState, key 3 the mobile guid and key 4 the literal MOBILE.
	 */
	public static String debugStateMsgSending(int aegisMsgState, GroupFR gfr, Mobile mobile) {
		StringBuffer logmsg = null;
		if (gfr != null && mobile != null) {
			logmsg = new StringBuffer("Сообщение о смене состояния связи с ГБР в АРМ Эгида: {");
			logmsg.append("type=GROUPFR");
			logmsg.append(",guid=" + gfr.getGuid());
			logmsg.append(",action=11111");
			logmsg.append(",params=[0=" + aegisMsgState);
			logmsg.append(",3=" + mobile.getGuid());
			logmsg.append(",4=MOBILE]}");
		}
		return (logmsg != null) ? logmsg.toString() : null;
	}

	public static String getMobileRequestParsingError() {
		return "Ошибка парсинга входящего запроса на сервер";
	}

	public static String getMsgFromAegisForNonExistingGfrObject(String guid) {
		return "Из АРМ Эгида получено сообщение по несуществующему ГБР, guid=" + guid;
	}

	public static String getGfrRequestData(String data) {
		return "Получены данные от ГБР:\n" + data;
	}

	/**
	 * StringBuffer appends a null imei or message as the text "null", so the result is never null.
	 */
	public static String getKeepAliveRequestError(String imei, String message) {
		StringBuffer logmsg = new StringBuffer("Мобильное устройство (imei=");
		logmsg.append(imei);
		logmsg.append(") отправило некорректные данные по обновлению местоположения (keepAliveRequst): ");
		logmsg.append(message);
		return logmsg.toString();
	}

	public static String getGfrRequest(String pathInfo, String gfrName, String requestData) {
		StringBuffer strBuf = new StringBuffer("Получен запрос ");
		strBuf.append(pathInfo);
		strBuf.append(" от ГБР " );
		strBuf.append(gfrName);
		strBuf.append(": ");
		strBuf.append(requestData);
		return 	strBuf.toString();
	}

	public static String getSendingDataToGfr(String gfrName, String answer) {
		StringBuffer strBuf = new StringBuffer("Отправлен ответ ГБР " );
		strBuf.append(gfrName);
		strBuf.append(": ");
		strBuf.append(answer);
		return 	strBuf.toString();
	}

	public static String getClientVersionLegacyMessage(String gfrName) {
		StringBuffer strBuf = new StringBuffer("ГБР ");
		strBuf.append(gfrName);
		strBuf.append(" использует устаревшую версию мобильного приложения.\n");
		strBuf.append("Для стабильной работы версия мобильного приложения должна быть не менее ");
		// The minimum version is a hard-coded literal, not a parameter, so changing the required
		// version means editing this line.
		strBuf.append("1.60059");
		strBuf.append(".");
		return 	strBuf.toString();
	}
}
