// Part of the stand-ins for Firebase Firestore, Realtime Database, Storage, Remote Config and
// Instance ID, which can't reach the maker's Firebase project: it says where their data lives on
// this machine, reads and writes their JSON files there, maps stored values onto the app's classes,
// and completes their Tasks on the main thread as Firebase does.
//
// The data folder is the system property firebase.stub.dir if set, else firebase-stub in the app's
// files dir; the app's Context comes from Fabric.with, the first call in Application.onCreate.
package com.google.firebase;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskCompletionSource;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public final class LocalStore {
    public static final String DIR_PROPERTY = "firebase.stub.dir";
    /** The key of a Timestamp in the JSON files: {"$timestamp": milliseconds}. */
    static final String TIMESTAMP = "$timestamp";
    private static final String TAG = "LocalStore";
    private static Context context;

    private LocalStore() {
    }

    public static void setContext(Context appContext) {
        context = appContext;
    }

    public static Context getContext() {
        return context;
    }

    public static File dir() {
        String path = System.getProperty(DIR_PROPERTY);
        return path != null ? new File(path) : new File(context.getFilesDir(), "firebase-stub");
    }

    /** The JSON object kept in the data folder under this name; an empty one if there is none yet. */
    public static synchronized JSONObject read(String name) {
        File file = new File(dir(), name);
        if (!file.exists()) {
            return new JSONObject();
        }
        byte[] bytes = new byte[(int) file.length()];
        try (DataInputStream in = new DataInputStream(new FileInputStream(file))) {
            in.readFully(bytes);
            return new JSONObject(new String(bytes, StandardCharsets.UTF_8));
        } catch (IOException | JSONException e) {
            throw new IllegalStateException("Cannot read " + file, e);
        }
    }

    public static synchronized void write(String name, JSONObject json) {
        File file = new File(dir(), name);
        file.getParentFile().mkdirs();
        try (Writer out = new OutputStreamWriter(new FileOutputStream(file), StandardCharsets.UTF_8)) {
            out.write(json.toString(2));
        } catch (IOException | JSONException e) {
            throw new IllegalStateException("Cannot write " + file, e);
        }
    }

    public static void put(JSONObject object, String key, Object json) {
        try {
            object.put(key, json);
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
    }

    /**
     * A stored JSON value as Firebase hands it out: objects as Maps (keys in order), whole numbers
     * as Long, {"$timestamp": ms} as a Timestamp.
     */
    public static Object fromJson(Object json) {
        if (json instanceof JSONObject) {
            JSONObject object = (JSONObject) json;
            if (object.length() == 1 && object.has(TIMESTAMP)) {
                return new Timestamp(new Date(object.optLong(TIMESTAMP)));
            }
            Map<String, Object> map = new TreeMap<>();
            for (Iterator<String> keys = object.keys(); keys.hasNext(); ) {
                String key = keys.next();
                map.put(key, fromJson(object.opt(key)));
            }
            return map;
        }
        if (json instanceof JSONArray) {
            JSONArray array = (JSONArray) json;
            List<Object> list = new ArrayList<>();
            for (int i = 0; i < array.length(); i++) {
                list.add(fromJson(array.opt(i)));
            }
            return list;
        }
        if (json instanceof Integer) {
            return ((Integer) json).longValue();
        }
        return json == JSONObject.NULL ? null : json;
    }

    public static Object toJson(Object value) {
        if (value instanceof Timestamp) {
            JSONObject object = new JSONObject();
            put(object, TIMESTAMP, ((Timestamp) value).toDate().getTime());
            return object;
        }
        if (value instanceof Map) {
            JSONObject object = new JSONObject();
            for (Map.Entry<?, ?> entry : ((Map<?, ?>) value).entrySet()) {
                put(object, String.valueOf(entry.getKey()), toJson(entry.getValue()));
            }
            return object;
        }
        if (value instanceof List) {
            JSONArray array = new JSONArray();
            for (Object item : (List<?>) value) {
                array.put(toJson(item));
            }
            return array;
        }
        return value == null ? JSONObject.NULL : value;
    }

    /**
     * A new object of the class (through its no-argument constructor) with each key set through
     * the setter Firebase names after it (setDate for "date": leading capitals of the setter's
     * name lowercased) or else the field of exactly that name ("AccountEmail"). Numbers are fitted
     * to the setter's or field's type; keys with neither are skipped with a warning, as Firebase
     * does.
     */
    public static <T> T toObject(Map<String, Object> data, Class<T> type) {
        try {
            Constructor<T> constructor = type.getDeclaredConstructor();
            constructor.setAccessible(true);
            T object = constructor.newInstance();
            for (Map.Entry<String, Object> entry : new TreeMap<>(data).entrySet()) {
                String key = entry.getKey();
                Method setter = setter(type, key);
                Field field = setter == null ? field(type, key) : null;
                if (setter == null && field == null) {
                    Log.w(TAG, "No setter/field for " + key + " found on class " + type.getName());
                    continue;
                }
                Class<?> target = setter != null ? setter.getParameterTypes()[0] : field.getType();
                Object value = fit(entry.getValue(), target);
                if (value == null && target.isPrimitive()) {
                    continue;
                }
                if (setter != null) {
                    setter.invoke(object, value);
                } else {
                    field.setAccessible(true);
                    field.set(object, value);
                }
            }
            return object;
        } catch (ReflectiveOperationException e) {
            throw new RuntimeException("Could not map the data to " + type.getName(), e);
        }
    }

    private static Method setter(Class<?> type, String key) {
        for (Method method : type.getMethods()) {
            String name = method.getName();
            if (name.startsWith("set") && method.getParameterTypes().length == 1
                    && !Modifier.isStatic(method.getModifiers()) && propertyName(name.substring(3)).equals(key)) {
                return method;
            }
        }
        return null;
    }

    private static String propertyName(String name) {
        char[] chars = name.toCharArray();
        for (int i = 0; i < chars.length && Character.isUpperCase(chars[i]); i++) {
            chars[i] = Character.toLowerCase(chars[i]);
        }
        return new String(chars);
    }

    private static Field field(Class<?> type, String name) {
        for (Class<?> c = type; c != null; c = c.getSuperclass()) {
            for (Field field : c.getDeclaredFields()) {
                if (field.getName().equals(name) && (field.getModifiers() & (Modifier.STATIC | Modifier.TRANSIENT)) == 0) {
                    return field;
                }
            }
        }
        return null;
    }

    private static Object fit(Object value, Class<?> target) {
        if (!(value instanceof Number)) {
            return value;
        }
        Number number = (Number) value;
        if (target == int.class || target == Integer.class) {
            return number.intValue();
        }
        if (target == long.class || target == Long.class) {
            return number.longValue();
        }
        if (target == double.class || target == Double.class) {
            return number.doubleValue();
        }
        if (target == float.class || target == Float.class) {
            return number.floatValue();
        }
        return value;
    }

    public static void onMain(Runnable runnable) {
        new Handler(Looper.getMainLooper()).post(runnable);
    }

    /** A Task that succeeds with this result on the main thread. */
    public static <T> Task<T> done(final T result) {
        final TaskCompletionSource<T> source = new TaskCompletionSource<>();
        onMain(() -> source.setResult(result));
        return source.getTask();
    }

    /** A Task that fails with this exception on the main thread. */
    public static <T> Task<T> failed(final Exception exception) {
        final TaskCompletionSource<T> source = new TaskCompletionSource<>();
        onMain(() -> source.setException(exception));
        return source.getTask();
    }
}
