package com.brametix.getirali.WebService;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URI;
import java.net.URL;
import java.net.URLEncoder;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Blocking POSTs to the web service, run on the caller's thread. Each call returns the response
 * body, or null when the request fails or the status is not 2xx.
 * When the system property getirali.serviceBase is set (for example "http://127.0.0.1:8080"), it
 * replaces the scheme, host and port of every URL given here; path and query stay.
 */
public class ServiceForUser {

    private static final String SERVICE_BASE = "getirali.serviceBase";
    private static final String FORM_TYPE = "application/x-www-form-urlencoded; charset=UTF-8";

    /**
     * Sends the map form-encoded (UTF-8).
     */
    public String webServicePost(String url, Map<String, String> params) {
        return post(url, params, null, FORM_TYPE);
    }

    /**
     * Sends the map form-encoded, with the base64 image as the form field "Image".
     */
    public String webServicePostURL(String url, Map<String, String> params, String base64Image) {
        Map<String, String> form = new LinkedHashMap<>(params);
        form.put("Image", base64Image);
        return post(url, form, null, FORM_TYPE);
    }

    /**
     * Sends body as it is, as JSON.
     */
    public String webServicePostBodyURL(String url, String body) {
        return post(url, null, body, "application/json; charset=UTF-8");
    }

    private String post(String url, Map<String, String> form, String body, String contentType) {
        HttpURLConnection connection = null;
        try {
            byte[] data = (form != null ? encode(form) : body).getBytes("UTF-8");
            connection = (HttpURLConnection) new URL(serviceUrl(url)).openConnection();
            connection.setRequestMethod("POST");
            connection.setConnectTimeout(30000);
            connection.setReadTimeout(120000);
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", contentType);
            connection.setFixedLengthStreamingMode(data.length);
            OutputStream out = connection.getOutputStream();
            out.write(data);
            out.close();

            int code = connection.getResponseCode();
            if (code < 200 || code >= 300)
                return null;

            InputStream in = connection.getInputStream();
            ByteArrayOutputStream result = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            int read;
            while ((read = in.read(buffer)) != -1)
                result.write(buffer, 0, read);
            in.close();
            return result.toString("UTF-8");
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        } finally {
            if (connection != null)
                connection.disconnect();
        }
    }

    private static String encode(Map<String, String> form) throws Exception {
        StringBuilder builder = new StringBuilder();
        for (Map.Entry<String, String> entry : form.entrySet()) {
            if (builder.length() > 0)
                builder.append('&');
            builder.append(URLEncoder.encode(entry.getKey(), "UTF-8")).append('=')
                    .append(URLEncoder.encode(entry.getValue(), "UTF-8"));
        }
        return builder.toString();
    }

    /**
     * With the setting present, "https://host.example/a/GetTicket?x=1" becomes
     * "<setting>/a/GetTicket?x=1".
     */
    private static String serviceUrl(String url) throws Exception {
        String base = System.getProperty(SERVICE_BASE);
        if (base == null || base.isEmpty())
            return url;
        URI uri = new URI(url);
        String rest = uri.getRawPath() == null ? "" : uri.getRawPath();
        if (uri.getRawQuery() != null)
            rest += "?" + uri.getRawQuery();
        return base.replaceAll("/+$", "") + rest;
    }
}
