/*
 * Minimal HTTP client over HttpURLConnection. request writes the body in the given encoding and
 * returns the response body only on status 200, otherwise null. postScan and checkSdk wrap request
 * with fixed service endpoints and a JSON content type, and turn any failure into a null result.
 * request itself rethrows every exception unchecked.
 */
package com.priberio.sdk.net;

import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;

import org.json.JSONObject;

public final class HttpClient2 {

    public enum HttpMethod {
        GET, POST,
    }

    /**
     * Reads the stream to its end in 1 KB chunks. An IOException midway stops reading and returns
     * what was collected so far, decoded with the platform default charset.
     */
    private static String readStream(InputStream in) {
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        byte[] buf = new byte[1024];
        try {
            for (int len = 0; (len = in.read(buf)) != -1; ) {
                bos.write(buf, 0, len);
            }

        } catch (IOException e) {
            e.printStackTrace();
        }
        return new String(bos.toByteArray());
    }


    public static String postScan(String json) {
        String result = null;
        try {
            result = request("https://scan-service.example/app/plugins/scan", json, null, HttpMethod.POST.name(), "UTF-8", "application/json");
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;

    }

    public static String checkSdk(String packageName, String priberioKey) {
        String result = null;
        // With a null package name or key, no request is made and null is returned.
        if (packageName != null && priberioKey != null) {
            try {
                JSONObject checkSdk = new JSONObject();
                checkSdk.put("packagename", packageName);
                checkSdk.put("suntechkey", priberioKey);
                checkSdk.put("ostype", "0");
                result = request("https://scan-service.example/app/plugins/checksdk", checkSdk.toString(), null, HttpMethod.POST.name(), "UTF-8", "application/json");
                Log.e("", result);
            } catch (Exception e) {
                e.printStackTrace();
            }

        }
        return result;

    }

    public static String request(String url, String params, Map<String, String> headers, String requestMethod, String encode, String contentType) {
        try {
            final URL urlObject = new URL(url);
            HttpURLConnection connection = (HttpURLConnection) urlObject.openConnection();
            // Only the connect timeout is set, to 6000 ms.
            connection.setConnectTimeout(6000);
            connection.setDoInput(true);
            connection.setDoOutput(true);
            connection.setRequestMethod(requestMethod);
            connection.setUseCaches(false);
            connection.setRequestProperty("Content-Type", contentType);
            connection.setRequestProperty("Accept", contentType);

            if (headers != null) {
                for (Map.Entry<String, String> header : headers.entrySet()) {
                    connection.setRequestProperty(header.getKey(), header.getValue());
                }
            }
            // The body must be written and the stream closed before getResponseCode, which
            // completes the request and reads the status.
            final PrintWriter writer = new PrintWriter(new OutputStreamWriter(connection.getOutputStream(), encode));
            writer.write(params);
            writer.flush();
            writer.close();
            String respMsg = null;
            // Any other status, including other 2xx codes, yields null without reading the error
            // body.
            if (connection.getResponseCode() == HttpURLConnection.HTTP_OK) {
                respMsg = readStream(connection.getInputStream());
            }
            return respMsg;
        } catch (Exception e) {
            // sneakyThrow lets checked exceptions such as IOException escape without a throws
            // clause; the outer throw is never reached and only marks this path as terminating.
            throw HttpClient2.<RuntimeException>sneakyThrow(e);
        }
    }

    // 不声明受检异常直接抛出
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The cast to a type variable is unchecked and erased at runtime, so the original
        // Throwable is thrown unchanged.
        throw (T) thrown;
    }

}
