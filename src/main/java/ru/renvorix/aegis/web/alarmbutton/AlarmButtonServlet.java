package ru.renvorix.aegis.web.alarmbutton;

import com.fasterxml.jackson.core.JsonParseException;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.json.simple.JSONArray;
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
import ru.renvorix.aegis.web.util.AlarmButtonLogMessages;
import ru.renvorix.aegis.web.util.ConvertTools;

/**
 * Сервлет, с которым работает сервис AlarmButton для мобильных устройств
 */
public class AlarmButtonServlet extends HttpServlet
{	// logger
	private final static Logger log = LoggerFactory.getLogger(AlarmButtonServlet.class);
	
	private static final long serialVersionUID = 1024825266705752830L;

	// версия модуля
	public final static String VERSION = "1.0.1";

	// Action to abonent which means it's state is changed
	private final static int ACTION_STATE_CHANGE = AegisConstants.MSG_ACTION_CHANGESTATE;
	private final static int ACTION_ALARM        = 103;
	
	// класс соединения
	private static AegisCore core = CoreInstance.getCore();
	
	// данные о модуле alarmbutton
	private static AegisCoreObject alarmButtonObject;
	
	// Данные о зоне, с которой линкуется модуль
	private static AegisCoreObject linkedZoneState;

	// Листенер ядра
	private AlarmButtonAegisListener aegisListener = new AlarmButtonAegisListener(this);
	
	// Список всех абонентов
	private List<AlarmAbonent> abonents;
	
	// Список клиентов, которые ждут изменения своего состояния
	private List<String> curAwaitClients;

	// Список временных клиентов
	private List<TimeoutClient> timeoutClients;
	
	// Если установлено true, то буду журналироваться системные сообщения
	private boolean showSystemEvents = false;
	
	// Если модуль был загружен
	private boolean runningService = false;

	// Если модуль был инициализирован
	// volatile - изменения видны из всех потоков
	private volatile boolean alreadyInitialized;
	
	/**
	 * Считывает необходимые параметры из core
	 */
	@Override
	public void init() throws ServletException
	{	try
		{	// получаю данные о модуле
			String compName = core.getCompName();
			AegisObjectsCollection modules = core.getObjectsByCompName("ALARM_BUTTON_SERVICE", compName);
			if ( modules.getEof() == 0 )
			{	alarmButtonObject = modules.GetItem();
				updateZoneState(null);
				updateParams();
				startService();
			}
			else
			{	log.error(AlarmButtonLogMessages.moduleNotConfigured());
			}
		}
		catch (HresultNotNullException ex)
		{	log.error(AlarmButtonLogMessages.callCoreMethodError(ex.getLocalizedMessage()));
		}			
	}
	
	/**
	 * Запускает время работы сервиса AlarmButton внутри сервлета.
	 * Считывает список всех абонентов
	 * @throws ServletException
	 */
	public void startService() throws ServletException
	{	// call super.init() only once
		if (!alreadyInitialized)
		{	alreadyInitialized = true;
			super.init();	
			log.info(AlarmButtonLogMessages.alarmbuttonModuleVersion(VERSION));
		}			
			
		// создаю массив абонентов
		abonents = new CopyOnWriteArrayList<AlarmAbonent>();
		
		// массив ждущих клиентов
		curAwaitClients = new ArrayList<String>();
		
		// массив временных клиентов
		timeoutClients = new ArrayList<TimeoutClient>();
		
		// получаю всех абонентов
		// обычные
		try
		{	AegisObjectsCollection abonents;
			abonents = core.GetObjectsByType("ABONENT");

            while (abonents.getEof() == 0)
            {
            	AegisCoreObject aegisAbonent = abonents.GetItem();
		          		
		        // читаю поля абонента
            	AlarmAbonent abonent = new AlarmAbonent(aegisAbonent);
		          		
		        // добавляю юзера в массив
            	this.abonents.add(abonent);		          		
		        	
                abonents.moveNext();
            }
            
            // общие
            AegisObjectsCollection globalAbonents = core.GetObjectsByType("GLOBAL_ABONENT");

            while (globalAbonents.getEof() == 0)
            {
            	AegisCoreObject aegisAbonent = globalAbonents.GetItem();
		          		
		        // читаю поля абонента
		        AlarmAbonent abonent = new AlarmAbonent(aegisAbonent);
		          		
		        // добавляю юзера в массив
		        this.abonents.add(abonent);
		        
                globalAbonents.moveNext();
            }
		} catch (HresultNotNullException e)
		{	e.printStackTrace();
		}
		
		logAbonents();
		
		// считываю параметры
		updateParams();

		// модуль запущен и работет
		runningService = true;			
	}
	
