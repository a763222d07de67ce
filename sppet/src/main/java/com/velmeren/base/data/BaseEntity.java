/*
 * Turns an entity's Gson-serialized fields into a URL query string: toUrl serializes to JSON,
 * reads it back as a map through JsonUtils, and joins URL-encoded key=value pairs with "&".
 */
package com.velmeren.base.data;

import com.velmeren.utils.JsonUtils;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Map;

import com.google.gson.Gson;
import com.google.gson.annotations.Expose;

public abstract class BaseEntity {

	@Expose
	public final static int NULL = -100;

	public String toUrl() {
		String jsonstr = this.toJsonStr();
		Map<String, Object> map = null;
		try {
			map = JsonUtils.toMap(jsonstr);
		} catch (Exception e) {
			e.printStackTrace();
		}
		String s = "";
		boolean isFirst = true;
		for (String str : map.keySet()) {
			String tmp = String.valueOf(map.get(str));
			// Entries whose value text equals "-100" (NULL) are left out, so a="x" with b="-100"
			// gives "a=x". The "&" goes only before the second and later kept pairs.
			if (!String.valueOf(BaseEntity.NULL).equals(tmp)) {
				if (isFirst) {
					isFirst = false;
				} else {
					s = s + "&";
				}
				s = s + encode(str) + "=" + encode(tmp);
			}
		}
		return s;
	}

	public String toJsonStr() {
		Gson gson = new Gson();
		return gson.toJson(this, this.getClass());
	}

	private static String encode(String value) {
		try {
			return URLEncoder.encode(value, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			throw new RuntimeException(e);
		}
	}
}
