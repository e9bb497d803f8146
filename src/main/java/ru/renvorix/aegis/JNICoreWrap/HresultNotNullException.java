/*
 * Checked exception declared by the wrapper methods. HRESULT is a single static value shared by
 * all threads and instances, and it holds whatever setHR stored last.
 */
package ru.renvorix.aegis.JNICoreWrap;

public class HresultNotNullException extends Exception {
	private static final long serialVersionUID = -7092531228579605500L;

	public HresultNotNullException() {
	}

	public HresultNotNullException(String msg) {
		super(msg);
	}

	private static long HRESULT = 0;

	public static void setHR(long hr) {
		HRESULT = hr;
	}

	public static long getHR() {
		return HRESULT;
	}
}
