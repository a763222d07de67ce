/*
 * Fixed server addresses: one base host and the page and version-check endpoints built from it.
 */
package com.callerix.sppet.utils.XutilsUtil;

public class HttpUrl {
	public static final String baseUrl = "https://www.app-host.example";
	public static final String url = baseUrl + "/mobile/index.html";
	public static final String version = baseUrl + "/device/version_check.do";
}
