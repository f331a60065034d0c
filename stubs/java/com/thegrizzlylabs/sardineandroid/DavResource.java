/*
 * Stand-in for sardine-android's DavResource: one entry of a PROPFIND multistatus answer.
 */
package com.thegrizzlylabs.sardineandroid;

public class DavResource {
    private final String path;
    private final String contentType;
    private final Long contentLength;

    /**
     * Keeps only path, type and length, unlike sardine-android's fuller DavResource.
     */
    public DavResource(String path, String contentType, Long contentLength) {
        this.path = path;
        this.contentType = contentType;
        this.contentLength = contentLength;
    }

    public String getPath() {
        return path;
    }

    public String getContentType() {
        return contentType;
    }

    public Long getContentLength() {
        return contentLength;
    }
}