	/**
	 * Останавливает работу сервиса AlarmButton внутри сервлета
	 */
	public void stopService()
	{	// модуль не запущен
		runningService = false;
	}
	
	/**
	 * HTTP get запросы поступают сюда. 
	 */
	@Override
	protected void doGet(HttpServletRequest req, HttpServletResponse resp) throws ServletException, IOException
	{	// если модуль не запущен
			if (!runningService)
			{	// формируется ошибка в json формате
				try (PrintWriter writer = resp.getWriter())
				{	String error = AlarmButtonResponses.jsonError(AlarmButtonLogMessages.moduleNotConfiguredEN());
					writer.write(error);
				}
				return;
			}
	        // ответ от сервера
	    	String response = "";
	        
	    	// получаю из запроса метод
	    	String path = req.getPathInfo();
	    	if (path == null)
	    		path = "";
	    	
	    	// пришел пинг
	    	if (path.equals("/ping"))
	    	{	try (PrintWriter writer = resp.getWriter())
		    	{	response = AlarmButtonResponses.jsonPing();	
		    		writer.write(response);
		    	}
	    	}
	    	else
	    	{	try (PrintWriter writer = resp.getWriter())
	    		{	response = "AlarmButton is working.";
	    			writer.write(response);
	    		}
	    	}
	}
	
