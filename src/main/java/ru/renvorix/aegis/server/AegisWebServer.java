/*
 * Starts an embedded Tomcat that serves HTTPS, configured from objects read through the shared
 * core instance. The constructor reads, in order, the computer name, the WEBSERVER_LAUNCHER object
 * for that name, the TCP_PROTOCOL object linked to it, and then the port, timeout and interface
 * address from those objects, falling back to defaults when an object or value is missing. Each
 * step reads fields set by the step before it, so this order must be kept. execute then builds
 * Tomcat, maps four servlets into one root context, and starts and blocks. If the port is busy, it
 * sleeps and tries again.
 */
package ru.renvorix.aegis.server;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.management.ManagementFactory;
import java.lang.management.RuntimeMXBean;
import java.net.BindException;
import java.net.ServerSocket;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.servlet.ServletException;

import org.apache.catalina.Context;
import org.apache.catalina.LifecycleException;
import org.apache.catalina.connector.Connector;
import org.apache.catalina.startup.Tomcat;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import ru.renvorix.aegis.JNICoreWrap.AegisCore;
import ru.renvorix.aegis.JNICoreWrap.AegisCoreObject;
import ru.renvorix.aegis.JNICoreWrap.AegisObjectsCollection;
import ru.renvorix.aegis.JNICoreWrap.HresultNotNullException;
import ru.renvorix.aegis.web.CoreInstance;
import ru.renvorix.aegis.web.MainServlet;
import ru.renvorix.aegis.web.alarmbutton.AlarmButtonServlet;
import ru.renvorix.aegis.web.gfr.GfrServlet;
import ru.renvorix.aegis.web.selfcare.SelfcareServlet;

public class AegisWebServer {
  	private static final Logger log = LoggerFactory.getLogger(AegisWebServer.class);
  	/**
  	 * Used when there is no TCP_PROTOCOL object or its "port" parameter cannot be read.
  	 */
  	private static final int DEFAULT_PORT = 10080;
  	/**
  	 * Fallback for the timeout when there is no WEBSERVER_LAUNCHER object or its "timeout"
  	 * parameter cannot be read.
  	 */
  	private static final int DEFAULT_WEBSERVER_TIMEOUT = 20;
  	/**
  	 * In milliseconds (60000 is 60 s); the log messages divide it by 1000 to report seconds.
  	 */
  	public static final int RECONNECT_TIMEOUT = 60000; 
  			
  	private int port;
    private int timeout;
    private String networkInterfaceIp;
    
    /**
     * Built in the constructor before any Tomcat exists, and added to the service in execute.
     */
    Connector httpsConnector;
    
    Tomcat tomcat;
    MainServlet mainServlet;
    GfrServlet gfrServlet;
    SelfcareServlet selfcareServlet;
    AlarmButtonServlet alarmButtonServlet;
    
    private String compName;
    private AegisCoreObject webserverAegisObj;
    private AegisCoreObject tcpProtocolAegisObj;
    
	public AegisWebServer( String[] args ) {
		log.debug(getPaths());

		// compName must be set first, because getWebserverAegisObj skips the lookup while it is
		// null.
		compName = getCompName();
		webserverAegisObj = getWebserverAegisObj();
		tcpProtocolAegisObj = getTcpProtocolAegisObj();
		
		// Port and interface come from the TCP_PROTOCOL object and timeout from the webserver
		// object; the connector is built last because it reads port and networkInterfaceIp.
		port = getPortInitialized();
		timeout = getTimeoutInitialized();
		networkInterfaceIp = getNetworkInterfaceIpInitialized();
		
		httpsConnector = getHttpsConnector();
	}
	
	public void execute() {
		log.info(WebServerLogMessages.getStartInfo(this));
		
		tomcat = new Tomcat();
		
		tomcat.getService().addConnector(httpsConnector);
		// Requests that need a secure channel are redirected to the same HTTPS port.
		tomcat.getConnector().setRedirectPort(port);
		
		initializeServlets();
		startServlets();		
	}
	
