/*
 * Builds the JSON reply bodies for the alarm button requests by concatenating strings. Each public
 * method wraps members from getJsonMember in braces, joined by commas. Enum arguments contribute
 * their getId() value. LocationPoint fields become objects inside a "points" array. A null value
 * or enum argument throws NullPointerException, because toString or getId is called on it.
 */
package ru.renvorix.aegis.web.alarmbutton;

import ru.renvorix.aegis.web.alarmbutton.AlarmButtonServlet.AbonentAlarmState;
import ru.renvorix.aegis.web.alarmbutton.AlarmButtonServlet.JsonErrorCodes;

public class AlarmButtonResponses {
	//error - строка с сообщением об ошибке
	public static String jsonError(String excMsg){
		// For example, jsonError("bad \"x\"") gives {"error":"bad \"x\""} once the quote is
		// escaped.
		return "{" + getJsonMember("error", excMsg) + "}";
	}
	
	
	//answer - PONG
	public static String jsonPing(){
		return "{" + getJsonMember("answer", "PONG") + "}";
	}
	
	
	//success - bool
	public static String jsonRegister(Boolean success){
		return "{" + getJsonMember("success", success) + "}";
	}
	

	//success - bool
	//errorCode - код ошибки
	public static String jsonAuth(Boolean success, JsonErrorCodes errorCode){
		String response = "{";
		
		response += getJsonMember("success", success);
		response += ",";
		// The error code is written through getId(), not its enum name.
		response += getJsonMember("errorCode", errorCode.getId());
		
		response += "}";
		
		return response;
	}
	
	
	//success - bool
	//errorCode - код ошибки
	public static String jsonSendAlarm(Boolean success, JsonErrorCodes errorCode){
		String response = "{";
		
		response += getJsonMember("success", success);
		response += ",";
		response += getJsonMember("errorCode", errorCode.getId());
		
		response += "}";
		
		return response;
	}
	
	
	//success - bool
	//state - int состояние
	//errorCode - код ошибки
	public static String jsonGetState(Boolean success, AbonentAlarmState state, JsonErrorCodes errorCode){
		String response = "{";
		
		response += getJsonMember("success", success);
		response += ",";
		// The state is quoted only if getId() returns a String; otherwise it is written bare.
		response += getJsonMember("state", state.getId());
		response += ",";
		response += getJsonMember("errorCode", errorCode.getId());
		
		response += "}";
		
		return response;
	}
	
	//success - bool
	//state - int состояние
	//errorCode - код ошибки
	public static String jsonSendLocation(Boolean success, AbonentAlarmState state, JsonErrorCodes errorCode){
		String response = "{";
		
		response += getJsonMember("success", success);
		response += ",";
		response += getJsonMember("state", state.getId());
		response += ",";
		response += getJsonMember("errorCode", errorCode.getId());
		
		response += "}";
		
		return response;
	}
	
	
	//phone - телефон из запроса
	//points - массив точек
	public static String jsonRandomLocation(String phone, LocationPoint[] points){
		String response = "{";
		
		response += getJsonMember("phone", phone);
		response += ",";
		response += "\"points\":[";
		
			// A comma goes before each point except the first, which is detected by the text still
			// ending in "[". An empty array yields "points":[], and two points give [{...},{...}].
			for(LocationPoint point: points){
				if (!response.endsWith("[")) {
					response += ",";
				}
				response += "{";
				
				response += getJsonMember("lat", point.lat);
				response += ",";
				response += getJsonMember("long", point._long);
				response += ",";
				response += getJsonMember("sp", point.sp);
				response += ",";
				response += getJsonMember("time", point.time);
				response += ",";
				response += getJsonMember("acc", point.acc);
				
				response += "}";
			}
				
		response += "]";
		
		response += "}";
		
		return response;
	}
	
	
	
	private static <T> String getJsonMember(String name, T value){
		String strValue = value.toString();
		// Only values of class String are quoted and escaped. Numbers and Booleans are written
		// bare through toString, so jsonRegister(true) gives {"success":true}.
		if(value.getClass() == String.class){
			//escape backslashes and quotes so the value stays a single JSON string
			strValue = "\"" + strValue.replace("\\", "\\\\").replace("\"", "\\\"") + "\"";
		}
		
		// The name is inserted without escaping; every caller here passes a fixed literal.
		return "\"" + name + "\"" + ":" + strValue;
	}
}