	/**
	 * HTTP post запросы поступают сюда. 
	 */
	@Override
	protected void doPost(HttpServletRequest req, HttpServletResponse resp) throws ServletException, IOException
	{	// если модуль не запущен
		if (!runningService)
		{	// формируется ошибка в json формате
			try (PrintWriter writer = resp.getWriter())
			{	String error = AlarmButtonResponses.jsonError(AlarmButtonLogMessages.moduleNotConfiguredEN());
				writer.write(error);
			}
			return;
		}
		
		// временный юзер, определяется по адресу клиента
		TimeoutClient timeoutClient = getTimeoutClient(req.getRemoteAddr());
		
		// сервис запрашивался через метод POST
        // значит в теле POST'ом хранится строка json'a
		// данные из запроса
		String path = req.getPathInfo();
        String reqData = "";
        
        // вытаскиваю данные из боди
        try (BufferedReader reader = req.getReader())
        {	for (String tmpLine = reader.readLine(); tmpLine != null; tmpLine = reader.readLine())
             reqData += tmpLine;
        }
        
        // данные на ответ
        String respData = "";               
        
        // тело запроса на регистрацию содержит пароль, поэтому не журналируется
        String logData = (path != null && path.startsWith("/register")) ? "***" : reqData;
        log.info(">> [" + req.getMethod() + "] " + req.getRemoteHost() + ":" + req.getRemotePort() + " Request on " + path + ":\n" + logData);
    	
    	// получаю методы
    	if (path == null)
    		path = "";

    	if (path.startsWith("/register"))
        {	// пришел запрос на регистрацию
        	try
            {	if (timeoutClient.isBanned() == false)
                {	// данные о юзере
                    String phone, password, device_id;

                    // десериализую json
                    JSONObject jsonObject = (JSONObject) JSONValue.parse(reqData);

                    // загружаю телефон, пароль и device_id
                    phone = (String)jsonObject.get("phone_number");
                    password = (String)jsonObject.get("password");
                    device_id = (String)jsonObject.get("device_id");
                    
                    // приведение номера телефона к стандартному виду
                    phone = ConvertTools.normalizePhoneNumber(phone);

                    // ищу юзера в массиве по телефону
                    AlarmAbonent abonent = findAbonentByPhone(phone);
                    AlarmAbonent devIdAbonent = findAbonentByDeviceId(device_id);

                    sendEvent(AlarmButtonLogMessages.EVENT_USER_REGISTER, null);
                    
                    // если запись найдена
                    if (abonent != null)
                    {	// если пароль совпадает с искомым
                        if (abonent.getPassword().equals(password) && 
                        		(devIdAbonent == null || devIdAbonent.equals(abonent)))
                        {	// device_id свободен или уже принадлежит этому абоненту
                            // Разрешение на регистрацию устройства
                            abonent.setDeviceId(device_id, true);

                            // для ответа
                            respData = AlarmButtonResponses.jsonRegister(true);
                            
                            sendEvent(AlarmButtonLogMessages.EVENT_USER_SUCCESS_REGISTER, abonent);
                        }
                        else
                        {	// для ответа
                            respData = AlarmButtonResponses.jsonRegister(false);
                            
                            sendEvent(AlarmButtonLogMessages.EVENT_USER_FAIL_REGISTER, abonent);
                            
                            // проверка на бан
                            if (timeoutClient.addAttempt())
                            	sendEvent(AlarmButtonLogMessages.EVENT_USER_BAN, abonent);
                        }
                    }
                    else 
                    {	// пользователь не найден
                        // для ответа
                        respData = AlarmButtonResponses.jsonRegister(false);
                        
                        sendEvent(AlarmButtonLogMessages.EVENT_USER_FAIL_REGISTER, null);
                        
                        // проверка на бан
                        if (timeoutClient.addAttempt())
                        	sendEvent(AlarmButtonLogMessages.EVENT_USER_BAN, null);
                    }
                }
                else
                {	// бан
                	sendEvent(AlarmButtonLogMessages.EVENT_USER_BANNED_REGISTER, null);                	
                	String unbanDate = ConvertTools.localDateTimeToHTTP(timeoutClient.getUnbanDT());
                    resp.addHeader("Retry-After", unbanDate);
                    resp.setStatus(429);
                }
            }
            catch (Exception ex)
            {	// ошибка
                log.error("Error occured in register: " + ex.toString());                    
                respData = AlarmButtonResponses.jsonError(ex.toString());
                ex.printStackTrace();
                resp.setStatus(HttpServletResponse.SC_INTERNAL_SERVER_ERROR);
            }
        }
        else if (path.startsWith("/auth"))
        {	// пришел запрос на авторизацию
        	try
            {	// десериализую json
                JSONObject jsonObject = (JSONObject) JSONValue.parse(reqData);

                // данные о юзере
                String phone = (String)jsonObject.get("phone_number");
                String device_id = (String)jsonObject.get("device_id");
                
                // приведение номера телефона к стандартному виду
                phone = ConvertTools.normalizePhoneNumber(phone);

                // ищу юзера в массиве по телефону
                AlarmAbonent abonent = findAbonentByPhone(phone);

                if (abonent != null)
                {	respData = AlarmButtonResponses.jsonAuth(false, JsonErrorCodes.USER_NOT_REGISTERED);
                    if (device_id.equals(abonent.getDeviceId()))
                    {	// юзер зарегистрирован
                        respData = AlarmButtonResponses.jsonAuth(true, JsonErrorCodes.OK);
                        sendEvent(AlarmButtonLogMessages.EVENT_AUTH_SUCCESS, abonent);
                    }
                    else
                    {	// неверный device_id
                        sendEvent(AlarmButtonLogMessages.EVENT_AUTH_FAIL, abonent);
                    }
                }
                else
                {	// неверный телефон
                    respData = AlarmButtonResponses.jsonAuth(false, JsonErrorCodes.WRONG_PHONE_NUMBER);
                    
                    sendEvent(AlarmButtonLogMessages.EVENT_AUTH_FAIL, null);
                }
            }
            catch (Exception ex)
            {	// ошибка
                log.error("Error occured in auth: " + ex.toString());
                    
                respData = AlarmButtonResponses.jsonError(ex.toString());
                ex.printStackTrace();
                resp.setStatus(HttpServletResponse.SC_INTERNAL_SERVER_ERROR);
            }
		}
        else if (path.startsWith("/send_location"))
        {	// пришла точка для отправки
        	try
            {	// получаю json
                JSONObject jsonObject = (JSONObject) JSONValue.parse(reqData);

                // вытаскиваю строку device_id
                String deviceId = (String)jsonObject.get("device_id");
                AlarmAbonent abonent = findAbonentByDeviceId(deviceId);

                if (abonent != null)
                {	if (jsonObject.containsKey("locations_points"))
                    {	// массив точек
                    	JSONArray jsonLocations = (JSONArray)jsonObject.get("locations_points");

                        // посылаю все точки на core
                        sendMsgAboutLocationFromJSON(jsonLocations, abonent);

                        respData = AlarmButtonResponses.jsonSendLocation(true, abonent.getState(), JsonErrorCodes.OK);
                        
                        if (showSystemEvents)
                        	sendEvent(AlarmButtonLogMessages.EVENT_LOCATIONS, abonent);
                    }
                    else
                    {	// точки не пришли (ошибка)
                		respData = AlarmButtonResponses.jsonSendLocation(false, AbonentAlarmState.NONE, JsonErrorCodes.LOCATION_POINTS_ERROR);
                        sendEvent(AlarmButtonLogMessages.EVENT_LOCATIONS_CORRUPTED, abonent);
                    }
                }
                else
                {	// неверный device_id,
                    // такое устройство не зарегистрировано
                	respData = AlarmButtonResponses.jsonSendLocation(false, AbonentAlarmState.NONE, JsonErrorCodes.WRONG_DEVICE_ID);                
                    sendEvent(AlarmButtonLogMessages.EVENT_LOCATIONS_CORRUPTED, null);
                }
            }
            catch (Exception ex)
            {   // ошибка
                log.error("Error occured when sending msg about location: " + ex.toString());
                ex.printStackTrace();
                respData = AlarmButtonResponses.jsonError(ex.toString());
                resp.setStatus(HttpServletResponse.SC_INTERNAL_SERVER_ERROR);
            }
		}
        else if (path.equals("/send_alarm"))
        {	// пришла тревога с кнопки
        	try
            {	// получаю json
                JSONObject jsonObject = (JSONObject) JSONValue.parse(reqData);    

                // device_id
                String device_id = (String) jsonObject.get("device_id");
                AlarmAbonent abonent = findAbonentByDeviceId(device_id);

                if (abonent != null)
                {	// созаю msg, меняем состояние
                	AegisMsg msg = core.CreateMsg();

                    msg.SetGUID(abonent.getGUID());
                    msg.SetType(abonent.getType());
                    msg.SetAction(AegisConstants.MSG_GFR_CHANGE_ACTION);
                    msg.SetParamInt(0, ACTION_ALARM);
                    
                    // отправляю alarm на ядро
                    core.SendMsg(msg);
                    
                    if (jsonObject.containsKey("locations_points"))
                    {	// массив точек
                    	JSONArray jsonLocations = (JSONArray)jsonObject.get("locations_points");
                    
                        // посылаю все точки на core
                        sendMsgAboutLocationFromJSON(jsonLocations, abonent);

                        respData = AlarmButtonResponses.jsonSendAlarm(true, JsonErrorCodes.OK);

                        sendEvent(AlarmButtonLogMessages.EVENT_ALARM, abonent);
                    }
                    else
                    {	// точки не пришли (ошибка)
                		respData = AlarmButtonResponses.jsonSendAlarm(false, JsonErrorCodes.LOCATION_POINTS_ERROR);
                        sendEvent(AlarmButtonLogMessages.EVENT_ALARM_CORRUPTED, abonent);
                    }
                }
                else
                {	respData = AlarmButtonResponses.jsonSendAlarm(false, JsonErrorCodes.WRONG_DEVICE_ID);   
                    sendEvent(AlarmButtonLogMessages.EVENT_ALARM_CORRUPTED, null);
                }
            }
            catch (Exception ex)
            {	// ошибка
                log.error("Error occured in send_alarm");
                respData = AlarmButtonResponses.jsonError(ex.toString());
                ex.printStackTrace();
                resp.setStatus(HttpServletResponse.SC_INTERNAL_SERVER_ERROR);
            }
        }
        else if (path.equals("/get_state"))
        {	// пришел запрос на текущее состояние
        	try
            {	// создаю json объект
	            JSONObject jsonObject = (JSONObject) JSONValue.parse(reqData);
	            
	            // читаю из json
	            String device_id = (String) jsonObject.get("device_id"); 
	                
	            int lastStateId = ((Number)jsonObject.get("last_state")).intValue();
	            AbonentAlarmState lastState = AbonentAlarmState.fromId(lastStateId);
	            AbonentAlarmState state = waitUntilAbonentChangeState(device_id, lastState);
	            if (state != AbonentAlarmState.NONE)
	            	respData = AlarmButtonResponses.jsonGetState(true, state, JsonErrorCodes.OK);
	            else
	            	respData = AlarmButtonResponses.jsonGetState(false, state, JsonErrorCodes.WRONG_DEVICE_ID);
            }
            catch (Exception e1)
            {	// ошибка
                log.error("Error occured while getting state: " + e1.toString());
                e1.printStackTrace();
                respData = AlarmButtonResponses.jsonError(e1.toString());
                resp.setStatus(HttpServletResponse.SC_INTERNAL_SERVER_ERROR);
            }
        }
        else
        {   // ошибка, неизвестный тип запроса
            respData = AlarmButtonResponses.jsonError("Unknown \"" + path + "\" method");
        }

        log.info("<< " + req.getRemoteHost() + ":" + req.getRemotePort() + " Response on " + path + ":\n" + respData);

        // пишу ответ
        try (PrintWriter writer = resp.getWriter())
        {	writer.write(respData);
        }
	}
	
