package ru.renvorix.aegis.web.skywave;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.net.ConnectException;
import java.net.HttpURLConnection;
import java.io.InputStreamReader;
import java.io.Reader;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.net.UnknownHostException;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;

import org.json.simple.JSONObject;
import org.json.simple.JSONValue;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import ru.renvorix.aegis.JNICoreWrap.AegisConstants;
import ru.renvorix.aegis.JNICoreWrap.AegisCore;
import ru.renvorix.aegis.JNICoreWrap.AegisCoreObject;
import ru.renvorix.aegis.JNICoreWrap.AegisMsg;
import ru.renvorix.aegis.JNICoreWrap.AegisObjectsCollection;
import ru.renvorix.aegis.JNICoreWrap.HresultNotNullException;
import ru.renvorix.aegis.web.CoreInstance;
import ru.renvorix.aegis.web.util.XbiUtils;

/**
 * Polls every Skywave gateway registered for this computer and forwards each successful response
 * to Aegis as a SKYWAVE message.
 */
@Deprecated
public class SkywaveServlet extends HttpServlet{


	private static final long serialVersionUID = -2006189471458266996L;

	private static final Logger log = LoggerFactory.getLogger(SkywaveServlet.class);
	
	private static final String VERSION = "1.0";
	
	protected static final String ALL_MOBILE_BY_SKYWAVE_ID_PATH = "/api/messages/get_all_messages/";
	
	protected static final String CHECK_RECEIPT_OF_MESSAGES = "/api/messages/check_receipt_of_messages/";

	/**
	 * Экземпляр AegisCore
	 */
	private static AegisCore core = CoreInstance.getCore();


	/**
	 * Built with this servlet when the field is set, but started only through startListener, which
	 * init does not call.
	 */
	private SkywaveAegisListener listener = new SkywaveAegisListener(this);
	
	/**
	 * Filled once in init and keyed by object GUID; stays null when reading the objects from core
	 * throws.
	 */
	private Map<String, Skywave> skywaveMap;
	
	/**
	 * Milliseconds. The default of 10000 is set in init and can be replaced by the properties
	 * file, which gives the value in seconds.
	 */
	private int timeout;
	
	private boolean isDebug;
	
