/*
 * Mutable holder pairing an int with a String; only code in the same package can construct it.
 */
package ru.renvorix.aegis.JNICoreWrap;

public class PairWrapStringInt
{
	public int INT;
	public String STRING;
	PairWrapStringInt( int val, String str )
	{
		INT = val;
		STRING = str;
	}
};
