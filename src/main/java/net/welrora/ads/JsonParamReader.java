/*
 * Static helpers read typed config values for AdWrapper.parseConfig. Each reader works out a
 * validity condition and passes it with the value and default to checkValue, which decides the
 * result.
 */
package net.welrora.ads;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Reads config values with a fallback. A failed check uses the default, or throws
 * InvalidValue when there is none.
 */
public final class JsonParamReader {

    /**
     * Bit 1 of flags turns on the non-negative check; other bits are ignored.
     */
    public static int readInt(JSONObject configObject, String key, int flags, Integer defaultValue) throws InvalidValue {
        return readIntChecked(configObject, key, flags, defaultValue, "");
    }

    private static int readIntChecked(JSONObject configObject, String key, int flags, Integer defaultValue, String errorMessage) throws InvalidValue {

        Integer result;

        try {
            // A missing key, or a value getInt cannot convert, falls back to the default.
            result = configObject.getInt(key);
        } catch (JSONException e) {
            if (defaultValue != null) {
                result = defaultValue;
            } else {
                throw new InvalidValue();
            }
        }

        boolean checkPositive = (flags & 1) != 0;
        boolean condition = true;
        // With flags 1 and value -3 the condition fails, so checkDelay becomes 2000; a default is
        // never itself checked.
        if (checkPositive && result.intValue() < 0) {
            condition = false;
        }

        return (Integer) checkValue(condition, result, defaultValue, key, errorMessage);
    }

    public static long readLong(JSONObject configObject, String key, Long defaultValue, String errorMessage) throws InvalidValue {
        Long result;

        try {
            result = configObject.getLong(key);
        } catch (JSONException e) {
            if (defaultValue != null) {
                result = defaultValue;
            } else {
                throw new InvalidValue();
            }
        }

        // The condition is always true, so only a missing key can lead to the default or a throw.
        return (Long) checkValue(true, result, defaultValue, key, errorMessage);
    }

    static Object checkValue(boolean condition, Object result, Object defaultValue, String key, String errorMessage) throws InvalidValue {
        if (!condition) {
            if (defaultValue != null) {
                result = defaultValue;
            } else {
                throw new InvalidValue();
            }
        }
        return result;
    }

    public static String readString(JSONObject configObject, String key, String defaultValue) throws InvalidValue {

        // optString gives an empty string for a missing key and "null" for a JSON null, so the
        // condition treats both as absent.
        String result = configObject.optString(key);

        boolean condition = !result.equals("null") & !result.isEmpty();

        return (String) checkValue(condition, result, defaultValue, key, "");
    }

    /**
     * With no default, a missing or negative value throws; zero is accepted.
     */
    public static double readDouble(JSONObject configObject, String key, String errorMessage) throws InvalidValue {

        Double result;

        try {
            result = configObject.getDouble(key);
        } catch (JSONException e) {
            throw new InvalidValue();
        }

        boolean condition = result >= 0;

        return (Double) checkValue(condition, result, null, key, errorMessage);
    }

    /**
     * Thrown when a config value fails its check and there is no default.
     */
    public static class InvalidValue extends Exception {
    }
}
