// Stand-in for xUtils 2 (com.lidroid.xutils), which no Maven registry serves.
// Written from the app's call sites: new RequestParams() and addBodyParameter(String, String).
package com.lidroid.xutils.http;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

/** Form parameters of a request, kept in the order they were added. */
public class RequestParams {

    private final List<String[]> bodyParams = new ArrayList<String[]>();

    public RequestParams() {
    }

    /** value may be null; it is then sent as an empty value ("name="). */
    public void addBodyParameter(String name, String value) {
        bodyParams.add(new String[] {name, value});
    }

    /**
     * Used by HttpUtils: the parameters as application/x-www-form-urlencoded UTF-8 text
     * (the POST body, or the query string of a GET).
     */
    public String toFormEncoded() {
        StringBuilder sb = new StringBuilder();
        try {
            for (String[] p : bodyParams) {
                if (sb.length() > 0) {
                    sb.append('&');
                }
                sb.append(URLEncoder.encode(p[0], "UTF-8")).append('=');
                if (p[1] != null) {
                    sb.append(URLEncoder.encode(p[1], "UTF-8"));
                }
            }
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
        return sb.toString();
    }
}