	@Override
	public void init() throws ServletException {
		super.init();
		
		// The map is loaded first so that it is in place before the polling thread is started at
		// the end of init.
		initializeSkywave();
		
		// This default has to be set before the properties are read, so that a value in the file
		// overrides it.
		timeout = 10000;
		getDataFromProperties();
		log.debug("timeout="+timeout+", isDebug="+isDebug);
		
		// Started last, after skywaveMap and timeout are final. The runnable gets timeout as an
		// int copy, so later changes never reach it.
		runGetDataFromSkywaveThread();
	}

	
	/**
	 * Получение информации из Аргуса Эгида о Сервисе СkywaveService и всех его Skywave
	 */
	private void initializeSkywave() {
		log.debug("Version: "+VERSION);
		XbiUtils.logToAegis(log, "Skywave integration consumer started", AegisConstants.GOOD_COLOR);
		
		try {
			String compName = core.getCompName();
			skywaveMap = getSkywaveMap(compName);
		} catch (HresultNotNullException exc) {
			exc.printStackTrace();
		}
	}

	
	/**
	 * Получает данные из skywave.properties
	 */
	private void getDataFromProperties() {
		try {
			// A relative path is resolved against the JVM working directory. A missing file keeps
			// the defaults.
			File file = new File("skywave.properties");
			if(file.exists()) {
				Properties props = new Properties();
				try (InputStream input = new FileInputStream(file.getAbsolutePath())) {
					props.load(input);
				}
				
				String timeOut = props.getProperty("timeout");
				if(timeOut != null) {
					// Whole seconds, e.g. timeout=15 gives 15000 ms. A non-integer value keeps the
					// default timeout, and the rest of the file is not read.
					timeout = Integer.parseInt(timeOut);
					timeout *= 1000;	//переводим в миллисекунды
				}

				String debugValue = props.getProperty("debug");
				if(debugValue != null) {
					// Only "true", in any letter case, gives true; any other value sets false.
					isDebug = Boolean.valueOf(debugValue);
				}
			}
		} catch (IOException | NumberFormatException exc) {
			exc.printStackTrace();
		}
	}
	
	
	/**
	 * Запускает поток, выполняющий запрос к skywave серверу и отправку полученого ответа в Аргус Эгида.
	 */
	private void runGetDataFromSkywaveThread() {
		Runnable runnableExecute = new SkywaveGetDataByIdRunnable(this, timeout);
		Thread executeThread = new Thread(runnableExecute);
		executeThread.start();
	}
	
	
	/**
	 * Переодически вызываемый метод, производящий для каждого skywave обращение к серверу skywave
	 * и отправляющий полученный ответ в Аргус Эгида.
	 */
	protected void execute() {
		
		// Errors are caught per gateway inside the loop, so one unreachable host does not stop the
		// rest.
		for(Map.Entry<String, Skywave> skywaveItem : this.skywaveMap.entrySet()) {
			Skywave skywave = skywaveItem.getValue();
			String urlName = skywave.getHost()+ALL_MOBILE_BY_SKYWAVE_ID_PATH;
			
			try {
				URL url = new URL(urlName);
				HttpURLConnection urlConnection = (HttpURLConnection) url.openConnection();

				urlConnection.setRequestMethod("POST");
				urlConnection.setConnectTimeout(timeout);
				urlConnection.setReadTimeout(timeout);

				urlConnection.setDoOutput(true);

				// The body is written and closed before connect(). Once getOutputStream has opened
				// the connection, connect() is ignored.
				try (OutputStream output = urlConnection.getOutputStream();
						PrintWriter writer = new PrintWriter(output);
						) {
					// The body has the form skywave_id=<login>&skywave_password=<password>.
					writer.print("skywave_id="+URLEncoder.encode(skywave.getLogin(), StandardCharsets.UTF_8));
					writer.print("&");
					writer.print("skywave_password="+URLEncoder.encode(skywave.getPassword(), StandardCharsets.UTF_8));

				}

				
			    urlConnection.connect();
				log.debug(new Date()+": send request to "+urlName);
			    
			    
			    // Only 200 reads the body. Every other code, including other 2xx codes, goes to
			    // logFailureResponse.
			    if(urlConnection.getResponseCode() == HttpURLConnection.HTTP_OK) {

			    	try(InputStream input = urlConnection.getInputStream()) {
					    String response = getResponse(input);

					    // Does nothing unless isDebug is set, and runs before the response is
					    // forwarded.
					    logMessages(response);
					    
					    // The raw response text is forwarded unchanged. An Aegis error here is
					    // printed and the loop goes on.
					    sendSkywaveDataToAegis(skywave.getGuid(), response);
		    		} catch(HresultNotNullException exc) {
						exc.printStackTrace();
					}
			    	
			    } else {

			    	logFailureResponse(urlConnection, skywave.getLogin());
			    }
			    
			} catch(ConnectException exc) {
				// ConnectException and UnknownHostException extend IOException, so they must be
				// caught before the general handler. Only a refused connection is reported to
				// Aegis.
				XbiUtils.logToAegis(log, "Невозможно подключиться к серверу Skywave по адресу "+ skywave.getHost(), 255);
			} catch(UnknownHostException exc) {
				log.error("\n"+new Date()+"\nUnknown Host "+skywave.getHost()+" ; skywaveid="+skywave.getLogin());
				exc.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
			
		}
	}
	
	
	/**
	 * Преобразует входной поток в строку
	 * 
	 * @param input входной поток
	 * @return строка с результатом преобразования
	 */
	private static String getResponse(InputStream input) throws IOException {
		StringBuffer buf = new StringBuffer();
		
		// The body is read as UTF-8. A read error goes to the caller, so a cut-off answer is
		// not forwarded.
		Reader reader = new InputStreamReader(input, StandardCharsets.UTF_8);
		for(int symbol; (symbol=reader.read()) != -1;) {
			buf.append((char) symbol);
		}
		
		return buf.toString();
	}
	
	
	/**
	 * Логирует полученные от skywave сообщения
	 * 
	 * @param response ответ от skywave в виде строки json
	 */
	private void logMessages(String response) {
		if(isDebug) {
			// Expects a JSON object whose "messages" member is itself an object. It is parsed only
			// in debug mode.
			JSONObject jsonResponse = (JSONObject) JSONValue.parse(response);
			JSONObject messages = (JSONObject) jsonResponse.get("messages");
			
			try {
				debugOutput(messages);
			} catch (IOException exc) {
				exc.printStackTrace();
			}
		}
	}
	
	
	/**
	 * Выводит логи в файл skywave_data.log 
	 * 
	 * @param messages сообщения от skywave
	 * @throws IOException
	 */
	private void debugOutput(JSONObject messages) throws IOException {
		String filePath = "skywave_data.log";
		File file = new File(filePath);

		boolean isCreatedLogFile = true;
		
		// isCreatedLogFile stays true for an existing file. It is false only when createNewFile
		// reports that nothing was created.
		if(!file.exists())
			isCreatedLogFile = file.createNewFile();
		
		if(isCreatedLogFile) {
			// true opens the file in append mode. Closing the writers in reverse order flushes the
			// PrintWriter.
			try(FileWriter fileWriter = new FileWriter(file, true);
					BufferedWriter buffWriter = new BufferedWriter(fileWriter);
					PrintWriter writer = new PrintWriter(buffWriter)
					) {
				
					writer.println(new Date());
					writer.print(messages.toString());
					writer.print("\n\n");
				
			}
		} else
			log.info("There's no rules to create a log file "+file.getAbsolutePath());
	}
	
	
	/**
	 * Отправляет полученные от skywave сообщения в Аргу Эгида.
	 * 
	 * @param guid GUID объекта, для которого отправляется сообщение
	 * @param response json с сообщениями/или без сообщений, полученный от сервера skywave
	 * @throws HresultNotNullException если ошибка при работе с Аргусом
	 */
	private void sendSkywaveDataToAegis(String guid, String response) throws HresultNotNullException {
		AegisMsg message = core.CreateMsg();
		
		// The GUID points the message at the Skywave object whose gateway produced the response.
		// The whole JSON text goes into string parameter 0.
		message.SetGUID(guid);
		message.SetType("SKYWAVE");
		message.SetAction(AegisConstants.SKYWAVE_MSG_ACTION_SEND_TO_AEGIS);
		message.SetParamStr(0, response);
		
		core.SendMsg(message);
	}

	
	public SkywaveAegisListener getListener() {
		return listener;
	}
	

	/**
	 * getResponseCode and getResponseMessage can throw IOException, which reaches the IOException
	 * handler in execute.
	 */
	private static void logFailureResponse(HttpURLConnection urlConnection, String skywaveId) throws IOException {
	    StringBuffer resultInfo = new StringBuffer("\n"+new Date());
	    resultInfo.append("\n"+urlConnection.getResponseCode()+": "+urlConnection.getResponseMessage());
	    resultInfo.append("\nskywave_id: "+skywaveId);
	    
	    log.error(resultInfo.toString());
	    
	    System.out.println();
	}
	
	/**
	 * Запуск прослушивателя
	 */
	public void startListener() {
		// A start failure is printed and not rethrown.
		try {
			listener.start(core);
		} catch (HresultNotNullException e) {
			e.printStackTrace();
		}
	}
	
	
	/**
	 * Возвращает хэш-карту всех сервисов Skywave из Аргуса Эгида
	 * 
	 * @param compName имя локальной машины
	 * @return map, где ключом является GUID skywave, значение - Skywave
	 * @throws HresultNotNullException если ошибка при работе с Аргусом
	 */
	private Map<String, Skywave> getSkywaveMap(String compName) throws HresultNotNullException {
		Map<String, Skywave> resultMap = new HashMap<>();
		
		// Only SKYWAVE objects bound to this computer name.
		AegisObjectsCollection skywaveCollection = core.getObjectsByCompName("SKYWAVE", compName);

		// moveNext is outside the try, so an object that fails to read is skipped rather than
		// retried forever.
		while(skywaveCollection.getEof() != -1) {
			
			try {
				Skywave skywave = new Skywave();
				
				AegisCoreObject skywaveCoreObject = skywaveCollection.GetItem();
				
				skywave.setGuid(skywaveCoreObject.GetGUID());
				skywave.setHost(skywaveCoreObject.GetParamString("gateway"));
				skywave.setLogin(skywaveCoreObject.GetParamString("access_id"));
				skywave.setPassword(skywaveCoreObject.GetParamString("password"));
				
				// A duplicate GUID replaces the earlier entry.
				resultMap.put(skywave.getGuid(), skywave);
			} catch(HresultNotNullException exc) {
				exc.printStackTrace();
			}
			
			skywaveCollection.moveNext();
		}
		
		return resultMap;
	}
	
	
	public Map<String, Skywave> getSkywaveMap() {
		return skywaveMap;
	}
	
	
	public int getTimeout() {
		return timeout;
	}

	
	public static AegisCore getCore() {
		return core;
	}
}
