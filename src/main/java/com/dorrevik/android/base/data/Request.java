package com.dorrevik.android.base.data;

import com.dorrevik.to.UserTO;

import org.json.JSONObject;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLEncoder;

/**
 * What RequestQueue fetches: an address, the form fields it posts (name, value pairs; null for a
 * plain fetch) and the callback that hears the result.
 */
public class Request {
    private final String url;
    private final String[] fields;
    DataCallback callback;
    private int size;

    public Request(String url, String[] fields, DataCallback callback) {
        this.url = url;
        this.fields = fields;
        this.callback = callback;
    }

    public void setCallback(DataCallback callback) {
        this.callback = callback;
    }

    /**
     * @return the byte count of the reply, 0 until it has come.
     */
    public int getSize() {
        return size;
    }

    /**
     * Runs on the queue's worker thread.
     */
    final Object fetch() throws Exception {
        URLConnection connection = new URL(url).openConnection();
        if (fields != null) {
            StringBuilder form = new StringBuilder();
            // Fields must come in pairs: an odd count throws ArrayIndexOutOfBoundsException here,
            // which the queue hands to onFailure. Names go out as given; only values are encoded,
            // a null one as empty. Example: {"account", "a b", "code", null} posts
            // "account=a+b&code=".
            for (int i = 0; i < fields.length; i += 2) {
                form.append(i == 0 ? "" : "&").append(fields[i]).append('=')
                    .append(URLEncoder.encode(fields[i + 1] == null ? "" : fields[i + 1], "UTF-8"));
            }
            // On an HTTP address, turning on output makes the request a POST; a null fields array
            // leaves a GET.
            connection.setDoOutput(true);
            OutputStream out = connection.getOutputStream();
            out.write(form.toString().getBytes("UTF-8"));
            out.close();
        }
        // For an HTTP error status this throws, so such replies reach onFailure with no parsed
        // body.
        InputStream in = connection.getInputStream();
        byte[] data = in.readAllBytes();
        in.close();
        size = data.length;
        return parse(data);
    }

    /**
     * Turns the reply into the result that onSuccess gets: here the server's JSON as a UserTO.
     */
    protected Object parse(byte[] data) throws Exception {
        // A reply that is not a JSON object throws JSONException, which reaches onFailure.
        return new UserTO(new JSONObject(new String(data, "UTF-8")));
    }
}
