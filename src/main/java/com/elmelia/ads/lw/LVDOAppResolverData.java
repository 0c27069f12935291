/*
 * Holds configuration parsed from a plist-style XML stream as one static map of nested HashMaps,
 * lists, strings and Integers. initialize parses the stream and publishes it through
 * setDictionary. getString and getInteger read through lookup, which accepts dotted keys for
 * nested entries. Until initialize succeeds, dataMap is null and every lookup returns null.
 */
package com.elmelia.ads.lw;

import android.util.Xml;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Stack;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class LVDOAppResolverData {

	public static HashMap<String, Object> dataMap;

	public static synchronized String getString(String key) {
		return (String) lookup(key);
	}

	/**
	 * A missing key gives null, since casting null succeeds. 0 comes back only when the stored
	 * value is not an Integer and the cast exception is caught.
	 */
	static synchronized Integer getInteger(String key) {
		Integer result = 0;
		try {
			result = (Integer) lookup(key);
		} catch (Exception e) {
			e.printStackTrace();
		}

		return result;
	}


	/**
	 * The first call copies the parsed map into dataMap. A later call keeps the old entries and
	 * stores the new map under the key dict.
	 */
	private static synchronized void setDictionary(HashMap<String, Object> newDict) {
		if (dataMap != null) {
			dataMap.put("dict", newDict);
		} else {
			dataMap = new HashMap<String, Object>(newDict);
		}
	}

	private static Object lookup(String key) {
		Object result = null;
		String[] values = key.split("\\.");

		if (values.length > 1 && dataMap != null) {
			HashMap<String, Object> currentdict = dataMap;
			// Walks one segment per level: for a.b, a must map to a HashMap holding b. The first
			// value that is not a HashMap is returned at once, including null for a missing
			// segment.
			for (int i = 0; i < values.length; i++) {
				result = currentdict.get(values[i]);
				if (result instanceof HashMap)
					currentdict = (HashMap<String, Object>) result;
				else
					return result;
			}
		}
		// Reached for single-segment keys, or when every segment resolved to a map; the whole key
		// is then looked up literally at the top level.
		if (dataMap != null) {
			result = dataMap.get(key);
		}

		return result;

	}

	public static void initialize(InputStream iStream) throws IOException, XmlPullParserException {
		if (iStream == null)
			return;
		XmlPullParser parser = Xml.newPullParser();
		parser.setInput(iStream, null);

		int eventType = parser.getEventType();
		String currentKey = null;
		Stack<HashMap<String, Object>> stack = new Stack<HashMap<String, Object>>();
		HashMap<String, Object> currentdict = null;
		HashMap<String, Object> newDict = null;
		// root map for the new set of data
		HashMap<String, Object> result = new HashMap<String, Object>();
		ArrayList<Object> currentArray = null;
		boolean isArray = false;
		// also ends the parsing once the closing plist tag is reached
		boolean dataLoaded = false;
		int arrayLevel = 0;

		while (eventType != XmlPullParser.END_DOCUMENT && !dataLoaded) {
			switch (eventType) {
			case XmlPullParser.START_DOCUMENT:

				break;
			case XmlPullParser.START_TAG:
				String name = parser.getName();
				if (name.equalsIgnoreCase("dict")) {

					// A dict before any key is the root and fills result. Nested dicts push their
					// parent so the matching end tag restores it.
					if (currentKey == null) { // ROOT

						result.clear();
						currentdict = result;
					} else {
						if (isArray) {
							newDict = new HashMap<String, Object>();
							currentArray.add(newDict);
							stack.push(currentdict);
							currentdict = newDict;
						} else {
							newDict = new HashMap<String, Object>();
							currentdict.put(currentKey, newDict);

							stack.push(currentdict);
							currentdict = newDict;
						}
					}
				} else if (name.equalsIgnoreCase("key")) {
					currentKey = parser.nextText();
					if (currentKey.equalsIgnoreCase("error"))
						dataLoaded = false;

				} else if (name.equalsIgnoreCase("integer")) {
					// Like strings, integers directly inside the array go into it.
					if (isArray && parser.getDepth() == arrayLevel + 1) {
						currentArray.add(new Integer(parser.nextText()));
					} else {
						currentdict.put(currentKey, new Integer(parser.nextText()));
					}
				} else if (name.equalsIgnoreCase("string")) {
					if (isArray && parser.getDepth() == arrayLevel + 1) {
						currentArray.add(parser.nextText());
					} else {
						currentdict.put(currentKey, parser.nextText());
					}
				} else if (name.equalsIgnoreCase("array")) {
					isArray = true;
					currentArray = new ArrayList<Object>();
					currentdict.put(currentKey, currentArray);
					arrayLevel = parser.getDepth();

				}

				break;

			case XmlPullParser.END_TAG:
				String tagName = parser.getName();
				if (tagName.equalsIgnoreCase("dict")) {
					if (!stack.empty()) {
						currentdict = stack.pop();
					}
				} else if (tagName.equalsIgnoreCase("array")) {
					currentArray = null;
					isArray = false;
				} else if (tagName.equalsIgnoreCase("plist")) {
					dataLoaded = true;
				}

				break;
			}

			eventType = parser.next();
		}
		// Without a closing plist tag, nothing is published and dataMap is cleared, dropping any
		// earlier data.
		if (dataLoaded) {
			setDictionary(result);
		} else {// The root data was not processed. roll back
			result.clear();
			dataMap = null;
		}
	}
}