	/**
	 * All servlets share one context at "/" whose base is the working directory; "/" makes main
	 * the default mapping, so it receives every path not claimed by a more specific /aegis/...
	 * pattern.
	 */
	private void initializeServlets() {
		// инициализация контекста и сервлетов:
		Context ctx = tomcat.addContext("/", new File(".").getAbsolutePath());
		ctx.setSessionTimeout(30); // в минутах
		
		// MainServlet, слушает запросы / 
		mainServlet = new MainServlet();
		Tomcat.addServlet(ctx, "main", mainServlet);
		ctx.addServletMapping("/", "main");
		
		// сервлет ГБР, сразу запускаем его слушателя
		gfrServlet = new GfrServlet(timeout);
		Tomcat.addServlet(ctx, "gfr", gfrServlet);
		ctx.addServletMapping("/aegis/gfr/*", "gfr");
		// The listener starts here, before startServlets checks the port, so it runs even while
		// Tomcat is waiting for the port to free up.
		gfrServlet.startListener();
		
		selfcareServlet = new SelfcareServlet();
		Tomcat.addServlet(ctx, "selfcare", selfcareServlet);
		ctx.addServletMapping("/aegis/selfcare/*", "selfcare");
		
		// сервлет тревожной кнопки, его слушатель запускаем сразу, как у ГБР
		alarmButtonServlet = new AlarmButtonServlet();
		Tomcat.addServlet(ctx, "alarmbutton", alarmButtonServlet);
		ctx.addServletMapping("/aegis/alarmbutton/*", "alarmbutton");
		// Started at the same point as the gfr listener, so it is also running before Tomcat
		// itself starts.
		alarmButtonServlet.startListener();
		
		try {
			// Runs only after all the servlets are created; a failure is only printed and
			// startup continues.
			CoreInstance.getCore().addTypeEnd();
		} catch (HresultNotNullException exc) {
			// TODO что должен сделать в этом случае Веб сервер?
			exc.printStackTrace();
		}
	}
	
	/**
	 * Checks the port first; if it is free, starts Tomcat, initialises the servlets and blocks in
	 * await. If it is busy, it pauses RECONNECT_TIMEOUT and calls itself again, repeating until
	 * the port is free or the sleep is interrupted.
	 */
	private void startServlets() {// инициализация сервлетов и запуск вебсервера
		if (!isPortAlreadyUsed()) {
			try {
				tomcat.start();
			} catch (LifecycleException exc) {
				// Without a started Tomcat there is nothing to initialise or wait for.
				exc.printStackTrace();
				return;
			}
					
			try {
				// Init is called on the servlet instances after Tomcat has started; a
				// ServletException from one skips every servlet after it in this list.
				mainServlet.init();
				gfrServlet.init();
				alarmButtonServlet.init();
				selfcareServlet.init();
			} catch (ServletException exc) {
				// TODO что должен сделать в этом случае Веб сервер?
				exc.printStackTrace();
			}
	
			// пауза на неопределенное время, чтобы tomcat не закрылся
			tomcat.getServer().await();		
		} else {
			try {
				Thread.sleep(RECONNECT_TIMEOUT);
				startServlets();
			} catch (InterruptedException exc) {
				// TODO если мы не ждем переподключения, то что мы делаем?  
				exc.printStackTrace();  
			}					
		}  
	}

	/**
	 * Returns the first item of the collection for this computer name, or null when compName is
	 * null, the collection is empty (getEof() is -1) or the core reports an error.
	 */
	private AegisCoreObject getWebserverAegisObj() {
		AegisCore core = CoreInstance.getCore();
		AegisCoreObject webserverAegisObj = null;

		if (compName != null) {
			try {
				AegisObjectsCollection webserverAegisCollection = core.getObjectsByCompName("WEBSERVER_LAUNCHER", compName);
				if (webserverAegisCollection.getEof() != -1) {
					webserverAegisObj = webserverAegisCollection.GetItem();
				}
			} catch (HresultNotNullException exc) {
				log.error(WebServerLogMessages.getWebserverInfoError(), exc);
				exc.printStackTrace();
			}
		}
		return webserverAegisObj; 
	}
	
