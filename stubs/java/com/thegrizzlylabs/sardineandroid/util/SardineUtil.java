/*
 * Stand-in for sardine-android's SardineUtil: only the QName helper that driversupport/webdav calls.
 */
package com.thegrizzlylabs.sardineandroid.util;

import javax.xml.namespace.QName;

public final class SardineUtil {
    public static final String DEFAULT_NAMESPACE_URI = "DAV:";
    public static final String DEFAULT_NAMESPACE_PREFIX = "d";

    private SardineUtil() {
    }

    public static QName createQNameWithDefaultNamespace(String key) {
        return new QName(DEFAULT_NAMESPACE_URI, key, DEFAULT_NAMESPACE_PREFIX);
    }
}
