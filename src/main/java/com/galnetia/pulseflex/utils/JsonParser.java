/*
 * Lazily created singleton holding one default Gson, used to turn objects into JSON and JSON back
 * into instances of a given class.
 */
package com.galnetia.pulseflex.utils;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

public class JsonParser {
	private static JsonParser mInstance = null;
	private Gson mGson = null;

	private JsonParser() {
		mGson = new GsonBuilder().create();
	}

	public static JsonParser getInstance() {
		if (mInstance == null) {
			mInstance = new JsonParser();
		}
		return mInstance;
	}

	public String objectToJson(Object obj) {
		return mGson.toJson(obj);
	}

	public Object jsonToObject(String json, Class<?> cls) {
		return mGson.fromJson(json, cls);
	}
}