	/**
	 * Ожидает пока юзер изменит состояние
	 * @param deviceId
	 * @param lastState
	 * @return
	 * @throws HresultNotNullException
	 * @throws InterruptedException
	 */
	private AbonentAlarmState waitUntilAbonentChangeState(String deviceId, AbonentAlarmState lastState) throws HresultNotNullException, InterruptedException
	{	AlarmAbonent abonent = findAbonentByDeviceId(deviceId);
		
		if (abonent == null)
			return AbonentAlarmState.NONE;

		// добавляю текущего клиента в список ждущих клиентов
		synchronized(curAwaitClients)
		{	curAwaitClients.add(deviceId);
		}
		
		long time = System.currentTimeMillis();
		
		long timeout = 60 * 1000;
		
		if (lastState == AbonentAlarmState.NONE)
			timeout = 0;

		// смотрим сколько клиентов ожидает
		while (countDevicesInAwaitList(deviceId) > 1)
		{	try
			{	Thread.sleep(100);
			}
			catch (Exception ex)
			{	log.error("Failed to sleep");
			}			
		}

		AbonentAlarmState state = abonent.getState();

		try
		{	while (System.currentTimeMillis() - time < timeout)
			{	// если модуль not running
				// смысла ждать нет
				if (runningService == false)
				{	state = AbonentAlarmState.NONE;
					break;
				}
				
				if (state == null)
				{	state = AbonentAlarmState.NONE;
					break;
				}
				
				if (state != lastState)
				{	// сообщение
					// смысла ждать нет
					break;
				}
				else
				{	// ожидаю когда состояние поменяет
					if (countDevicesInAwaitList(deviceId) > 1)
					{	break;
					}					
					else
					{	try
						{	Thread.sleep(100);
						}
						catch (Exception ex)
						{	log.error("Failed to sleep");
						}						
					}
					
					// считываю новое состояние юзера
					state = abonent.getStateLP();
				}
			}
		}
		catch (Exception ex)
		{	log.info(ex.toString());
		}
		finally
		{	// исключаю из листа ждущих
		    synchronized(curAwaitClients)
			{	curAwaitClients.remove(deviceId);
			}			
		}
		return state;
	}
	
