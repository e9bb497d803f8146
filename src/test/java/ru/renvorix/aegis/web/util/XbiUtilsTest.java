/*
 * Checks the SQL that XbiUtils builds for the events backfill and runs it on the event database
 * through the core, then the quoting and null rules of its clause helpers and the adding and
 * stripping of GUID braces.
 */
package ru.renvorix.aegis.web.util;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import org.junit.jupiter.api.Test;

import ru.renvorix.aegis.JNICoreWrap.AegisDBRecordSet;
import ru.renvorix.aegis.web.CoreInstance;

/** The SQL of the events backfill and the GUID forms the selfcare integration rests on. */
class XbiUtilsTest {

    @Test
    void theEventsBackfillQueryIsBuiltAndRunsOnTheEventDatabase() throws Exception {
        StringBuffer select = XbiUtils.getSelectSqlStatement("EVENTS_PROTOCOL", new String[] { "event_guid", "action", "dtime" });
        String statement = XbiUtils.addWhereClauseEnded(select, new String[] { "dtime>CONVERT(DATETIME,'2000-01-01 00:00:00',120)",
                XbiUtils.getEqualsClause("type", "OBJECT"), XbiUtils.getEqualsClause("guid", "C0000000-0000-0000-0000-000000000001") });
        // The clauses follow one WHERE, joined by AND in the order given.
        assertEquals("SELECT event_guid, action, dtime FROM EVENTS_PROTOCOL WHERE dtime>CONVERT(DATETIME,'2000-01-01 00:00:00',120)"
                + " AND type='OBJECT' AND guid='C0000000-0000-0000-0000-000000000001'", statement);
        AegisDBRecordSet rows = CoreInstance.getCore().Unsafe_SQLQuery(statement);
        int count = 0;
        // The record set is walked until getEof gives -1; the fixture has four events of the shop
        // after the given date.
        for (; rows.getEof() != -1; rows.moveNext()) {
            count++;
        }
        assertEquals(4, count);

        // A single quote inside a value is doubled, as SQL string literals need.
        assertEquals("guid='it''s'", XbiUtils.getEqualsClause("guid", "it's"));
        assertNull(XbiUtils.getEqualsClause("guid", null));
        // A null clause list gives null rather than the bare select, while null entries inside a
        // list are skipped.
        assertNull(XbiUtils.addWhereClauseEnded(new StringBuffer("SELECT a FROM T"), null));
        assertEquals("SELECT a FROM T WHERE b=1", XbiUtils.addWhereClauseEnded(new StringBuffer("SELECT a FROM T"), new String[] { null, "b=1" }));
    }

    @Test
    void guidsGoWithAndWithoutBracketsWhateverTheyCameWith() {
        // Either form of the GUID may come in; braces are added or removed only where needed, and
        // getGuidWithBrackets turns null into null.
        assertEquals("{A-1}", XbiUtils.getGuidWithBrackets("A-1"));
        assertEquals("{A-1}", XbiUtils.getGuidWithBrackets("{A-1}"));
        assertEquals("A-1", XbiUtils.getGuidWithoutBrackets("{A-1}"));
        assertEquals("A-1", XbiUtils.getGuidWithoutBrackets("A-1"));
        assertNull(XbiUtils.getGuidWithBrackets(null));
    }
}
