// Stand-in for a Firestore query (see FirebaseFirestore): equality and greater-than filters
// (numbers with numbers, strings with strings, Timestamps with Timestamps), one orderBy and a
// limit, run against the store's file when get() is called; the result comes on the main thread.
package com.google.firebase.firestore;

import com.google.android.gms.tasks.Task;
import com.google.firebase.LocalStore;
import com.google.firebase.Timestamp;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Objects;

/**
 * Runs the filters, order and limit over the whole collection read from the store's file; a filter
 * or order field is looked up only as a top-level key here, so a dotted name is not followed into
 * nested maps as Firestore does.
 */
public class Query {

    public enum Direction {
        ASCENDING,
        DESCENDING
    }

    final String path;
    private final List<Filter> filters;
    private final String orderField;
    private final Direction direction;
    private final long limit;

    Query(String path) {
        this(path, new ArrayList<Filter>(), null, Direction.ASCENDING, -1);
    }

    private Query(String path, List<Filter> filters, String orderField, Direction direction, long limit) {
        this.path = path;
        this.filters = filters;
        this.orderField = orderField;
        this.direction = direction;
        this.limit = limit;
    }

    public Query whereEqualTo(String field, Object value) {
        return where(new Filter(field, false, value));
    }

    public Query whereGreaterThan(String field, Object value) {
        return where(new Filter(field, true, value));
    }

    private Query where(Filter filter) {
        List<Filter> all = new ArrayList<>(filters);
        all.add(filter);
        return new Query(path, all, orderField, direction, limit);
    }

    public Query orderBy(String field, Direction direction) {
        return new Query(path, filters, field, direction, limit);
    }

    /**
     * Zero or a negative limit is accepted here (zero gives no documents, a negative one means no
     * limit), where Firestore throws for any limit that is not positive.
     */
    public Query limit(long limit) {
        return new Query(path, filters, orderField, direction, limit);
    }

    @SuppressWarnings("unchecked")
    public Task<QuerySnapshot> get() {
        JSONObject collection = LocalStore.read(FirebaseFirestore.FILE).optJSONObject(path);
        List<String> ids = new ArrayList<>();
        if (collection != null) {
            for (Iterator<String> keys = collection.keys(); keys.hasNext(); ) {
                ids.add(keys.next());
            }
        }
        Collections.sort(ids);
        List<QueryDocumentSnapshot> documents = new ArrayList<>();
        for (String id : ids) {
            Map<String, Object> data = (Map<String, Object>) LocalStore.fromJson(collection.opt(id));
            if (matches(data)) {
                documents.add(new QueryDocumentSnapshot(id, data));
            }
        }
        // As Firestore: ordered by the orderBy field, else by the greater-than field, then by id;
        // documents without that field are left out.
        String field = orderField;
        for (Filter filter : filters) {
            if (field == null && filter.greater) {
                field = filter.field;
            }
        }
        if (field != null) {
            final String by = field;
            documents.removeIf(document -> !document.getData().containsKey(by));
            Collections.sort(documents, (a, b) -> {
                int order = order(a.get(by), b.get(by));
                return order != 0 ? order : a.getId().compareTo(b.getId());
            });
            if (direction == Direction.DESCENDING) {
                Collections.reverse(documents);
            }
        }
        if (limit >= 0 && documents.size() > limit) {
            documents = new ArrayList<>(documents.subList(0, (int) limit));
        }
        return LocalStore.done(new QuerySnapshot(documents));
    }

    private boolean matches(Map<String, Object> data) {
        for (Filter filter : filters) {
            if (!data.containsKey(filter.field)) {
                return false;
            }
            Object value = data.get(filter.field);
            Integer compared = compare(value, filter.value);
            if (filter.greater) {
                if (compared == null || compared <= 0) {
                    return false;
                }
            } else if (compared != null ? compared != 0 : !Objects.equals(value, filter.value)) {
                return false;
            }
        }
        return true;
    }

    /** The order of two values of one kind, or null when they are of different kinds. */
    private static Integer compare(Object a, Object b) {
        if (a instanceof Number && b instanceof Number) {
            return Double.compare(((Number) a).doubleValue(), ((Number) b).doubleValue());
        }
        if (a instanceof String && b instanceof String) {
            return ((String) a).compareTo((String) b);
        }
        if (a instanceof Timestamp && b instanceof Timestamp) {
            return ((Timestamp) a).compareTo((Timestamp) b);
        }
        if (a instanceof Boolean && b instanceof Boolean) {
            return ((Boolean) a).compareTo((Boolean) b);
        }
        return null;
    }

    /** Values of different kinds are ordered by kind, as Firestore orders them. */
    private static int order(Object a, Object b) {
        int kinds = kind(a) - kind(b);
        Integer compared = compare(a, b);
        return kinds != 0 ? kinds : compared != null ? compared : 0;
    }

    private static int kind(Object value) {
        return value == null ? 0 : value instanceof Boolean ? 1 : value instanceof Number ? 2
                : value instanceof Timestamp ? 3 : value instanceof String ? 4 : 5;
    }

    private static final class Filter {
        final String field;
        final boolean greater;
        final Object value;

        Filter(String field, boolean greater, Object value) {
            this.field = field;
            this.greater = greater;
            this.value = value;
        }
    }
}