	private int countDevicesInAwaitList(String deviceId)
	{	int c = 0;
		
		synchronized(curAwaitClients)
		{	for (String devId : curAwaitClients)
			{	if (devId.equals(deviceId))
					c++;
			}
		}
		
		return c;
	}
	
	/**
	 * Send message to abonent FSM
	 * @param jsonLocations
	 * @param abonent
	 * @throws HresultNotNullException
	 * @throws JsonParseException
	 * @throws IOException
	 */
	private void sendMsgAboutLocationFromJSON(JSONArray jsonLocations, AlarmAbonent abonent) throws HresultNotNullException, JsonParseException, IOException
	{	AegisMsg msg = core.CreateMsg();
		
		msg.SetGUID(abonent.getGUID());
        msg.SetType(abonent.getType());
        msg.SetAction(AegisConstants.MSG_GFR_CHANGE_ACTION);
	
        msg.SetParamInt(0, 1);

        int iParamIndex = 100;

		for (int i = 0; i < jsonLocations.size(); i++)
		{	// десериализую строку в json
		    JSONObject jsonLocation = (JSONObject) jsonLocations.get(i);
		    		    
		    // вытаскиваю данные об одной точке
		    double latitude    =              ((Number)jsonLocation.get("lat")).doubleValue();
		    double longitude   =              ((Number)jsonLocation.get("long")).doubleValue();
		    double speed       =              ((Number)jsonLocation.get("sp")).doubleValue();
		    long time       =              ((Number)jsonLocation.get("time")).longValue();

		    //приведение градусов к радианам
		    latitude = ConvertTools.convertDegreesToRadians(latitude);
		    longitude = ConvertTools.convertDegreesToRadians(longitude);

		    // перевод времени из миллисекунд в дату хранения Windows
		    double double_time = ConvertTools.convertMillisecondsToWindowsTime(time);

		    // присваиваю параметры пакету
		    msg.SetParamDateTime	(iParamIndex + 1, double_time); // время
		    msg.SetParamDouble	(iParamIndex + 2, latitude);    // широта
		    msg.SetParamDouble	(iParamIndex + 3, longitude);   // долгота
		    msg.SetParamDouble	(iParamIndex + 4, 0.0);     // высота
		    msg.SetParamDouble	(iParamIndex + 5, speed);       // скорость
		    msg.SetParamDouble	(iParamIndex + 6, 0.0);     // курс
		    msg.SetParamDouble	(iParamIndex + 7, 0.0);     // Помех

		    // увеличиваю индекс на 10 для следующей точки
		    iParamIndex += 10;
		}
		
		// отправляю пакет на core
		core.SendMsg(msg);            
	}
	
