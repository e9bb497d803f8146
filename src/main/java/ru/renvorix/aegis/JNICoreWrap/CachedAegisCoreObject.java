/*
 * Holds an AegisCoreObject with the type and GUID strings given at construction. Nothing checks
 * that they match the object, and no field changes afterward.
 */
package ru.renvorix.aegis.JNICoreWrap;

public class CachedAegisCoreObject {

	private AegisCoreObject object;
	private String type;
	private String guid;
	
	public CachedAegisCoreObject(AegisCoreObject object, String type, String guid) {
		this.object = object;
		this.type = type;
		this.guid = guid;
	}

	public AegisCoreObject getObject() {
		return object;
	}

	public String getType() {
		return type;
	}

	public String getGuid() {
		return guid;
	}
}
