/*
 * Holds two int state codes for a linked object, named arrive and accept.
 */
package ru.renvorix.aegis.web.gfr;

public class GfrConstants {
	public static final int OBJ_LINK_STATE_ARRIVE = 2;
	public static final int OBJ_LINK_STATE_ACCEPT = 4;
}
