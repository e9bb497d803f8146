package ru.renvorix.aegis.web.alarmbutton;

import ru.renvorix.aegis.JNICoreWrap.AegisConstants;
import ru.renvorix.aegis.JNICoreWrap.AegisCoreObject;
import ru.renvorix.aegis.JNICoreWrap.AegisParams;
import ru.renvorix.aegis.JNICoreWrap.AegisParamsCollection;
import ru.renvorix.aegis.JNICoreWrap.AegisStates;
import ru.renvorix.aegis.JNICoreWrap.HresultNotNullException;
import ru.renvorix.aegis.web.alarmbutton.AlarmButtonServlet.AbonentAlarmState;
import ru.renvorix.aegis.web.util.ConvertTools;

/**
 * Cached view of an ABONENT or GLOBAL_ABONENT core object: its alarm phone, device id, password
 * and alarm state.
 */
public class AlarmAbonent {
	private AegisCoreObject aegisObject;	//объект абонента в Aegis 
	private String guid;	//guid из объекта
	private String type;	//type из объекта
	private String phone;	//номер телефона
	private String deviceId;	//идентификатор устройства от которого шла аутентификация
	private String password;	//password из объекта ABONENT
	private Boolean isDeviceIdNew; //Отслеживает обновился ли параметр deviceId 
	private AbonentAlarmState state;	//состояние абонента
	
	
	
	/**
	 * If GetGUID or GetType fails, guid and type stay null, and equals() then never matches.
	 */
	public AlarmAbonent(AegisCoreObject aegisObject){
		this.aegisObject = aegisObject;
		
		try {
			this.guid = aegisObject.GetGUID();
			this.type = aegisObject.GetType();
		} catch (HresultNotNullException e) {
			e.printStackTrace();
		}
		
		updateParams(null);
		updateState();
	}
	
	/**
	 * Takes phone and device_id from the first PHONES entry with alarm == 1. If the entries hold
	 * none, both become null. If the collection is empty or a core call fails, the values set
	 * earlier are kept.
	 */
	public void updateParams(AegisCoreObject newObject){
		try {
			if(newObject != null){
				this.aegisObject = newObject;
			}
			
			this.password = this.aegisObject.GetParamString("pas_profile");
			AegisParamsCollection phonesCol = this.aegisObject.GetAdditionalParams("PHONES"); 
			
			if(phonesCol.Bof() != 1){
				phonesCol.First();
			}
			
			while(phonesCol.Eof() == 0){
				AegisParams phoneItem = phonesCol.GetItem();
				
				int alarm = phoneItem.GetParamInt("alarm");
				
				if(alarm == 1){
					String phone = phoneItem.GetParamString("phone");
					this.phone = ConvertTools.normalizePhoneNumber(phone);
					
					this.deviceId = phoneItem.GetParamString("device_id");
					
					return;
				}else{
					this.phone = null;
					this.deviceId = null;
					
					phonesCol.Next();
				}
			}
			
		} catch (HresultNotNullException exc) {
		}
	}
	
	public void updateState(){
		try {
			AegisStates states = this.aegisObject.GetStates();
			
			// The alarm group with no alarm means NORMAL, and any other value means ALARM. A failed
			// read sets NONE.
			int alarmState = states.GetState(AegisConstants.STATE_GROUP_ALARM);
			if(alarmState == AegisConstants.STATE_NO_ALARM){
				this.state = AbonentAlarmState.NORMAL;
			}else{
				this.state = AbonentAlarmState.ALARM;
			}
		} catch (HresultNotNullException e) {
			e.printStackTrace();
			this.state = AbonentAlarmState.NONE;
		}		
	}
	
	public void setState(AbonentAlarmState state){
		this.state = state;
	}
	
	/**
	 * This clears isDeviceIdNew, so toString(), which calls getState(), clears it too.
	 */
	public AbonentAlarmState getState(){
		this.isDeviceIdNew = false;
		return this.state;
	}
	
	public AbonentAlarmState getStateLP(){
	    //Если дошли сюда значит состояние было запрошено по LongPoll-у
	    //если собственно было обновление состояния в ядре системы, то нужно триггернуть LongPoll
	    //если же дошли сюда переоткрыв страничку, ничего не меняется в ядре, то не трогаем LongPoll
		if(Boolean.TRUE.equals(this.isDeviceIdNew)){
			return null;
		}else{
			return this.state;
		}
	}
	
	public String getGUID(){
		return this.guid;
	}
	
	public String getType(){
		return this.type;
	}
	
	public String getPhone(){
		return this.phone;
	}
	
	public String getDeviceId(){
		return this.deviceId;
	}
	
	/**
	 * The local deviceId and the flag are set even when saving to the core fails. The value is
	 * written to the PHONES entry with alarm == 1, the one updateParams reads, and then the
	 * object is saved with Update().
	 */
	public void setDeviceId(String deviceId, boolean inAegis){
		this.deviceId = deviceId;
		this.isDeviceIdNew = true;
		
		if(inAegis){
			//save changes to aegis
			try {
				AegisParamsCollection phonesCol = this.aegisObject.GetAdditionalParams("PHONES");
				while(phonesCol.Eof() == 0 && phonesCol.GetItem().GetParamInt("alarm") != 1){
					phonesCol.Next();
				}
				phonesCol.GetItem().SetParamString("device_id", deviceId);
				this.aegisObject.Update();
			} catch (HresultNotNullException exc) {
				exc.printStackTrace();
			}
		}
	}

	public String getPassword() {
		return password;
	}
	
	/**
	 * Fixed-width columns of 14, 38, 12, 36 and 6 characters.
	 */
	public String toString(){
		String type = String.format("%-14s", getType());
		String guid = String.format("%-38s", getGUID());
		String phone = String.format("%-12s", getPhone()); 
		String deviceId = String.format("%-36s", getDeviceId());
		String state = String.format("%-6s", getState()); 
		return type + " " + guid + " " + phone + " " + deviceId + " " + state; 
	}
	
	/**
	 * This overloads equals rather than overriding Object.equals. It matches on type and GUID.
	 */
	public boolean equals(AegisCoreObject obj) throws HresultNotNullException{
		if(obj.GetType().equals(this.type) && obj.GetGUID().equals(this.guid)){
			return true;
		}else{
			return false;
		}
	}
}
