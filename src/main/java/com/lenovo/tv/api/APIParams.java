/*
 * Holds the method name, session and parameter map of one call, and json() turns the whole object
 * into a JSON string through GsonUtils.
 */
package com.lenovo.tv.api;

import com.lenovo.tv.utils.GsonUtils;

import java.util.HashMap;

/**
 * JSON
 */
public class APIParams {
	public String method = "";

	public String session = "";
	public HashMap<String, Object> params = new HashMap<String, Object>();

	public APIParams() {

	}

	public APIParams(String method, String session, HashMap<String, Object> params) {
		this.method = method;
		this.session = session;
		this.params = params;
	}

	public String json() {
		return GsonUtils.encodeJSON(this);
	}
}
