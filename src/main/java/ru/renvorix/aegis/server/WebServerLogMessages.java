/*
 * Builds the Russian log texts for the web server. The start and Tomcat-error messages read the
 * version, interface, port and timeout from a server through its getters. The error message then
 * adds a reconnect notice derived from RECONNECT_TIMEOUT.
 */
package ru.renvorix.aegis.server;

import java.io.File;
import java.io.IOException;

public class WebServerLogMessages {
	
	static String getCompNameError() {
		return "Ошибка при получении данных об имени ПК из АРМ Эгида";
	}
	
	static String getWebserverInfoError() {
		return "Ошибка при получении данных по веб-серверу из АРМ Эгида";
	}
	
	static String getTcpProtocolInfoError() {
		return "Ошибка при получении данных по TCP порту из АРМ Эгида";
	}
	
	static String getStartInfo(AegisWebServer aegisWebserver) {
		StringBuffer strBuf = new StringBuffer();

		strBuf.append("Запуск вебсервера");
		strBuf.append(": \n");
		fillServerParamInfo(aegisWebserver, strBuf);
		
		return strBuf.toString();
	}
	
	static String getPortIsAlreadyUsedMessage(int port) {
		StringBuffer strBuf = new StringBuffer();
		
		strBuf.append("Выбранный порт ");
		strBuf.append(port);
		strBuf.append(" уже используется другим приложением, либо недоступен для подключения.");

		return strBuf.toString();
	}
	
	/**
	 * A null server gives a fixed text; otherwise the text is a header, the server's settings and
	 * the reconnect notice, all in one buffer.
	 */
	static String getStartTomcatIOException(AegisWebServer webServer) {
		if (webServer != null) {
			StringBuffer strBuf = new StringBuffer();
	
			strBuf.append("Ошибка при запуске вебсервера");
			strBuf.append("\n");
			
			fillServerParamInfo(webServer, strBuf);
			return getReconnectInfo(strBuf);	
		}
		
		return "Ошибка при запуске веб-сервера, webServer == null";
	}
	
	/**
	 * Appends to and returns the given buffer; with the default 60000 ms it reports 60 seconds. It
	 * returns null only for a null buffer.
	 */
	private static String getReconnectInfo(StringBuffer strBuf) {
		if (strBuf != null) {
			strBuf.append("Повторная попытка подключения через ");
			strBuf.append(AegisWebServer.RECONNECT_TIMEOUT / 1000);
			strBuf.append(" секунд...");
			
			return strBuf.toString();
		}
		
		return null;
	}
	
	/**
	 * Same notice on its own, starting from an empty buffer.
	 */
	public static String getReconnectInfo() {
		return getReconnectInfo(new StringBuffer());
	}
	
	/**
	 * Appends nothing when either argument is null.
	 */
	private static void fillServerParamInfo(AegisWebServer webServer, StringBuffer strBuf) {
		if ((webServer != null) && (strBuf != null)) {
			strBuf.append("Версия");
			strBuf.append(": ");
			strBuf.append(getBuildVersion());
			strBuf.append(".\n");
			
			strBuf.append("Настройки соединения: cетевой интерфейс ");
			strBuf.append(webServer.getNetworkInterfaceIp());
			strBuf.append(", порт ");
			strBuf.append(webServer.getPort());
			strBuf.append(", таймаут подключения ");
			strBuf.append(webServer.getTimeout());
			strBuf.append(".\n");
		}
	}
	
	/**
	 * Reads the Implementation-Version from the package manifest; when it is absent the result is
	 * null and the text shows "null".
	 */
	private static String getBuildVersion() {
		return WebServerLogMessages.class.getPackage().getImplementationVersion();
	}

	public static String getGetDataFromAegisError() {
		return "Не удалось получить данные для запуска веб-сервера из АРМ Эгида. Проверьте настройки веб-сервера.";
	}

	/**
	 * getCanonicalPath may throw IOException, hence the throws clause. The text gives the expected
	 * DLL location under the resolved working directory next to the raw user.dir property.
	 */
	public static String getDebugJniError() throws IOException {
		// user.dir пишется, чтобы был понятен контекст запуска
		StringBuffer strBuf = new StringBuffer();
		
		strBuf.append("Конфигурационные данные вызова АРМ ГБР");
		strBuf.append(":\n");
		strBuf.append("JniWrap.dll: ");
		strBuf.append(new File( "." ).getCanonicalPath());
		strBuf.append(File.separator);
		strBuf.append("JNIWrap.dll");
		strBuf.append("\n");
		strBuf.append("working directory: ");
		strBuf.append(System.getProperty("user.dir"));

		return strBuf.toString(); 
	}

	public static String getJniWrapAccessError() {
		return "Невозможно получить доступ к JniWrap.dll";
	}


}
