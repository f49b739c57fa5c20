package unnamed;

import java.io.IOException;
import java.lang.reflect.Array;
import java.util.Collection;
import java.util.Map;
import java.util.UUID;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stand-in for the JSON-RPC client library the app was built with (no registry serves it). A call is an HTTP
 * POST of {"jsonrpc":"2.0","id":n,"method":m,"params":[...]} as a JsonStringEntity, through Apache HttpClient.
 * It returns the "result" member as its org.json value (JSONObject, JSONArray, String, Integer, Long, Double,
 * Boolean). A JSON-RPC "error" becomes a ServiceException whose message is the server's own text (the error's
 * "message"); a failure to reach the server becomes a ConnectionException whose cause is the I/O failure.
 */
public final class RemoteCall {

    private final String url;
    private int connectionTimeout;
    private int readTimeout;

    private RemoteCall(String url) {
        this.url = url;
    }

    /** mode: RemoteConfig.Mode.DEFAULT, the only protocol, JSON-RPC 2.0. */
    public static RemoteCall create(String url, RemoteConfig.Mode mode) {
        return new RemoteCall(url);
    }

    /** Connection timeout in milliseconds; 0 (the default) waits without limit. */
    public void setTimeout(int timeout) {
        this.connectionTimeout = timeout;
    }

    /** Read (socket) timeout in milliseconds; 0 (the default) waits without limit. */
    public void setSoTimeout(int timeout) {
        this.readTimeout = timeout;
    }

    /**
     * Calls the remote method with positional params: Object[] and collections travel as JSON arrays, maps as
     * JSON objects, null as JSON null.
     */
    @SuppressWarnings("deprecation")
    public Object call(String method, Object... params) throws ServiceException, ConnectionException {
        JSONObject request = new JSONObject();
        String text;
        try {
            JSONArray args = new JSONArray();
            if (params != null) {
                for (Object param : params) {
                    args.put(toJson(param));
                }
            }
            request.put("jsonrpc", "2.0");
            request.put("id", UUID.randomUUID().hashCode());
            request.put("method", method);
            request.put("params", args);
        } catch (JSONException e) {
            throw new ServiceException("Invalid params: " + e.getMessage(), e);
        }
        DefaultHttpClient client = new DefaultHttpClient();
        HttpConnectionParams.setConnectionTimeout(client.getParams(), connectionTimeout);
        HttpConnectionParams.setSoTimeout(client.getParams(), readTimeout);
        try {
            HttpPost post = new HttpPost(url);
            post.setEntity(new JsonStringEntity(request, "UTF-8"));
            HttpResponse response = client.execute(post);
            text = EntityUtils.toString(response.getEntity(), "UTF-8");
        } catch (IOException e) {
            throw new ConnectionException(e.toString(), e);
        } finally {
            client.getConnectionManager().shutdown();
        }
        try {
            JSONObject answer = new JSONObject(text);
            if (answer.has("error") && !answer.isNull("error")) {
                JSONObject error = answer.optJSONObject("error");
                ServiceException refusal = new ServiceException(error != null ? error.optString("message") : answer.get("error").toString());
                refusal.serverMessage = refusal.getMessage();
                throw refusal;
            }
            if (!answer.has("result")) {
                throw new ServiceException("No result in the answer to " + method);
            }
            return answer.get("result");
        } catch (JSONException e) {
            throw new ServiceException("Invalid answer to " + method + ": " + text, e);
        }
    }

    private static Object toJson(Object value) throws JSONException {
        if (value == null) {
            return JSONObject.NULL;
        }
        if (value instanceof Map) {
            JSONObject object = new JSONObject();
            for (Map.Entry<?, ?> entry : ((Map<?, ?>) value).entrySet()) {
                object.put(String.valueOf(entry.getKey()), toJson(entry.getValue()));
            }
            return object;
        }
        if (value instanceof Collection) {
            return toJson(((Collection<?>) value).toArray());
        }
        if (value.getClass().isArray()) {
            JSONArray array = new JSONArray();
            for (int i = 0; i < Array.getLength(value); i++) {
                array.put(toJson(Array.get(value, i)));
            }
            return array;
        }
        if (value instanceof Number || value instanceof Boolean || value instanceof String
                || value instanceof JSONObject || value instanceof JSONArray) {
            return value;
        }
        return value.toString();
    }
}
