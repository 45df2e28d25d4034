/*
 * UriInfoImpl whose path comes from AdaptersHTTPUtils.getPathToMatch on the stored message rather
 * than from the base class, and whose getPath returns that path relative, without its leading
 * slash.
 */
package com.galletro.caf.cxf.jaxrs.utils;

import javax.ws.rs.core.MultivaluedMap;

import org.apache.cxf.jaxrs.impl.UriInfoImpl;
import org.apache.cxf.jaxrs.utils.HttpUtils;
import org.apache.cxf.message.Message;

public class AdaptersUriInfoImpl extends UriInfoImpl {

    private Message m;

    public AdaptersUriInfoImpl(Message m) {
        super(m);
        this.m = m;
    }

    public AdaptersUriInfoImpl(Message m,
            MultivaluedMap<String, String> templateParams) {
        super(m, templateParams);
        this.m = m;
    }

    public Message getMessage() {
        return m;
    }

    public String getPath(boolean decode) {
        String value = doGetPath(decode, true);
        // One leading slash is removed, so "/orders/7" becomes "orders/7", but a lone "/" is
        // returned unchanged because its length is 1.
        if (value.length() > 1 && value.startsWith("/")) {
            return value.substring(1);
        } else {
            return value;
        }
    }

    protected String doGetPath(boolean decode, boolean addSlash) {
        String path = AdaptersHTTPUtils.getPathToMatch(getMessage(), addSlash);

        return decode ? HttpUtils.pathDecode(path) : path;
    }
}
