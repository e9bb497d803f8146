/*
 * Contract for an extension object: initCallback and releaseCallback hooks, plus event handlers
 * that receive a message or object as a raw long pointer value. Every method except the two hooks
 * may throw HresultNotNullException.
 */
package ru.renvorix.aegis.JNICoreWrap;

public interface CallbackObjectExt {
	public void initCallback();

	public void releaseCallback();

	public String GetType() throws HresultNotNullException;

	public void OnMessage(long msgPtr) throws HresultNotNullException;

	public void OnLoad() throws HresultNotNullException;

	public void OnCreate(long objPtr) throws HresultNotNullException;

	public void OnDelete(long objPtr) throws HresultNotNullException;

	public void OnUpdate(long objPtr) throws HresultNotNullException;

	public void OnUpdateRights(long objPtr) throws HresultNotNullException;

	public void OnRemoteMessage(long msgPtr) throws HresultNotNullException;
}