	/**
	 * Find abonent, returns null if abonent isnt found
	 * @param phone
	 * @return
	 */
	private AlarmAbonent findAbonentByPhone(String phone)
	{	AlarmAbonent abonent = null;
		
		for (AlarmAbonent a : abonents)
		{	String ph = a.getPhone();
			if (ph != null && ph.equals(phone))
			{	abonent = a;
				break;
			}			
		}
		
		return abonent;
	}
	
	/**
	 * Find abonent, returns null if abonent isnt found
	 * @param deviceId
	 * @return
	 */
	private AlarmAbonent findAbonentByDeviceId(String deviceId)
	{	AlarmAbonent abonent = null;
		
		for (AlarmAbonent a : abonents)
		{	String devId = a.getDeviceId();
			if (devId != null && devId.equals(deviceId))
			{	abonent = a;
				break;
			}			
		}
		
		return abonent;
	}
	
	/**
	 * Find abonent, returns null if abonent isnt found
	 * @param guid
	 * @return
	 */
	private AlarmAbonent findAbonentByGUID(String guid)
	{	AlarmAbonent abonent = null;
		
		for (AlarmAbonent a : abonents)
		{	String g = a.getGUID();
			if (g != null && g.equals(guid))
			{	abonent = a;
				break;
			}			
		}
		
		return abonent;
	}
	
