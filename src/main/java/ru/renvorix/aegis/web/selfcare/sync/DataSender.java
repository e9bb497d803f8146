/*
 * Base for senders that deliver one core object, named by type and guid, to the selfcare side;
 * subclasses implement sendData. The optional action maps create, update and delete to core
 * message constants.
 */
package ru.renvorix.aegis.web.selfcare.sync;

import ru.renvorix.aegis.JNICoreWrap.AegisConstants;

/*
 * Source code for sending
 * data to the Aegis Personal Cabinet
 * */
public abstract class DataSender {

	protected String type;
	protected String guid;
	protected IntegrationAction action;

	public DataSender(String type, String guid) {
		super();
		this.type = type;
		this.guid = guid;
	}

	public DataSender(String type, String guid, IntegrationAction action) {
		this(type, guid);
		// With the two-argument constructor, action stays null; subclasses test for that to choose
		// where their data comes from.
		this.action = action;
	}

	public abstract void sendData();

	public enum IntegrationAction {
		CREATE(AegisConstants.MSG_ACTION_CREATE), UPDATE(AegisConstants.MSG_ACTION_UPDATE), DELETE(AegisConstants.MSG_ACTION_DELETE);

		private int value;

		private IntegrationAction(int value) {
			this.value = value;
		}

		public int getValue() {
			return value;
		}
	}

}
