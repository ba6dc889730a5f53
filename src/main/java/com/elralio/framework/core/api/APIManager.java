/*
 * Sends form or multipart HTTP requests on a background thread and returns the parsed reply on the
 * main thread to an annotated method of the caller's object. request() adds a stored token, calls
 * send(), finds the @APICallback method whose url matches, parses the body into that method's bean
 * class, then posts dispatch() to the main looper. dispatch() calls that callback, then the
 * nearest onApiCompleted() in the target's class chain, then the framework's need-login listener
 * when the code is 9001. getToken() is synchronized so concurrent requests share one token fetch,
 * and the token is kept in the "token" preferences.
 */
package com.elralio.framework.core.api;

import android.text.TextUtils;
import android.util.Log;

import com.elralio.framework.core.FrameworkConfig;
import com.elralio.framework.core.KsfcFramework;
import com.elralio.framework.core.cache.PreferencesManager;
import com.elralio.framework.core.util.TaskManager;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Map;

/**
 * 接口请求: 后台发送, 主线程按 @APICallback 回调目标
 */
public class APIManager {
    private static final String TAG = "APIManager";
    private static final APIManager INSTANCE = new APIManager();
    private final Gson gson = new Gson();
    /**
     * Address asked for a token when none is stored; while it is null, getToken() only returns
     * what is already stored.
     */
    private String tokenUrl;

    public static APIManager getInstance() {
        return INSTANCE;
    }

    public void setTokenUrl(String tokenUrl) {
        this.tokenUrl = tokenUrl;
    }

    public void doPost(String url, APIParams params, Object target) {
        request(url, params, target, true);
    }

    public void doGet(String url, APIParams params, Object target) {
        request(url, params, target, false);
    }

    private void request(final String url, final APIParams p, final Object target, final boolean post) {
        // A null params gets a fresh empty instance, so the token can still be added and the
        // response still carries a request object.
        final APIParams params = p == null ? new APIParams() : p;
        TaskManager.back(new Runnable() {
            @Override
            public void run() {
                String token = getToken();
                Object old = params.getParams().get("token");
                // The stored token is added only when the caller gave none or an empty one, so a
                // token set by the caller is kept.
                if (token != null && (old == null || "".equals(old.toString()))) {
                    params.put("token", token);
                }
                String json = null;
                try {
                    // On any send failure json stays null, which parse turns into code -1, so the
                    // callback still runs.
                    json = send(url, params, post);
                } catch (Exception e) {
                    log(url + " failed: " + e);
                }
                // The callback is looked up even when there is no reply, because its bean class is
                // needed for parsing and its signature decides how a failure is delivered.
                final Method method = findCallback(target == null ? null : target.getClass(), url);
                final APIResponse resp = parse(json, method == null ? KsfcBaseResult.class
                        : method.getAnnotation(APICallback.class).bean(), params);
                // Posting with zero delay moves dispatch onto the main thread, so callbacks can
                // touch views.
                TaskManager.foreDelay(new Runnable() {
                    @Override
                    public void run() {
                        dispatch(target, method, resp);
                    }
                }, 0);
            }
        });
    }

    /** 本地没有 token 时先向 tokenUrl 请求一个 */
    private synchronized String getToken() {
        PreferencesManager pm = PreferencesManager.getInstance("token");
        String token = pm.get("token");
        // A fetch happens only when the store is empty. The reply must be JSON with code 1000 and
        // the token string in datas; otherwise nothing is saved and null is returned. Because the
        // method is synchronized, a second caller waits and then reads the saved token instead of
        // fetching again.
        if (TextUtils.isEmpty(token) && tokenUrl != null) {
            try {
                JsonObject o = JsonParser.parseString(send(tokenUrl, new APIParams(), true)).getAsJsonObject();
                if (o.get("code").getAsInt() == 1000) {
                    token = o.get("datas").getAsString();
                    pm.put("token", token);
                }
            } catch (Exception e) {
                log("token failed: " + e);
            }
        }
        // An empty string is reported as null, so request() adds no token.
        return TextUtils.isEmpty(token) ? null : token;
    }

    private String send(String url, APIParams params, boolean post) throws Exception {
        log((post ? "POST " : "GET ") + url + " " + params.getParams() + " " + params.getFiles());
        String form = encode(params.getParams());
        String u = url;
        // For GET the encoded form is appended to the url, with & when the url already has a query
        // and ? otherwise; for POST without files the same form becomes the body.
        if (!post && form.length() > 0) {
            u += (u.contains("?") ? "&" : "?") + form;
        }
        HttpURLConnection conn = (HttpURLConnection) new URL(u).openConnection();
        // Connecting may take up to 15 s and reading up to 30 s; a timeout throws, which request()
        // logs and turns into code -1.
        conn.setConnectTimeout(15000);
        conn.setReadTimeout(30000);
        try {
            if (post) {
                conn.setRequestMethod("POST");
                conn.setDoOutput(true);
                // Any file switches the body to multipart, and the plain params are then sent as
                // separate parts.
                if (params.getFiles().isEmpty()) {
                    conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
                    OutputStream out = conn.getOutputStream();
                    out.write(form.getBytes("UTF-8"));
                    out.close();
                } else {
                    writeMultipart(conn, params);
                }
            }
            // For an error status HttpURLConnection throws here, so error bodies are not parsed.
            String json = new String(readAll(conn.getInputStream()), "UTF-8");
            log(url + " -> " + json);
            return json;
        } finally {
            // disconnect runs in finally, so the connection is released both on success and on
            // failure.
            conn.disconnect();
        }
    }

