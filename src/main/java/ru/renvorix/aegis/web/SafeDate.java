/*
 * Plain mutable holder for date and time parts in six public int fields.
 */
package ru.renvorix.aegis.web;

public class SafeDate {
	public SafeDate() {
	}
	public int year;
	public int month;
	public int day;
	public int hour;
	public int minute;
	public int second;
}
