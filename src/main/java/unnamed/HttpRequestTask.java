/*
 * Runs one prepared HttpURLConnection on a background thread and reports the outcome to the
 * request's callback on the main thread. sendRequest writes the body if output was enabled, then
 * reads the response stream or, after any throwable, the error stream, and disconnects. It leaves
 * responseBody and error in fields that onPostExecute reads afterwards. A body from either stream
 * goes to onResponse below status 300 and to onError otherwise; no body at all goes to onError
 * with the stored throwable.
 */
package unnamed;

import android.os.AsyncTask;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import jp.obtarel.sakasho.core.SakashoSystem;

public class HttpRequestTask extends AsyncTask<Void, Void, Void> {
    private static final String TAG = HttpRequestTask.class.getSimpleName();
    private HttpURLConnection connection;
    private UrlConnectionRequest request;
    private byte[] responseBody;
    private Throwable error;

    public HttpRequestTask(HttpURLConnection connection, UrlConnectionRequest request) {
        if (connection == null || request == null) {
            SakashoSystem.getLogger();
        } else {
            this.connection = connection;
            this.request = request;
        }
    }

    @Override
    protected Void doInBackground(Void... params) {
        return sendRequest();
    }

    @Override
    protected void onPostExecute(Void result) {
        HttpResponseCallback handler = request.callback;
        SakashoSystem.getLogger();
        new StringBuilder("onPostExecute result=").append(result).append(", handler=").append(handler)
                .append(", exception=").append(error).append(", response=").append(responseBody);

        if (handler == null) {
            return;
        }
        // A body read from the error stream also lands here, so a 404 with a body gives
        // onError(404, response headers, body, null) and the caught exception is not passed on.
        if (responseBody != null) {
            try {
                int statusCode = connection.getResponseCode();
                HttpHeader[] headers = toHeaders(connection.getHeaderFields());
                if (300 <= statusCode) {
                    handler.onError(statusCode, headers, responseBody, null);
                } else {
                    handler.onResponse(statusCode, headers, responseBody);
                }
            } catch (Exception e) {
                SakashoSystem.getLogger();
            }
        } else {
            // 0 stands for no status when getResponseCode fails. The headers passed here are the
            // request's own, because no response headers were read.
            int statusCode = 0;
            try {
                statusCode = connection.getResponseCode();
            } catch (IOException e) {
                SakashoSystem.getLogger();
            }
            handler.onError(statusCode, request.headers, null, error);
        }
    }

    private Void sendRequest() {
        SakashoSystem.getLogger();
        new StringBuilder("httpEntity ").append(request.body);
        error = null;

        try {
            byte[] data = request.body;
            if (data != null) {
                SakashoSystem.getLogger();
                new StringBuilder("content ").append(new String(data, "UTF-8"));
            }
            // getOutputStream throws when output is not enabled, and openConnection enables it
            // only for a non-empty POST or PUT body.
            if (connection.getDoOutput() && data != null && data.length != 0) {
                OutputStream os = connection.getOutputStream();
                os.write(data);
                os.flush();
                os.close();
            }
            // For error statuses such as 404, getInputStream throws, which moves control to the
            // catch block.
            responseBody = readFully(connection.getInputStream());
        } catch (Throwable ex) {
            SakashoSystem.getLogger();
            error = ex;
            try {
                // The error stream holds the server's body for an error status; it is null when no
                // response arrived, which leaves responseBody null.
                responseBody = readFully(connection.getErrorStream());
                SakashoSystem.getLogger();
                new StringBuilder("ResponseCode ").append(connection.getResponseCode());
            } catch (IOException e) {
                SakashoSystem.getLogger();
            }
        } finally {
            SakashoSystem.getLogger();
            connection.disconnect();
        }
        return null;
    }

    /**
     * Flattens multi-valued headers into one HttpHeader per value, so two Set-Cookie values give
     * two entries. HttpURLConnection lists the status line under a null key, which becomes a
     * header with a null name.
     */
    private static HttpHeader[] toHeaders(Map<String, List<String>> map) {
        List<HttpHeader> tmp = new ArrayList<>();
        for (Map.Entry<String, List<String>> e : map.entrySet()) {
            String name = e.getKey();
            for (String val : e.getValue()) {
                tmp.add(new HttpHeader(name, val));
            }
        }
        return tmp.toArray(new HttpHeader[0]);
    }

    /**
     * Returns null for a null stream so callers can tell no body apart from an empty one, which
     * comes back as a zero-length array.
     */
    private static byte[] readFully(InputStream is) throws IOException {
        SakashoSystem.getLogger();
        if (is == null) {
            SakashoSystem.getLogger();
            return null;
        }
        BufferedInputStream bis = new BufferedInputStream(is);
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        byte[] buff = new byte[1024];
        int len;
        // Copies in 1024-byte chunks until end of stream; for example, 2500 bytes take reads of
        // 1024, 1024 and 452.
        while ((len = is.read(buff, 0, buff.length)) != -1) {
            baos.write(buff, 0, len);
        }

        bis.close();
        return baos.toByteArray();
    }
}
