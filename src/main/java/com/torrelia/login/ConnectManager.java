/*
 * Sends form-encoded POST requests to the static baseUrl plus an API path and hands back a
 * JSONObject that is never null. request adds the session's product code, makes up to two attempts
 * through postWithTimeout, and substitutes a result-false object if both come back null.
 * postWithTimeout writes the body built by encodeForm, parses a 200 reply with readResponse, and
 * turns any other status or exception into its own result-false object. So only a 200 reply with
 * an empty or unparsable body returns null and causes a retry.
 */
package com.torrelia.login;

import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;

import com.torrora.android.sdk.utils.log.QGLog;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class ConnectManager {

    /**
     * The holder class is initialized on the first call, so the one instance is built lazily,
     * once.
     */
    public static ConnectManager getInstance() {
        return InstanceHolder.instance;
    }

    private ConnectManager() {

    }

    /**
     * Joined to the path with no separator: baseUrl "X/" and apiPath "login" with product code P
     * give "X/login?productCode=P".
     */
    public static String baseUrl = "";

    public JSONObject request(String apiPath, Map<String, String> params) {
        JSONObject json = null;
        int tryCount = 0;
        // ++tryCount is checked after incrementing, so the body runs for tryCount 1 and 2 only,
        // with the one-second pause before the second.
        while (++tryCount <= 2) {
            if (tryCount > 1) {
                try {
                    Thread.sleep(1000);
                } catch (InterruptedException ignored) {
                }
            }

            String productCode = LoginSession.INSTANCE.getProductCode();
            String url = String.format("%s%s?productCode=%s", baseUrl, apiPath, productCode);
            // Outside debug mode the URL is written to the log only in Base64 form.
            String debugUrl = QGLog.getDebugMod() ? url : Base64.encodeToString(url.getBytes(), Base64.DEFAULT);
            Log.d("GSConnectManager", debugUrl);

            json = post(url, params);

            if (json != null) {
                break;
            }
        }

        // Reached when both attempts returned null; callers get result false with a fixed network
        // message instead of null.
        if (json == null) {
            try {
                json = new JSONObject();
                json.put("result", false);
                json.put("error", "connection failed, please check network.");
            } catch (Exception ex) {
                ex.printStackTrace();
            }
            return json;
        }

        QGLog.d("GSConnectManager", "result = " + json.toString());

        try {
            // A result-false reply is returned unchanged, only logged; a non-boolean result makes
            // getBoolean throw, which the empty catch ignores.
            if (json.has("result") && !json.getBoolean("result")) {
                Log.w("GSConnectManager", "result = " + json.toString());
            }
        } catch (Exception ignored) {
        }

        return json;
    }

    private static JSONObject post(String urlPath, Map<String, String> params) {
        // 15000 ms applies separately to connecting and to reading.
        return postWithTimeout(urlPath, params, 15000);
    }

    private static JSONObject postWithTimeout(String urlPath, Map<String, String> params, int timeoutMs) {
        HttpURLConnection conn = null;
        OutputStream os = null;
        JSONObject json = null;
        try {
            URL url = new URL(urlPath);
            conn = (HttpURLConnection) url.openConnection();
            conn.setConnectTimeout(timeoutMs);
            conn.setReadTimeout(timeoutMs);
            conn.setDoInput(true);
            conn.setDoOutput(true);
            conn.setRequestMethod("POST");
            conn.setUseCaches(false);
            conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");

            os = conn.getOutputStream();
            StringBuffer buffer = encodeForm(params);
            os.write(buffer.toString().getBytes(StandardCharsets.UTF_8));
            os.flush();
            os.close();

            // Only exactly 200 counts as success; any other status, 204 included, becomes an error
            // object.
            int code = conn.getResponseCode();
            if (code == 200) {
                json = readResponse(conn.getInputStream());
            } else {
                Log.e("GSConnectManager", "http code " + code);
                // If readErrorStream returns null the message reads like "http 500 null".
                String bodyError = readErrorStream(conn);
                json = new JSONObject();
                json.put("result", false);
                json.put("error", "http " + code + " " + bodyError);
            }
        } catch (Exception ex) {
            // Any exception, timeouts included, still yields a non-null error object, so request
            // does not retry it.
            Log.e("GSConnectManager", "post Exception " + ex.getMessage());
            json = new JSONObject();
            try {
                json.put("result", false);
                json.put("error", ex.getMessage());
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return json;
    }

    private static StringBuffer encodeForm(Map<String, String> params) {
        StringBuffer buffer = new StringBuffer();
        try {
            for (Map.Entry<String, String> entry : params.entrySet()) {
                // Keys are appended as given; only values go through URLEncoder, so {"a":"x y"}
                // becomes "a=x+y".
                buffer.append(entry.getKey())
                        .append("=")
                        .append(URLEncoder.encode(entry.getValue(), "utf-8"))
                        .append("&");
            }
            // Drops the trailing '&'. For an empty map the buffer is empty, this throws, the catch
            // logs it, and an empty body is sent.
            buffer.deleteCharAt(buffer.length() - 1);
        } catch (Exception ex) {
            Log.e("GSConnectManager", "Exception " + ex.getMessage());
        }
        return buffer;
    }

    private static JSONObject readResponse(InputStream inputStream) {
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        byte[] buffer = new byte[1024];
        int length;
        try {
            while ((length = inputStream.read(buffer)) != -1) {
                bos.write(buffer, 0, length);
            }
        } catch (IOException ex) {
            Log.e("GSConnectManager", "IOException " + ex.getMessage());
        }
        // Decoded with the platform default charset, not the UTF-8 used for the request body.
        String resultData = new String(bos.toByteArray());
        try {
            inputStream.close();
        } catch (IOException ex) {
            Log.e("GSConnectManager", "IOException " + ex.getMessage());
        }
        try {
            bos.close();
        } catch (IOException ex) {
            Log.e("GSConnectManager", "IOException " + ex.getMessage());
        }

        // Both branches parse the same way; the contains("result") test only decides whether a
        // warning is logged first. Null comes back for an empty body or invalid JSON.
        if (!TextUtils.isEmpty(resultData) && resultData.contains("result")) {
            JSONObject result;
            try {
                result = new JSONObject(resultData.trim());
            } catch (JSONException ex) {
                Log.e("GSConnectManager", "JSONException " + ex.getMessage());
                result = null;
            }
            return result;
        } else if (!TextUtils.isEmpty(resultData) && !resultData.contains("result")) {
            Log.w("GSConnectManager", "result=" + resultData);
            JSONObject result;
            try {
                result = new JSONObject(resultData.trim());
            } catch (JSONException ex) {
                Log.e("GSConnectManager", "JSONException " + ex.getMessage());
                result = null;
            }
            return result;
        } else {
            return null;
        }
    }

    public static String readErrorStream(HttpURLConnection conn) {
        try {
            // Lines are joined without separators, so line breaks in the error body are lost; an
            // IOException returns null.
            BufferedReader reader = new BufferedReader(new InputStreamReader(conn.getErrorStream()));
            StringBuilder sb = new StringBuilder();
            String line;
            while ((line = reader.readLine()) != null) {
                sb.append(line);
            }
            reader.close();
            return sb.toString();
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }

    private static abstract class InstanceHolder {
        private static ConnectManager instance = new ConnectManager();
    }
}
