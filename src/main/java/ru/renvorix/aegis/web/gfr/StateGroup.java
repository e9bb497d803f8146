package ru.renvorix.aegis.web.gfr;

/**
 * Информация о состоянии группы датчиков
 *
 */
public class StateGroup {

	/**
	 * Id группы зон объекта охраны
	 */
	private int groupId;
	/**
	 * Имя группы зон
	 */
	private String name;
	/**
	 * Уровень приоритета состояния группы зон
	 */
	private int priority;
	
	public StateGroup(int groupId, String name, int priority) {
		this.groupId = groupId;
		this.name = name;
		this.priority = priority;
	}
	
	public int getGroupId() {
		return groupId;
	}

	public String getName() {
		return name;
	}

	public int getPriority() {
		return priority;
	}
	
	/**
	 * Возвращает Integration key для группы зон
	 * @return id группы, предваренный буквой g
	 */
	public String getIntegrationKey() {
		// Prefixes the group id with "g", so group 15 gives "g15" and a negative id keeps its
		// sign, as in "g-3".
		return new StringBuffer("g").append(groupId).toString();
	}	
	
}
