package ru.renvorix.aegis.web.util;

/**
 * Используемые при работе с Аргусом Эгида состояния объектов.
 */
public class AegisObjectStates {
	
	/**
	 * The group indexes run from 0 to 7, so the count is one past the last index. Arrays sized by
	 * it cover every group.
	 */
	public static final int COUNT_STATE_GROUP = 8;

	public static final int STATE_GROUP_CONNECTION = 0;
	public static final int STATE_GROUP_FIRE = 1;
	public static final int STATE_GROUP_WARNING = 2;
	public static final int STATE_GROUP_ALARM = 3;
	public static final int STATE_GROUP_FAILURE = 4;
	public static final int STATE_GROUP_GUARD_DISCONNECT = 5;
	public static final int STATE_GROUP_GUARD_EXCEPTION = 6;
	public static final int STATE_GROUP_GUARD = 7;
	
	public static final int STATE_CONNECTION_DISCONNECT = 0;
	
	//Состояние в целом: значение корневого состояния.
	public static final int STATE_DEFAULT = 0xff;
	
	
}
