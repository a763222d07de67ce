/*
 * Kept at runtime for NetServiceProxy, which sends a GET with the request body appended to the URL
 * as its query string.
 */
package com.velmeren.base.net;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/** A NetService call made as an HTTP GET; value is the path below the server (empty: the first argument is the URL). */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.METHOD)
public @interface GET {
    String value();
}