	/**
	 * Find timeout client, if doesn't find, adds new one and returns it
	 * @param clientId
	 * @return
	 */
	private synchronized TimeoutClient getTimeoutClient(String clientId)
	{	TimeoutClient client = null;
		
		// список клиентов, которых нужно удалить
		List<TimeoutClient> clientsToDelete = new ArrayList<TimeoutClient>();
		
		for (TimeoutClient tc : timeoutClients)
		{	if (tc.getId().equals(clientId))
			{	client = tc;
			}
			else
			{	// если старый клиент
				// то удаляю его
				if (tc.isOldClient())
					clientsToDelete.add(tc);  
			}
		}
		
		// удаляю старых клиентов
		for (TimeoutClient tc : clientsToDelete)
		{	timeoutClients.remove(tc);
		}
		
		if (client == null)
		{	client = new TimeoutClient(clientId);
			timeoutClients.add(client);
		}
		
		return client;
	}
	
	private void sendEvent(int eventId, AlarmAbonent abonent)
	{	try
		{	AegisMsg msg = core.CreateMsg();
			
			if (abonent != null)
			{	msg.SetGUID(abonent.getGUID());
				msg.SetType(abonent.getType());
			}
			else
			{	// если этот сервис не повязали на GLOBAL_ZONE_STATE, я не могу добавить событие в журнал
				if (linkedZoneState == null)
					return;
				msg.SetGUID(linkedZoneState.GetGUID());
				msg.SetType(linkedZoneState.GetType());
			}
			
			msg.SetAction(eventId);		
			core.SendMsg(msg);		
		} catch (HresultNotNullException e)
		{	e.printStackTrace();
		}
	}
	
	public void startListener()
	{	try
		{	aegisListener.start(core);
		}
		catch (Exception ex)
		{	log.error(ex.getLocalizedMessage());
		}
	}
	
	public void updateParams()
	{	try
		{	AegisCoreObject o = core.GetObject(alarmButtonObject.GetType(), alarmButtonObject.GetGUID());
			alarmButtonObject = o;
			showSystemEvents = o.GetParamInt("show_system_events") == 1;
		}
		catch (HresultNotNullException ex)
		{	log.error(AlarmButtonLogMessages.callCoreMethodError(ex.getLocalizedMessage()));
		}		
	}
	
	public void updateAbonentState(AegisMsg msg)
	{	// если не запускался
		// то не обрабатываем события от core
		if (!alreadyInitialized)
			return;
		
		try
		{	// изменился статус у абонента
			if (msg.GetAction() == ACTION_STATE_CHANGE || msg.GetAction() == ACTION_ALARM)
			{	AlarmAbonent alarmAbonent = findAbonentByGUID(msg.GetGUID());
			    
			    alarmAbonent.updateState();
			}
			// обновились параметры абонента
			else if (msg.GetAction() == AegisConstants.MSG_ACTION_UPDATE)
			{	log.info("UPDATE:\n" + msg.json().toJSONString());
				AlarmAbonent abonent = findAbonentByGUID(msg.GetGUID());
				
				if (abonent != null)
				{	AegisCoreObject aegisAbonent = core.GetObject(msg.GetType(), msg.GetGUID());
					abonent.updateParams(aegisAbonent);	
				}				
			}
			// новый абонент появился
			else if (msg.GetAction() == AegisConstants.MSG_ACTION_CREATE)
			{	log.info("CREATE:\n" + msg.json().toJSONString());
				AegisCoreObject aegisAbonent = core.GetObject(msg.GetType(), msg.GetGUID());
				
          		// читаю поля абонента
				AlarmAbonent abonent = new AlarmAbonent(aegisAbonent);
				abonents.add(abonent);
			}
			// юзер удален
			else if (msg.GetAction() == AegisConstants.MSG_ACTION_DELETE)
			{	log.info("DELETE:\n" + msg.json().toJSONString());
				AlarmAbonent abonent = findAbonentByGUID(msg.GetGUID());
				
				if (abonent != null)
				{	abonents.remove(abonent);
				}			
			}	
		}
		catch (Exception ex)
		{	log.error("Error occured while updating abonent state: " + ex.getLocalizedMessage());
			ex.printStackTrace();
		}
	}
	