	/**
	 * Walks the objects linked to the webserver object and returns the first whose type is
	 * TCP_PROTOCOL; null when there is no webserver object, no such link or the lookup fails.
	 */
	private AegisCoreObject getTcpProtocolAegisObj() {
		AegisCore core = CoreInstance.getCore();
		if (webserverAegisObj != null) {
			try {
				AegisObjectsCollection webserverLinkedItems = 
					core.getLinksByType("WEBSERVER_LAUNCHER", webserverAegisObj.GetGUID());
				
				while (webserverLinkedItems.getEof() != -1) {
					try {
						AegisCoreObject linkedObj = webserverLinkedItems.GetItem();
						 if (linkedObj.GetType().equals("TCP_PROTOCOL")) {
							 return linkedObj;
						 }
					} catch (HresultNotNullException exc) {
						log.error(WebServerLogMessages.getWebserverInfoError(), exc);
						exc.printStackTrace();
					}
					// moveNext is outside the inner try, so an item that fails to load is logged
					// and skipped rather than read again forever.
					webserverLinkedItems.moveNext();
				}
			} catch (HresultNotNullException exc) {
				log.error(WebServerLogMessages.getWebserverInfoError(), exc);
				exc.printStackTrace();
			}
		}
		return null; 
	}

	/**
	 * Null on error; the later lookups then fall back to their defaults.
	 */
	private String getCompName() {
		AegisCore core = CoreInstance.getCore();
		String compName = null;
		
		try {
			compName = core.getCompName();
		} catch (HresultNotNullException exc) {
			log.error(WebServerLogMessages.getCompNameError(), exc);
			exc.printStackTrace();
		}
		return compName;
	}

	/**
	 * For example, with no TCP_PROTOCOL object the result is 10080; if the read throws, port keeps
	 * that default.
	 */
	private int getPortInitialized() {
		int port = DEFAULT_PORT;

		if (tcpProtocolAegisObj != null) {
			try {				
				port = tcpProtocolAegisObj.GetParamInt("port");
			} catch (HresultNotNullException exc) {
				log.error(WebServerLogMessages.getTcpProtocolInfoError());
				exc.printStackTrace();
			}
		}
		return port;
	}
	
	private String getNetworkInterfaceIpInitialized() {
		String networkInterfaceIP = null;
		if (tcpProtocolAegisObj != null) {
			try {				
				networkInterfaceIP = tcpProtocolAegisObj.GetParamString("network_interface");
			} catch (HresultNotNullException exc) {
				log.error(WebServerLogMessages.getTcpProtocolInfoError());
				exc.printStackTrace();
			}
		}
		// Without a configured interface the connector binds to "localhost", so it accepts only
		// local connections.
		return networkInterfaceIP != null ? networkInterfaceIP : "localhost";
	}
	
	/**
	 * The result is handed to GfrServlet and shown in the start log message.
	 */
	private int getTimeoutInitialized() {
		int timeout = DEFAULT_WEBSERVER_TIMEOUT;

		if (webserverAegisObj != null) {
			try {				
				timeout = webserverAegisObj.GetParamInt("timeout");
			} catch (HresultNotNullException exc) {
				log.error(WebServerLogMessages.getWebserverInfoError());
				exc.printStackTrace();
			}
		}
		return timeout;
	}
	
