/*
 * Stand-in for the security system's native core (JNIWrap.dll), see stubs/aegis-core/README.md.
 * The typed object store: types with their state groups and message descriptions, objects with
 * parameters, parameter rows and states, links with link data, and the event database
 * (EVENTS_PROTOCOL in an embedded HSQLDB), all loaded from one JSON data file.
 */
package standin.aegiscore;

import java.io.IOException;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;

import ru.renvorix.aegis.JNICoreWrap.AegisConstants;
import ru.renvorix.aegis.JNICoreWrap.HresultNotNullException;

final class Store {
    static final String DATA_PROPERTY = "aegis.standin.data";
    static final String DEFAULT_DATA = "site.json";

    static final class TypeInfo {
        String name;
        String prototype = "";
        final List<String> stateNames = new ArrayList<>();
        final List<Integer> statePriorities = new ArrayList<>();
        final List<JsonNode> stateDescriptions = new ArrayList<>();
        final List<Map<String, Value>> messages = new ArrayList<>();
    }

    static final class Obj {
        String type;
        String guid;
        String name;
        Obj parent;
        String compName;
        final Map<String, Value> params = new LinkedHashMap<>();
        final Map<String, List<Map<String, Value>>> rows = new LinkedHashMap<>();
        char[] states;
        String statesData = "";
    }

    static final class Link {
        Obj linking;
        Obj linked;
        String data;
    }

    private static Store instance;

    final String compName;
    final long revision;
    final Map<String, TypeInfo> types = new LinkedHashMap<>();
    final Map<String, Obj> objects = new LinkedHashMap<>();
    final List<Link> links = new ArrayList<>();
    private final Connection db;

    static synchronized Store get() {
        if (instance == null) {
            instance = new Store(Paths.get(System.getProperty(DATA_PROPERTY, DEFAULT_DATA)).toAbsolutePath());
        }
        return instance;
    }

    private Store(Path file) {
        try {
            JsonNode root = new ObjectMapper().readTree(file.toFile());
            Path dir = file.getParent();
            compName = root.path("computer").asText();
            revision = root.path("revision").asLong();
            for (Iterator<Map.Entry<String, JsonNode>> it = root.path("types").fields(); it.hasNext();) {
                Map.Entry<String, JsonNode> e = it.next();
                TypeInfo t = new TypeInfo();
                t.name = e.getValue().path("name").asText(e.getKey());
                t.prototype = e.getValue().path("prototype").asText("");
                JsonNode states = e.getValue().path("states");
                for (JsonNode g : states.isTextual() ? root.path("stateGroups").path(states.asText()) : states) {
                    t.stateNames.add(g.path("name").asText());
                    t.statePriorities.add(g.path("priority").asInt());
                    t.stateDescriptions.add(g.path("descriptions"));
                }
                for (JsonNode m : e.getValue().path("messages")) {
                    t.messages.add(params(m, dir));
                }
                types.put(e.getKey(), t);
            }
            for (JsonNode o : root.path("objects")) {
                Obj obj = new Obj();
                obj.type = o.path("type").asText();
                obj.guid = o.path("guid").asText().toUpperCase();
                obj.name = o.path("name").asText();
                obj.compName = o.path("comp").asText("");
                obj.parent = o.hasNonNull("parent") ? objects.get(o.get("parent").asText().toUpperCase()) : null;
                obj.params.putAll(params(o.path("params"), dir));
                for (Iterator<Map.Entry<String, JsonNode>> it = o.path("rows").fields(); it.hasNext();) {
                    Map.Entry<String, JsonNode> e = it.next();
                    List<Map<String, Value>> rows = new ArrayList<>();
                    for (JsonNode row : e.getValue()) {
                        rows.add(params(row, dir));
                    }
                    obj.rows.put(e.getKey(), rows);
                }
                obj.states = defaultStates(obj.type);
                int i = 0;
                for (JsonNode s : o.path("states")) {
                    obj.states[i++] = (char) s.asInt();
                }
                objects.put(obj.guid, obj);
            }
            for (JsonNode l : root.path("links")) {
                Link link = new Link();
                link.linking = objects.get(l.path("linking").asText().toUpperCase());
                link.linked = objects.get(l.path("linked").asText().toUpperCase());
                link.data = l.path("data").isTextual() ? l.path("data").asText() : l.path("data").toString();
                links.add(link);
            }
            db = DriverManager.getConnection("jdbc:hsqldb:mem:aegis" + UUID.randomUUID() + ";sql.syntax_mss=true", "SA", "");
            db.createStatement().execute("CREATE TABLE EVENTS_PROTOCOL (event_guid VARCHAR(64), status INT, "
                    + "type VARCHAR(64), guid VARCHAR(64), action INT, dtime TIMESTAMP)");
            try (PreparedStatement insert = db.prepareStatement("INSERT INTO EVENTS_PROTOCOL VALUES (?, ?, ?, ?, ?, ?)")) {
                for (JsonNode ev : root.path("events")) {
                    Map<String, Value> row = params(ev, dir);
                    insert.setString(1, row.get("event_guid").asString());
                    insert.setInt(2, row.get("status").asInt("status"));
                    insert.setString(3, row.get("type").asString());
                    insert.setString(4, row.get("guid").asString());
                    insert.setInt(5, row.get("action").asInt("action"));
                    insert.setTimestamp(6, Timestamp.valueOf(Value.fromOle((Double) row.get("dtime").v)));
                    insert.executeUpdate();
                }
            }
        } catch (IOException | SQLException | HresultNotNullException exc) {
            throw new IllegalStateException("core stand-in: cannot load " + file + ": " + exc.getMessage(), exc);
        }
    }