	/**
	 * Изменение текущей зоны
	 */
	public void updateZoneState(AegisMsg msg)
	{	try
		{	// если все обновить
			if (msg == null)
			{	linkedZoneState = null;

				// ищу связанную зону среди линковок модуля
				AegisObjectsCollection links = core.GetLinking(alarmButtonObject.GetType(), alarmButtonObject.GetGUID());
				while (links.getEof() == 0)
				{	AegisCoreObject link = links.GetItem();
					
					if (link.GetType().equals("GLOBAL_ZONE_STATE"))
					{	linkedZoneState = link;
						break;
					}
					links.moveNext();
				}
				return;
			}
			
			String linkingType = msg.GetParam(AegisConstants.MSG_CHANGE_LINKS_LINKING_TYPE_ID);
			String linkingGuid = msg.GetParam(AegisConstants.MSG_CHANGE_LINKS_LINKING_GUID_ID);
			String linkedType = msg.GetParam(AegisConstants.MSG_CHANGE_LINKS_LINKED_TYPE_ID);
			String linkedGuid = msg.GetParam(AegisConstants.MSG_CHANGE_LINKS_LINKED_GUID_ID);
			
			if (linkingType.equals("GLOBAL_ZONE_STATE") && linkedType.equals("ALARM_BUTTON_SERVICE"))
			{	linkedZoneState = null;
				
				if (linkedGuid.equals(alarmButtonObject.GetGUID()))
				{	if (msg.GetAction() == AegisConstants.MSG_CHANGE_LINKS)
					{	linkedZoneState = core.GetObject(linkingType, linkingGuid);
						
						// отправляю зоне сообщение о линковании с модулем
						AegisMsg conMSG = core.CreateMsg();
	                    conMSG.SetAction(AegisConstants.MSG_GFR_CHANGE_ACTION);
	                    conMSG.SetGUID(linkingGuid);
	                    conMSG.SetType(linkingType);
	                    conMSG.SetParamInt(0, 243);
	                    conMSG.SetParamStr(3, linkedGuid);
	                    conMSG.SetParamStr(4, linkedType);  
	                    
	                    core.SendMsg(conMSG);
					}
					// удалился линкинг с зоной
					else if (msg.GetAction() == -14)
					{	linkedZoneState = null;
					}	
				}
			}	
		}
		catch (HresultNotNullException e)
		{	e.printStackTrace();
		}
	}
	
	/**
	 * Устанавливает данные о модуле
	 * @param abObj
	 */
	public void setAlarmButtonObject(AegisCoreObject abObj)
	{	alarmButtonObject = abObj;
	}
	
	/**
	 * Журналирует абонентов и ждущих клиентов
	 */
	private void logAbonents()
	{	String aList = "abonents states:";
		
		if (abonents != null)
		{	for (AlarmAbonent a : abonents)
			{	if (a.getPhone() != null)
				{	aList += "\n" + a.toString();
				}
			}	
		}

		log.info(aList);
		
		String cList = "await clients:";
		
		if (curAwaitClients != null)
		{	for (String client : curAwaitClients)
			{	cList += "\n" + client;
			}	
		}
		
		log.info(cList);
	}
	
	@Override
	public void destroy()
	{	super.destroy();	
		alreadyInitialized = false;
	}
	
	
	/**
	 * Возможные состояния абонента сервиса AlarmButton.
	 */
	public enum AbonentAlarmState
	{
		NONE(0),
		NORMAL(1),
		ALARM(2);
		
		private int id;

		AbonentAlarmState(int id) {
			this.id = id;
		}

		public int getId() {
			return id;
		}
		
		private static AbonentAlarmState fromId(int id)
		{	for(AbonentAlarmState type : AbonentAlarmState.values())
			{	if(type.id == id)
					return type;
			}
			
			return values()[0];
		}
	}
	
	/**
	* Коды ошибок при некорректной работе с пользовательским интерфейсом
	 */
	public enum JsonErrorCodes
	{	OK(0),
		WRONG_PHONE_NUMBER(1),
        WRONG_DEVICE_ID(2),
        USER_NOT_REGISTERED(3),
		LOCATION_POINTS_ERROR(10);
		
		private int id;

		JsonErrorCodes(int id) {
			this.id = id;
		}

		public int getId() {
			return id;
		}
	}
}
