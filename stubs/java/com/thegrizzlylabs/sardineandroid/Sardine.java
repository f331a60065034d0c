/*
 * Stand-in for the WebDAV client library sardine-android (served only from JitPack, not from a registry here).
 * Only the members that driversupport/webdav calls; OkHttpSardine does a real PROPFIND over okhttp.
 */
package com.thegrizzlylabs.sardineandroid;

import java.io.IOException;
import java.util.List;
import java.util.Set;

import javax.xml.namespace.QName;

public interface Sardine {
    void setCredentials(String username, String password, boolean isPreemptive);

    List<DavResource> list(String url, int depth, Set<QName> props) throws IOException;
}
