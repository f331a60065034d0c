/*
 * Stand-in for sardine-android's OkHttpSardine: a WebDAV PROPFIND over okhttp, parsed with the JDK's DOM parser.
 * Only the members that driversupport/webdav calls.
 */
package com.thegrizzlylabs.sardineandroid.impl;

import com.thegrizzlylabs.sardineandroid.DavResource;
import com.thegrizzlylabs.sardineandroid.Sardine;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

import java.io.IOException;
import java.io.InputStream;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import javax.xml.namespace.QName;
import javax.xml.parsers.DocumentBuilderFactory;

import okhttp3.Credentials;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

public class OkHttpSardine implements Sardine {
    private static final String DAV = "DAV:";
    private final OkHttpClient client;
    private String authorization;

    public OkHttpSardine(OkHttpClient client) {
        this.client = client;
    }

    @Override
    public void setCredentials(String username, String password, boolean isPreemptive) {
        // isPreemptive is ignored: the Basic header is always sent up front, whereas
        // sardine-android sends it only after a challenge when the flag is false.
        authorization = Credentials.basic(username, password);
    }

    @Override
    public List<DavResource> list(String url, int depth, Set<QName> props) throws IOException {
        StringBuilder body = new StringBuilder("<?xml version=\"1.0\" encoding=\"utf-8\"?><d:propfind xmlns:d=\"DAV:\"><d:prop>");
        for (QName prop : props) {
            body.append("<d:").append(prop.getLocalPart()).append("/>");
        }
        body.append("</d:prop></d:propfind>");
        Request.Builder request = new Request.Builder().url(url)
                .header("Depth", String.valueOf(depth))
                .method("PROPFIND", RequestBody.create(body.toString(), MediaType.get("application/xml; charset=utf-8")));
        if (authorization != null) {
            request.header("Authorization", authorization);
        }
        try (Response response = client.newCall(request.build()).execute()) {
            if (response.code() != 207 && !response.isSuccessful()) {
                throw new IOException("PROPFIND " + url + ": HTTP " + response.code());
            }
            return parse(response.body().byteStream());
        }
    }

    private static List<DavResource> parse(InputStream in) throws IOException {
        List<DavResource> resources = new ArrayList<>();
        try {
            DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
            factory.setNamespaceAware(true);
            Document doc = factory.newDocumentBuilder().parse(in);
            NodeList responses = doc.getElementsByTagNameNS(DAV, "response");
            for (int i = 0; i < responses.getLength(); i++) {
                Element response = (Element) responses.item(i);
                String href = text(response, "href");
                String length = text(response, "getcontentlength");
                resources.add(new DavResource(href == null ? null : URLDecoder.decode(href, StandardCharsets.UTF_8.name()),
                        text(response, "getcontenttype"), length == null ? null : Long.valueOf(length.trim())));
            }
        } catch (IOException e) {
            throw e;
        } catch (Exception e) {
            throw new IOException("bad PROPFIND answer", e);
        }
        return resources;
    }

    private static String text(Element parent, String name) {
        NodeList nodes = parent.getElementsByTagNameNS(DAV, name);
        return nodes.getLength() == 0 ? null : nodes.item(0).getTextContent();
    }
}