    static Map<String, Value> params(JsonNode node, Path dir) {
        Map<String, Value> params = new LinkedHashMap<>();
        for (Iterator<Map.Entry<String, JsonNode>> it = node.fields(); it.hasNext();) {
            Map.Entry<String, JsonNode> e = it.next();
            params.put(e.getKey(), Value.fromJson(e.getValue(), dir));
        }
        return params;
    }

    char[] defaultStates(String type) {
        TypeInfo t = types.get(type);
        char[] states = new char[t == null ? 0 : t.stateNames.size()];
        java.util.Arrays.fill(states, AegisConstants.STATE_NO_ALARM);
        return states;
    }

    TypeInfo type(String type) throws HresultNotNullException {
        TypeInfo t = types.get(type);
        if (t == null) {
            throw new HresultNotNullException("unknown type " + type);
        }
        return t;
    }

    synchronized Obj object(String type, String guid) throws HresultNotNullException {
        Obj obj = guid == null ? null : objects.get(guid.toUpperCase());
        if (obj == null || !obj.type.equalsIgnoreCase(type)) {
            throw new HresultNotNullException("object not found: " + type + " " + guid);
        }
        return obj;
    }

    synchronized List<Obj> select(java.util.function.Predicate<Obj> filter) {
        List<Obj> result = new ArrayList<>();
        for (Obj obj : objects.values()) {
            if (filter.test(obj)) {
                result.add(obj);
            }
        }
        return result;
    }

    static boolean isAncestor(Obj ancestor, Obj obj) {
        for (Obj p = obj.parent; p != null; p = p.parent) {
            if (p == ancestor) {
                return true;
            }
        }
        return false;
    }

    synchronized List<Obj> linked(Obj obj, boolean linkedByObj) {
        List<Obj> result = new ArrayList<>();
        for (Link l : links) {
            if (linkedByObj && l.linking == obj) {
                result.add(l.linked);
            } else if (!linkedByObj && l.linked == obj) {
                result.add(l.linking);
            }
        }
        return result;
    }

    synchronized Link link(Obj linking, Obj linked) {
        for (Link l : links) {
            if (l.linking == linking && l.linked == linked) {
                return l;
            }
        }
        return null;
    }

    /** A new object; a null GUID gets a fresh one. */
    synchronized Obj create(Obj parent, String type, String name, String guid) {
        Obj obj = new Obj();
        obj.type = type;
        obj.guid = guid != null ? guid : "{" + UUID.randomUUID().toString().toUpperCase() + "}";
        obj.name = name;
        obj.parent = parent;
        obj.compName = parent == null ? compName : parent.compName;
        obj.states = defaultStates(type);
        objects.put(obj.guid, obj);
        return obj;
    }

    synchronized void delete(Obj obj) {
        objects.remove(obj.guid);
        links.removeIf(l -> l.linking == obj || l.linked == obj);
    }

    /** Runs the query as given; datetime columns read as OLE dates. */
    synchronized List<Map<String, Value>> query(String sql) throws HresultNotNullException {
        List<Map<String, Value>> rows = new ArrayList<>();
        try (java.sql.Statement st = db.createStatement(); java.sql.ResultSet rs = st.executeQuery(sql)) {
            java.sql.ResultSetMetaData meta = rs.getMetaData();
            while (rs.next()) {
                Map<String, Value> row = new LinkedHashMap<>();
                for (int i = 1; i <= meta.getColumnCount(); i++) {
                    Object v = rs.getObject(i);
                    String column = meta.getColumnLabel(i).toLowerCase();
                    if (v instanceof Timestamp) {
                        row.put(column, Value.ofDateTime(Value.toOle(((Timestamp) v).toLocalDateTime())));
                    } else if (v instanceof Number) {
                        row.put(column, v instanceof Integer ? Value.ofInt((Integer) v) : Value.ofDouble(((Number) v).doubleValue()));
                    } else {
                        row.put(column, Value.ofString(v == null ? "" : v.toString()));
                    }
                }
                rows.add(row);
            }
        } catch (SQLException exc) {
            throw new HresultNotNullException("SQL error: " + exc.getMessage());
        }
        return rows;
    }
}
