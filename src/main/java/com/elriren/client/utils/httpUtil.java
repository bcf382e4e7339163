/*
 * Sends form, query and multipart requests and downloads files over HttpURLConnection. Every
 * request is made through open, which applies rewrite and the timeouts. Every request passes
 * check, which turns a status of 400 or more into an IOException. String results are the whole
 * body decoded as UTF-8, and readBody and downFile disconnect in a finally block.
 */
package com.elriren.client.utils;

import com.elriren.client.App;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * HTTP helper. Every request goes to the base URL in the "server_url" preference
 * (scheme://host[:port]) instead of the one the URL names; unset, the URL is used as written.
 */
public class httpUtil {

    /**
     * Milliseconds, used for both the connect and the read timeout, so a read that gets no data
     * for 15 seconds also fails.
     */
    private static final int TIMEOUT = 15000;
    /**
     * Multipart header and boundary lines must end in CR LF.
     */
    private static final String CRLF = "\r\n";

    /** Form POST (application/x-www-form-urlencoded, UTF-8); returns the body. */
    public static String post(String url, HashMap<String, String> params) throws Exception {
        HttpURLConnection conn = open(url);
        conn.setRequestMethod("POST");
        conn.setDoOutput(true);
        conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
        try (OutputStream out = conn.getOutputStream()) {
            // If every value is null, the body is empty.
            out.write(encode(params).getBytes("UTF-8"));
        }
        return readBody(conn);
    }

    /** GET with the params (may be null) appended to the query; returns the body. */
    public static String get(String url, HashMap<String, String> params) throws Exception {
        if (params != null && !params.isEmpty()) {
            url += (url.contains("?") ? "&" : "?") + encode(params);
        }
        return readBody(open(url));
    }

    /** Multipart POST of the fields and one file part named "file". */
    public static String postFile(String url, HashMap<String, String> params, String filePath) throws Exception {
        return postFiles(url, params, Collections.singletonList(filePath));
    }

    /** Multipart POST of the fields and one file part named "file" per path. */
    public static String postFiles(String url, HashMap<String, String> params, List<String> filePaths) throws Exception {
        // A boundary that changes on each call: "----" followed by the hex digits of
        // System.nanoTime().
        String boundary = "----" + Long.toHexString(System.nanoTime());
        HttpURLConnection conn = open(url);
        conn.setRequestMethod("POST");
        conn.setDoOutput(true);
        conn.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);
        try (OutputStream out = conn.getOutputStream()) {
            // params must not be null here, unlike in get; fields with a null value are left out.
            for (Map.Entry<String, String> e : params.entrySet()) {
                if (e.getValue() == null) {
                    continue;
                }
                // Each field part is a boundary line, a disposition line naming the key, a
                // text/plain type line, a blank line, then the value and CR LF.
                out.write(("--" + boundary + CRLF
                        + "Content-Disposition: form-data; name=\"" + e.getKey() + "\"" + CRLF
                        + "Content-Type: text/plain; charset=UTF-8" + CRLF + CRLF
                        + e.getValue() + CRLF).getBytes("UTF-8"));
            }
            // Every file part uses the same form name "file" and sends only the file's base name.
            for (String path : filePaths) {
                File f = new File(path);
                out.write(("--" + boundary + CRLF
                        + "Content-Disposition: form-data; name=\"file\"; filename=\"" + f.getName() + "\"" + CRLF
                        + "Content-Type: application/octet-stream" + CRLF + CRLF).getBytes("UTF-8"));
                try (InputStream in = new FileInputStream(f)) {
                    FileUtils.copy(in, out);
                }
                // Ends the file's bytes so the next boundary starts on its own line.
                out.write(CRLF.getBytes("UTF-8"));
            }
            // The closing boundary ends with two dashes and marks the end of the multipart body.
            out.write(("--" + boundary + "--" + CRLF).getBytes("UTF-8"));
        }
        return readBody(conn);
    }

    /** Streams the response body of a GET into destPath. */
    public static void downFile(String url, String destPath) throws Exception {
        HttpURLConnection conn = open(url);
        try {
            // For a status of 400 or more this throws before destPath is opened, so an error page
            // is never written into the file.
            check(conn);
            try (InputStream in = conn.getInputStream(); OutputStream out = new FileOutputStream(destPath)) {
                FileUtils.copy(in, out);
            }
        } finally {
            conn.disconnect();
        }
    }

    private static HttpURLConnection open(String url) throws IOException {
        // openConnection does not connect yet, so the timeouts set next still apply to the first
        // connect.
        HttpURLConnection conn = (HttpURLConnection) new URL(rewrite(url)).openConnection();
        conn.setConnectTimeout(TIMEOUT);
        conn.setReadTimeout(TIMEOUT);
        return conn;
    }

    /** Replaces scheme://host[:port] of the URL with the "server_url" preference, when set. */
    static String rewrite(String url) {
        // Read through App.self on every request, so a change to server_url applies from the next
        // call.
        String base = SharePreferenceUtil.getString(App.self, "server_url");
        if (base.isEmpty()) {
            return url;
        }
        // The first slash after "://" is where the path begins.
        int slash = url.indexOf('/', url.indexOf("://") + 3);
        return base.replaceAll("/+$", "") + (slash < 0 ? "" : url.substring(slash));
    }

    /**
     * Keys and values are percent-encoded as UTF-8, with spaces turned into +; pairs with a null
     * value are skipped, and & goes only between pairs that were written.
     */
    private static String encode(Map<String, String> params) throws IOException {
        StringBuilder sb = new StringBuilder();
        for (Map.Entry<String, String> e : params.entrySet()) {
            if (e.getValue() == null) {
                continue;
            }
            if (sb.length() > 0) {
                sb.append('&');
            }
            sb.append(URLEncoder.encode(e.getKey(), "UTF-8")).append('=').append(URLEncoder.encode(e.getValue(), "UTF-8"));
        }
        return sb.toString();
    }

    private static void check(HttpURLConnection conn) throws IOException {
        // getResponseCode sends the request if it has not gone yet, then reads the status line.
        int code = conn.getResponseCode();
        if (code >= 400) {
            throw new IOException("HTTP " + code + " for " + conn.getURL());
        }
    }

    /**
     * Buffers the whole body in memory, then decodes it as UTF-8 whatever charset the server
     * declares.
     */
    private static String readBody(HttpURLConnection conn) throws IOException {
        try {
            check(conn);
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            try (InputStream in = conn.getInputStream()) {
                FileUtils.copy(in, body);
            }
            return body.toString("UTF-8");
        } finally {
            conn.disconnect();
        }
    }
}
