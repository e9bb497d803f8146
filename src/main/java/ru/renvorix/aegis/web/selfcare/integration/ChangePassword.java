/*
 * Plain holder with a getter and setter for each of its three fields and no checks, so any value,
 * null included, is stored as given.
 */
package ru.renvorix.aegis.web.selfcare.integration;

/**
 * Смена пароля абонента, присланная личным кабинетом: {"type":..,"guid":..,"password":..}.
 */
public class ChangePassword {
	private String type;
	private String guid;
	private String password;

	public String getType() {
		return type;
	}
	public void setType(String type) {
		this.type = type;
	}

	public String getGuid() {
		return guid;
	}
	public void setGuid(String guid) {
		this.guid = guid;
	}

	public String getPassword() {
		return password;
	}
	public void setPassword(String password) {
		this.password = password;
	}
}
