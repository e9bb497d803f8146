/*
 * Stand-in for the security system's native core (JNIWrap.dll), see stubs/aegis-core/README.md.
 * A typed parameter value of an object, a parameter row or a message.
 */
package standin.aegiscore;

import java.nio.charset.StandardCharsets;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.Base64;

import com.fasterxml.jackson.databind.JsonNode;

import ru.renvorix.aegis.JNICoreWrap.AegisConstants;
import ru.renvorix.aegis.JNICoreWrap.HresultNotNullException;

final class Value {
    final int type;
    final Object v;

    Value(int type, Object v) {
        this.type = type;
        this.v = v;
    }

    static Value ofInt(int i) {
        return new Value(AegisConstants.ETPInt, i);
    }

    static Value ofDouble(double d) {
        return new Value(AegisConstants.ETPDouble, d);
    }

    static Value ofString(String s) {
        return new Value(AegisConstants.ETPStr, s == null ? "" : s);
    }

    static Value ofDateTime(double d) {
        return new Value(AegisConstants.ETPDateTime, d);
    }

    /**
     * JSON of the data file and the inbox: integer, real, string; {"datetime":"yyyy-MM-dd HH:mm:ss"}
     * or {"daysAgo":N} for a date; {"base64":"..."} or {"file":"name"} for binary data.
     */
    static Value fromJson(JsonNode node, java.nio.file.Path dir) {
        if (node.isInt() || node.isLong()) {
            return ofInt(node.asInt());
        }
        if (node.isNumber()) {
            return ofDouble(node.asDouble());
        }
        if (node.isObject()) {
            if (node.has("datetime")) {
                LocalDateTime t = LocalDateTime.parse(node.get("datetime").asText(),
                        DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss"));
                return ofDateTime(toOle(t));
            }
            if (node.has("daysAgo")) {
                return ofDateTime(toOle(LocalDateTime.now().minusMinutes((long) (node.get("daysAgo").asDouble() * 1440))));
            }
            if (node.has("base64")) {
                return new Value(AegisConstants.ETPBinary, Base64.getDecoder().decode(node.get("base64").asText()));
            }
            if (node.has("file")) {
                try {
                    return new Value(AegisConstants.ETPBinary, java.nio.file.Files.readAllBytes(dir.resolve(node.get("file").asText())));
                } catch (java.io.IOException exc) {
                    throw new IllegalArgumentException(exc);
                }
            }
        }
        return ofString(node.asText());
    }

    /** OLE date: days since 30.12.1899, local wall-clock time. */
    static double toOle(LocalDateTime t) {
        long millis = t.atZone(ZoneId.of("UTC")).toInstant().toEpochMilli();
        return millis / 8.64e7 + 25569;
    }

    static LocalDateTime fromOle(double ole) {
        long millis = Math.round((ole - 25569) * 8.64e7);
        return LocalDateTime.ofInstant(java.time.Instant.ofEpochMilli(millis), ZoneId.of("UTC"));
    }

    int asInt(String name) throws HresultNotNullException {
        if (v instanceof Number) {
            return ((Number) v).intValue();
        }
        try {
            return Integer.parseInt(asString().trim());
        } catch (NumberFormatException exc) {
            throw new HresultNotNullException("parameter " + name + " is not an integer: " + v);
        }
    }

    double asDouble(String name) throws HresultNotNullException {
        if (v instanceof Number) {
            return ((Number) v).doubleValue();
        }
        try {
            return Double.parseDouble(asString().trim());
        } catch (NumberFormatException exc) {
            throw new HresultNotNullException("parameter " + name + " is not a number: " + v);
        }
    }

    String asString() {
        if (v instanceof byte[]) {
            return new String((byte[]) v, StandardCharsets.UTF_8);
        }
        if (type == AegisConstants.ETPDateTime) {
            return fromOle((Double) v).format(DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss"));
        }
        return String.valueOf(v);
    }

    byte[] asBytes() {
        return v instanceof byte[] ? (byte[]) v : asString().getBytes(StandardCharsets.UTF_8);
    }

    Object toJson() {
        return v instanceof byte[] ? Base64.getEncoder().encodeToString((byte[]) v) : v;
    }
}
