package ru.renvorix.aegis.web.selfcare.sync;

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
		this.action = action;
	}

	public abstract void sendData();

	public enum IntegrationAction {
		CREATE(-2), UPDATE(-1), DELETE(-3);

		private int value;

		private IntegrationAction(int value) {
			this.value = value;
		}

		public int getValue() {
			return value;
		}
	}

}
