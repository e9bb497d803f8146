/*
 * Resends protocol events newer than a cutoff for every object selected by the servlet's sync
 * filter. The constructor fixes the cutoff once: the later of the last known event date and now
 * minus the storage limit in days, formatted for a SQL Server CONVERT call. execute() then builds
 * one EVENTS_PROTOCOL query per filtered type and guid, combining the time, type and guid
 * conditions, and passes each returned row to EventProtocolIntegrationListener. An error on one
 * row is logged and the loop moves on. A failing query is logged with its SQL text and the next
 * object is tried.
 */
package ru.renvorix.aegis.web.selfcare.sync;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import ru.renvorix.aegis.JNICoreWrap.AegisCore;
import ru.renvorix.aegis.JNICoreWrap.AegisDBRecordSet;
import ru.renvorix.aegis.JNICoreWrap.HresultNotNullException;
import ru.renvorix.aegis.web.CoreInstance;
import ru.renvorix.aegis.web.selfcare.SelfcareServlet;
import ru.renvorix.aegis.web.selfcare.integration.EventProtocolIntegrationListener;
import ru.renvorix.aegis.web.selfcare.integration.IntegrationData;
import ru.renvorix.aegis.web.util.XbiUtils;

public class EventObjectsSync {
	private static final Logger log = LoggerFactory
			.getLogger(EventObjectsSync.class);
	private static final AegisCore core = CoreInstance.getCore();
	/**
	 * Used when the storage limit cannot be read.
	 */
	private static final int DAYS_DURATION_DEFAULT = 1;
	private static final String DATE_FORMAT = "yyyy-MM-dd HH:mm:ss";
	/**
	 * Passed as the style argument of CONVERT, alongside dates formatted with DATE_FORMAT.
	 */
	private static final String SQL_SERVER_CHARACTER_CODE = "120";
	private static final String[] DB_FIELDS = { "event_guid", "status",
			"type", "guid", "action", "dtime" };
	private String dateSince;
	private String timeClause;
	private SelfcareServlet selfcareServlet;
	private SyncFilter filter;
	private int daysAmount;

	public EventObjectsSync(SelfcareServlet servlet, Date lastEventDate) {
		selfcareServlet = servlet;
		filter = selfcareServlet.getFilter();
		daysAmount = initDayAmount();
		dateSince = getSqlDate(getDateSince(lastEventDate));
		timeClause = getTimeClause();
	}

	/**
	 * Falls back to DAYS_DURATION_DEFAULT when no PERSONAL_CABINET record exists (duration stays
	 * null) or when the core throws.
	 */
	private int initDayAmount() {
		int days = DAYS_DURATION_DEFAULT;
		try {
			EventsStorage eventsStorage = new EventsStorage();
			String duration = eventsStorage.getDuration();
			if (duration != null) {
				days = Integer.valueOf(duration);
			}
		} catch (HresultNotNullException exc) {
			log.error(exc.getLocalizedMessage(), exc);
		}
		return days;
	}

	public void execute() {
		// Guards the case where no cutoff date could be formatted, so no query runs without a time
		// condition.
		if (timeClause == null) {
			log.info("timeClause is null, events are not sent retrieved");
			return;
		}
		for (String type : filter.getSynchronizedTypes()) {
			for (String guid : filter.getSynchronizedIdsByType(type)) {
				StringBuffer statementBuf = XbiUtils.getSelectSqlStatement(
						"EVENTS_PROTOCOL", DB_FIELDS);
				String guidWithoutBrackets = XbiUtils
						.getGuidWithoutBrackets(guid);
				String statement = XbiUtils.addWhereClauseEnded(statementBuf,
						getClauses(type, guidWithoutBrackets));
				try {
					AegisDBRecordSet recordSet = core
							.Unsafe_SQLQuery(statement);
					// Rows are read until getEof() reports -1. moveNext runs even after a failed
					// row, so one bad row does not stop the loop.
					while (recordSet.getEof() != -1) {
						try {
							// The action stored in each row decides what integration data is built
							// for it.
							int action = recordSet.GetParamInt("action");
							IntegrationData integrationData = IntegrationData
									.getIntegrationData(guidWithoutBrackets,
											type, action, selfcareServlet);
							new EventProtocolIntegrationListener(
									integrationData, recordSet).sendData();
						} catch (HresultNotNullException exc) {
							log.error(exc.getLocalizedMessage(), exc);
						}
						recordSet.moveNext();
					}
				} catch (HresultNotNullException exc) {
					log.error(exc.getLocalizedMessage(), exc);
					log.error("statement: " + statement);
				}
			}
		}
	}

	/**
	 * Example: with daysAmount 3, the result is three days before the current time.
	 */
	private Date getMinDate() {
		Calendar calendar = Calendar.getInstance();
		calendar.add(Calendar.DATE, daysAmount * -1);
		return calendar.getTime();
	}

	/**
	 * Example: with a 3-day limit, a last event 10 days ago is replaced by the 3-day minimum,
	 * while a last event 1 hour ago is used as is. A null date means no earlier event, so the
	 * minimum is used.
	 */
	private Date getDateSince(Date lastEventDate) {
		Date minDate = getMinDate();
		if (lastEventDate == null) {
			return minDate;
		}
		if (minDate.after(lastEventDate)) {
			return minDate;
		}
		return lastEventDate;
	}

	private String getSqlDate(Date date) {
		if (date == null) {
			return null;
		}
		DateFormat dateFormat = new SimpleDateFormat(DATE_FORMAT);
		return dateFormat.format(date);
	}

	private String[] getClauses(String type, String guid) {
		// Rebuilds, from dateSince, the same text as the timeClause field.
		String timeClause = getTimeClause();
		String typeClause = XbiUtils.getEqualsClause("type", type);
		// Returns null when either equality clause cannot be built.
		if (typeClause == null) {
			return null;
		}
		String guidClause = XbiUtils.getEqualsClause("guid", guid);
		if (guidClause == null) {
			return null;
		}
		return new String[] { timeClause, typeClause, guidClause };
	}

	private String getTimeClause() {
		if (dateSince == null) {
			return null;
		}
		// Produces dtime>CONVERT(DATETIME,'<dateSince>',120), so only events strictly after the
		// cutoff match.
		StringBuffer timeClause = new StringBuffer("dtime");
		timeClause.append(">CONVERT(DATETIME,'").append(dateSince).append("',")
				.append(SQL_SERVER_CHARACTER_CODE).append(")");
		return timeClause.toString();
	}
}