	/**
	 * Configures TLS on the chosen port and address, and copies the key store from the classpath
	 * into the working directory as "webserver_key" so the connector can read it from a file path.
	 * If the resource is missing, getResourceAsStream returns null and the read throws a
	 * NullPointerException that this catch does not handle. If getCanonicalPath fails,
	 * key_file_path stays empty.
	 */
	private Connector getHttpsConnector() {
		Connector httpsConnector = new Connector();
		
		// https setup		
		httpsConnector.setPort(port);
		httpsConnector.setSecure(true);
		httpsConnector.setScheme("https");
		httpsConnector.setAttribute("keyAlias", "aegis_webserver_key");
		httpsConnector.setAttribute("keystorePass", "<KEYSTORE_PASSWORD>");
		
		// если бы указать интерфейс 0.0.0.0 то вроде бы слушал бы любой
		httpsConnector.setAttribute("address", networkInterfaceIp); 
		
		// ключ из ресурсов копируется в рабочий каталог, откуда его читает коннектор
		String key_file_path = "";
		OutputStream outputStream = null;
		try {
		   ClassLoader classLoader = Thread.currentThread().getContextClassLoader();
		   InputStream inputStream = classLoader.getResourceAsStream("https_key/aegis_webserver_key");
		   
		   key_file_path = new File(".").getCanonicalPath() + "/webserver_key";
		   
		   outputStream = new FileOutputStream(key_file_path);
		   		   
		   int read = 0;
		   byte [] bytes = new byte [1024];
		   // Copies in 1024-byte chunks until read returns -1 at end of stream.
		   while ((read = inputStream.read(bytes)) != -1) {
			   outputStream.write(bytes, 0, read);
           }
		} catch (IOException e) {
		   e.printStackTrace();
		}
		finally{
		 // Closing in finally flushes the file before the connector is given its path, even after
		 // a failed copy.
		 if (outputStream!=null){
		   try{
		     outputStream.close();
		  } catch (IOException exc) {				
			 exc.printStackTrace();
		  }
		 }
		}
		
		httpsConnector.setAttribute("keystoreFile", key_file_path);
		httpsConnector.setAttribute("clientAuth", "false");
		httpsConnector.setAttribute("sslProtocol", "TLS");
		httpsConnector.setAttribute("SSLEnabled", true);
		
		return httpsConnector;
	}
	
	/**
	 * Binds a throwaway ServerSocket to the port on all interfaces, not only networkInterfaceIp,
	 * and closes it at once. A BindException or any other IOException counts as busy, which leads
	 * to the retry.
	 */
	private boolean isPortAlreadyUsed() {
		try (ServerSocket ignored = new ServerSocket(port)) {
			return false;
		} catch (BindException exc) {
			log.error(WebServerLogMessages.getPortIsAlreadyUsedMessage(port), exc);
			return true;
		} catch (IOException exc) {
			log.error(WebServerLogMessages.getStartTomcatIOException(this), exc);
			exc.printStackTrace();
			return true;
		}
	}

    /**
     * Builds the debug text of JVM arguments, class path, boot class path and library path.
     * Entries come from a HashMap, so the section order is not fixed.
     */
    private String getPaths() {
    	RuntimeMXBean runtimeMXBean = ManagementFactory.getRuntimeMXBean();
    	
    	Map<String, String> params = new HashMap<>();
    	
    	List<String> inputArguments = runtimeMXBean.getInputArguments();
    	params.put("inputArguments:", inputArguments.toString());

		// Splitting on ';' puts each entry on its own line only where ';' is the path separator;
		// elsewhere the whole class path stays one entry.
		List<String> classPathList = Arrays.asList(runtimeMXBean.getClassPath().split(";"));
		StringBuffer classPathBuffer = new StringBuffer();
    	for (String classPathItem : classPathList) {
    		classPathBuffer.append(classPathItem + ";\n");
    	}
    	params.put("classPath:", classPathBuffer.toString());
    	// Java 9 and later have no boot class path and throw on reading it.
    	params.put("bootClassPath:", runtimeMXBean.isBootClassPathSupported() ? runtimeMXBean.getBootClassPath() : "");
    	params.put("libraryPath:", runtimeMXBean.getLibraryPath());
    	
    	StringBuffer strBuf = new StringBuffer();
    	for (Map.Entry<String, String> arguments : params.entrySet()) {
    		strBuf.append(arguments.getKey() + "\n");
    		strBuf.append(arguments.getValue() + "\n");
    	}
    	
		return strBuf.toString();
	}

	
	
	/**
	 * Any Throwable from construction or execute, including errors not caught inside, is printed
	 * and main returns.
	 */
	public static void main(String[] args) {
		try {
			new AegisWebServer(args).execute();
		} catch (Throwable t) {
			t.printStackTrace();
		}
	}
  	
	/**
	 * The getters below feed the port, timeout and interface into WebServerLogMessages.
	 */
	public int getPort() {
		return port;
	}

	public int getTimeout() {
		return timeout;
	}

	public String getNetworkInterfaceIp() {
		return networkInterfaceIp;
	}
}
