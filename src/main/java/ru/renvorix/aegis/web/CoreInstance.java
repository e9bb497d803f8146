/*
 * Holds one shared AegisCore in a static field; reloadCore swaps in a new one, but classes that
 * copied the old one keep it.
 */
package ru.renvorix.aegis.web;

import ru.renvorix.aegis.JNICoreWrap.AegisCore;

public class CoreInstance {
	private static AegisCore core = new AegisCore();

	public static AegisCore getCore() {
		return core;
	}

	public static AegisCore reloadCore() {
		core = new AegisCore();
		return core;
	}
}
