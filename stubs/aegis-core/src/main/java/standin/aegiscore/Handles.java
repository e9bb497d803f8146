/*
 * Stand-in for the security system's native core (JNIWrap.dll), see stubs/aegis-core/README.md.
 * Handles: every wrapper handed to the program gets a fresh non-zero long that names one of the
 * objects below (a cursor over an object's parameters, a collection, a message ...).
 */
package standin.aegiscore;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

import ru.renvorix.aegis.JNICoreWrap.HresultNotNullException;

final class Handles {
    private static final AtomicLong next = new AtomicLong(0x1000);
    private static final Map<Long, Object> handles = new ConcurrentHashMap<>();

    static long add(Object target) {
        long handle = next.incrementAndGet();
        handles.put(handle, target);
        return handle;
    }

    static void release(long handle) {
        handles.remove(handle);
    }

    static <T> T get(long handle, Class<T> kind) throws HresultNotNullException {
        Object target = handles.get(handle);
        if (!kind.isInstance(target)) {
            throw new HresultNotNullException("invalid handle " + handle);
        }
        return kind.cast(target);
    }

    /** A walk over a list; starts on its first item. */
    static class Cursor<T> {
        final List<T> items;
        int pos;

        Cursor(List<T> items) {
            this.items = items;
        }

        int eof() {
            return pos < items.size() ? 0 : -1;
        }

        int bof() {
            return pos <= 0 ? 1 : 0;
        }

        T item() throws HresultNotNullException {
            if (pos < 0 || pos >= items.size()) {
                throw new HresultNotNullException("no current item");
            }
            return items.get(pos);
        }
    }

    /** A parameter set (an object's, or one parameter row) with its walk over the names. */
    static class Params extends Cursor<String> {
        final Map<String, Value> values;

        Params(Map<String, Value> values) {
            super(new ArrayList<>());
            this.values = values;
        }

        void first() {
            items.clear();
            items.addAll(values.keySet());
            pos = 0;
        }

        Value value(String name) throws HresultNotNullException {
            Value v = values.get(name);
            if (v == null) {
                throw new HresultNotNullException("no parameter " + name);
            }
            return v;
        }
    }

    static final class ObjRef extends Params {
        final Store.Obj obj;

        ObjRef(Store.Obj obj) {
            super(obj.params);
            this.obj = obj;
        }
    }

    static final class Msg {
        String type = "";
        String guid = "";
        int action;
        final String messageGuid = "{" + java.util.UUID.randomUUID().toString().toUpperCase() + "}";
        final TreeMap<Integer, Value> params = new TreeMap<>();
        List<Integer> walk = new ArrayList<>();
        int pos;
        int status;

        Msg copy() {
            Msg copy = new Msg();
            copy.type = type;
            copy.guid = guid;
            copy.action = action;
            copy.params.putAll(params);
            copy.status = status;
            return copy;
        }

        Value value(int index) throws HresultNotNullException {
            Value v = params.get(index);
            if (v == null) {
                throw new HresultNotNullException("no message parameter " + index);
            }
            return v;
        }
    }

    static final class States {
        final Store.Obj obj;

        States(Store.Obj obj) {
            this.obj = obj;
        }
    }

    static final class Groups {
        final String type;
        final Store.TypeInfo info;

        Groups(String type, Store.TypeInfo info) {
            this.type = type;
            this.info = info;
        }
    }
}