    /**
     * Joins non-null entries as key=value pairs separated by &, in insertion order, with both
     * sides URL-encoded as UTF-8; e.g. {a=1, b=null, c="x y"} gives a=1&c=x+y.
     */
    private static String encode(Map<String, Object> map) throws Exception {
        StringBuilder sb = new StringBuilder();
        for (Map.Entry<String, Object> e : map.entrySet()) {
            if (e.getValue() == null) continue;
            if (sb.length() > 0) sb.append('&');
            sb.append(URLEncoder.encode(e.getKey(), "UTF-8")).append('=')
                    .append(URLEncoder.encode(String.valueOf(e.getValue()), "UTF-8"));
        }
        return sb.toString();
    }

    private static void writeMultipart(HttpURLConnection conn, APIParams params) throws Exception {
        // The boundary is built from the clock and sent in the Content-Type header so the server
        // can split the parts.
        String boundary = "----Ksfc" + System.currentTimeMillis();
        conn.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);
        OutputStream out = conn.getOutputStream();
        for (Map.Entry<String, Object> e : params.getParams().entrySet()) {
            if (e.getValue() == null) continue;
            out.write(("--" + boundary + "\r\nContent-Disposition: form-data; name=\"" + e.getKey() + "\"\r\n\r\n"
                    + e.getValue() + "\r\n").getBytes("UTF-8"));
        }
        for (Map.Entry<String, String> e : params.getFiles().entrySet()) {
            File f = new File(e.getValue());
            out.write(("--" + boundary + "\r\nContent-Disposition: form-data; name=\"" + e.getKey()
                    + "\"; filename=\"" + f.getName() + "\"\r\nContent-Type: application/octet-stream\r\n\r\n")
                    .getBytes("UTF-8"));
            // Each file is read fully into memory before it is written to the body.
            out.write(readAll(new FileInputStream(f)));
            out.write("\r\n".getBytes("UTF-8"));
        }
        // The closing delimiter has a trailing -- to mark the end of the multipart body.
        out.write(("--" + boundary + "--\r\n").getBytes("UTF-8"));
        out.close();
    }

    /**
     * Copies the stream into a byte array in 8 KB chunks and closes the stream even when a read
     * throws.
     */
    private static byte[] readAll(InputStream in) throws Exception {
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        int n;
        try {
            while ((n = in.read(buf)) != -1) bos.write(buf, 0, n);
        } finally {
            in.close();
        }
        return bos.toByteArray();
    }

    /**
     * The reply counts only if it decodes into KsfcBaseResult or a subclass. A null body, a Gson
     * error or a bean of another type all give code -1 with an empty message and null data, but
     * the raw json is kept.
     */
    private APIResponse parse(String json, Class<?> bean, APIParams params) {
        if (json != null) {
            try {
                Object data = gson.fromJson(json, bean);
                if (data instanceof KsfcBaseResult) {
                    KsfcBaseResult r = (KsfcBaseResult) data;
                    return new APIResponse(r.getCode(), r.getMessage(), data, json, params);
                }
            } catch (Exception e) {
                log("parse failed: " + e);
            }
        }
        return new APIResponse(-1, "", null, json, params);
    }

    /** 在目标类及其父类中找 url 相同的回调方法 */
    private static Method findCallback(Class<?> c, String url) {
        // Searches the subclass before its superclasses and returns the first match; setAccessible
        // lets private callbacks be invoked. A null class gives null.
        for (; c != null; c = c.getSuperclass()) {
            for (Method m : c.getDeclaredMethods()) {
                APICallback a = m.getAnnotation(APICallback.class);
                if (a != null && a.url().equals(url)) {
                    m.setAccessible(true);
                    return m;
                }
            }
        }
        return null;
    }

    private void dispatch(Object target, Method method, APIResponse resp) {
        if (method != null) {
            // A two-parameter callback receives every response plus the success flag; any other
            // callback is called with the response alone and only on code 1000.
            if (method.getParameterTypes().length == 2) {
                invoke(target, method, resp, resp.isSuccess());
            } else if (resp.isSuccess()) {
                invoke(target, method, resp);
            }
        }
        // The nearest declared no-argument onApiCompleted in the class chain is called once per
        // request, after the callback and whatever the outcome; when no class declares it, nothing
        // is called.
        for (Class<?> c = target == null ? null : target.getClass(); c != null; c = c.getSuperclass()) {
            try {
                Method m = c.getDeclaredMethod("onApiCompleted");
                m.setAccessible(true);
                invoke(target, m);
                break;
            } catch (NoSuchMethodException ignored) {
            }
        }
        FrameworkConfig config = KsfcFramework.getConfig();
        // Code 9001 goes to the configured need-login listener after the target's own methods have
        // run.
        if (resp.getCode() == 9001 && config != null && config.getNeedLoginListener() != null) {
            config.getNeedLoginListener().onNeedLogin();
        }
    }

    /**
     * Exceptions thrown inside a callback are printed and not rethrown, so a failing callback does
     * not stop the rest of dispatch.
     */
    private static void invoke(Object target, Method m, Object... args) {
        try {
            m.invoke(target, args);
        } catch (InvocationTargetException e) {
            e.getCause().printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Logs only when the framework reports debug mode.
     */
    private static void log(String msg) {
        if (KsfcFramework.isDebug()) {
            Log.d(TAG, msg);
        }
    }
}
