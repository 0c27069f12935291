/*
 * Subclasses turn themselves into a JSONObject; the method is package-private, so they live in
 * this package.
 */
package com.dortara.content;

import org.json.JSONObject;

/**
 * A payload that an event carries as JSON.
 */
public abstract class JsonObjectWrapper {
    abstract JSONObject toJson();
}
