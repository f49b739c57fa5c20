package unnamed;

import android.text.TextUtils;
import android.util.Log;

import java.net.SocketTimeoutException;
import java.util.Iterator;
import java.util.Set;

import javax.net.ssl.SSLHandshakeException;

import lombok.SneakyThrows;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Invokers of the server services
 */
public final class WebServiceCaller {

  /** Join the arguments to create the key for the cache*/
  private static String joinKeyArgs(final Object[] args) {
    // Example: method "get" with args ["a", 3] gives the key "get_a_3", and no args add nothing.
    // Null elements append "null". ["a_b"] joins the same as ["a", "b"], so such calls share one
    // cache key.
    StringBuffer sb = new StringBuffer();
    if (args != null && args.length > 0) {
      sb.append("_");
      for (int i = 0 ; i < args.length; i++) {
        if (i != 0) {
          sb.append("_");
        }
        sb.append(args[i]);
      }
    }
    return sb.toString();
  }

  /**
   * Log the result map
   * @param result Result to log
   */
  private void logResultMap(final StringMap result) {
    ResultLog.logd(this.getClass().getSimpleName(), "-------------RESULT------------");
    Set<String> keys = result.keySet();
    for (String key : keys) {
      ResultLog.logd(this.getClass().getSimpleName(), key + "..............[" + result.get(key) + "]");
    }
  }

  /**
   * Flatten the result to be in StringMap (Map<String, String>) format
   * @param result StringMap where puts the result
   * @param parentKey Parent key for checking if we're going deeper
   * @param rawResult Raw result to parse
   * @throws JSONException Exception thrown on the process
   */
  private void flattenResult(final StringMap result, final String parentKey, final Object rawResult) throws JSONException {
    // Example: {"a":{"b":[1,"x"]}} becomes a.b.0=1 and a.b.1=x. A top-level scalar is keyed by its
    // type name, such as "Boolean", and a top-level array by "List.<index>". ResponseParser reads
    // these keys. Empty objects and arrays add nothing.
    String key = null;
    String value = null;
    if (rawResult instanceof String) {
      key = TextUtils.isEmpty(parentKey) ? "String" : parentKey;
      value = (String) rawResult;
    } else if (rawResult instanceof Long){
      key = TextUtils.isEmpty(parentKey) ? "Long" : parentKey;
      value = String.valueOf(rawResult);
    } else if (rawResult instanceof Double){
      key = TextUtils.isEmpty(parentKey) ? "Double" : parentKey;
      value = String.valueOf(rawResult);
    } else if (rawResult instanceof Integer){
      key = TextUtils.isEmpty(parentKey) ? "Integer" : parentKey;
      value = String.valueOf(rawResult);
    } else if (rawResult instanceof Boolean){
      key = TextUtils.isEmpty(parentKey) ? "Boolean" : parentKey;
      value = String.valueOf(rawResult);
    } else if (rawResult instanceof JSONObject){
      JSONObject rawResultJson = (JSONObject) rawResult;
      Iterator<?> keys = rawResultJson.keys();
      String finalKey;
      while (keys.hasNext()) {
        key = (String) keys.next();
        finalKey = TextUtils.isEmpty(parentKey) ? key : parentKey + "." + key;
        flattenResult(result, finalKey, rawResultJson.get(key));
      }
      return;
    } else if (rawResult instanceof JSONArray){
      JSONArray rawResultJson = (JSONArray) rawResult;
      for(int i = 0; i < rawResultJson.length(); i++){
        flattenResult(result, (TextUtils.isEmpty(parentKey) ? "List" : parentKey) + "." + i, rawResultJson.get(i));
      }
      return;
    } else {
      // Any other type, including JSONObject.NULL, aborts the whole flattening, and the callers
      // wrap it as ServiceException.
      throw new JSONException("Incorrect type");
    }
    result.put(key, value);
  }

  /**
   * Log the parameters of a request
   * @param url Url of the service
   * @param methodName Method name of the service
   * @param params Params of the service
   */
  private void logRequest(final String url, final String methodName,
      final Object[] params) {
    ResultLog.logd(this.getClass().getSimpleName(),
        "=====================REQUEST======================");
    ResultLog.logd(this.getClass().getSimpleName(), "URL:.............[" + url
        + "]");
    ResultLog.logd(this.getClass().getSimpleName(), "methodName:......["
        + methodName + "]");
    if (params != null && params.length > 0) {
      ResultLog.logd(this.getClass().getSimpleName(), "----- PARAMS ------");
      for (int i = 0; i < params.length; i++) {
        ResultLog.logd(this.getClass().getSimpleName(), "Params[" + i
            + "]....[" + params[i] + "]");
      }
    }
  }

  /**
   * Invoker with custom timeout
   * @param url String url that contains the address of the service
   * @param methodName Name of the method
   * @param timeout time out value
   * @param params Parameters if required
   * @return StringMap with the result of the call
   * @throws ServiceException Exception thrown if there is a problem with the service
   */
  public final StringMap invokeWithTimeout(final String url, final String methodName,
      final int timeout, final Object... params) throws ServiceException {
    StringMap result = new StringMap();
    try {
      ResultLog.logd(this.getClass().getSimpleName(), "-------------------------------------------");
      logRequest(url, methodName, params);
      RemoteCall rc = RemoteCall.create(url,
          RemoteConfig.Mode.DEFAULT);
      rc.setTimeout(timeout);
      rc.setSoTimeout(timeout);
      Object rawResult = rc.call(methodName, params);
      ResultLog.logd(this.getClass().getSimpleName(), "Result from the service (Json String):");
      flattenResult(result, "", rawResult);
      logResultMap(result);
    } catch (Exception ex) {
      Log.e(this.getClass().getName(), "Error calling " + methodName);
      Log.e(this.getClass().getName(), "Error " + ex.getMessage());
      // Only the direct cause is checked. A timeout or handshake failure wrapped one level deeper
      // falls through to the generic branch.
      if (ex.getCause() != null && (ex.getCause() instanceof SocketTimeoutException || ex.getCause() instanceof SSLHandshakeException)) {
        // Connection failures get a fixed text in place of the original message and do not keep
        // the cause.
        throw new ServiceException(ApiException.connectExceptionText);
      } else {
        throw new ServiceException(ex.getMessage(), ex);
      }

    }
    return result;
  }

  /**
   * Invoker with default timeout
   * @param url String url that contains the address of the service
   * @param methodName Name of the method
   * @param params Parameters if required
   * @return StringMap with the result of the call
   * @throws ServiceException Exception thrown if there is a problem with the service
   */
  @SneakyThrows
  public final StringMap invokeSafe(final String url, final String methodName, final Object... params) {
    // If the service error message is a JSON object with a "message" field, that text is rethrown
    // as ApiException. Otherwise the original ServiceException escapes through @SneakyThrows
    // without being declared.
    StringMap result = null;
    try {
      result = invokeWithTimeout(url, methodName, 10 * 1000,  params);
    } catch (ServiceException se) {
      Object value;
      try {
        JSONObject jsonObj = new JSONObject(se.getMessage());
        value = jsonObj.get("message");
      } catch (JSONException e) {
        throw se;
      }
      throw new ApiException(value.toString());
    }
    return result;
  }

  /**
   * Invoker of the service
   * @param url String url that contains the address of the service
   * @param methodName Name of the service
   * @param params Params of the service
   * @return String map result of the service
   * @throws ServiceException Exception thrown if an error occurs
   */
  public final StringMap invokeMapped(final String url, final String methodName, final Object... params) throws ServiceException {
    ResultLog.logd(this.getClass().getSimpleName(), "-------------------------------------------");
    logRequest(url, methodName, params);
    // RemoteCall.create sits outside the try, so its exceptions propagate unwrapped. No timeout is
    // set here.
    RemoteCall rc = RemoteCall.create(url, RemoteConfig.Mode.DEFAULT);

    StringMap result = new StringMap();
    try {
      Object rawResult = rc.call(methodName, params);
      ResultLog.logd(this.getClass().getSimpleName(), "Result from the service (Json String):");
      flattenResult(result, "", rawResult);
      logResultMap(result);
    } catch (Exception ex) {
      Log.e(this.getClass().getName(), "Error calling " + methodName);
      Log.e(this.getClass().getName(), "Error " + ex.getMessage());
      throw new ServiceException(ex.getMessage(), ex);
    }
    return result;
  }

  /**
   * Get a object from the service
   * @param url String url that contains the address of the service
   * @param methodName Name of the service
   * @param params Parameters of the service
   * @return Object returned from the service
   * @throws ServiceException Exception thrown when the service fails
   */
  public final Object invokeObject(final String url, final String methodName, final Object... params)
      throws ServiceException {
    // Returns the raw service result without flattening or logging it.
    ResultLog.logd(this.getClass().getSimpleName(), "-------------------------------------------");
    logRequest(url, methodName, params);
    RemoteCall rc = RemoteCall.create(url,
        RemoteConfig.Mode.DEFAULT);
    try {
      return rc.call(methodName, params);
    } catch (Exception ex) {
      Log.e(this.getClass().getName(), "Error calling " + methodName);
      Log.e(this.getClass().getName(), "Error " + ex.getMessage());
      throw new ServiceException(ex.getMessage(), ex);
    }
  }

  /**
   * Get a result of the service with an optimized use of cache
   * @param url String url that contains the address of the service
   * @param methodName Name of the method
   * @param params Parameters
   * @return StringMap with the result of the invokation
   * @throws ServiceException Exception thrown when the service fails
   */
  public final StringMap invokeCached(final String url, final String methodName, final Object... params)
      throws ServiceException {
    ResultLog.logd(this.getClass().getSimpleName(), "-------------------------------------------");
    logRequest(url, methodName, params);
    // The key combines the method name with the joined arguments. The URL is not part of it, so
    // the same method on two URLs shares entries.
    String key = methodName + joinKeyArgs(params);
    CacheManager cacheManager;
    StringMap result = new StringMap();
    cacheManager = CacheManager.getInstance();
    // When this returns false, the service is called and its result is written under the key.
    // Otherwise the cached map is returned.
    if (!cacheManager.beginReloadIfExpired(key, SessionState.getInstance().isNetworkAvailable())) {
      RemoteCall rc = RemoteCall.create(
          url, RemoteConfig.Mode.DEFAULT);
      try {
        Object rawResult = rc.call(methodName, params);
        ResultLog.logd(this.getClass().getSimpleName(), "Result from the service (Json String):");
        flattenResult(result, "", rawResult);
        logResultMap(result);
        CacheManager.getInstance().writeCache(key, result);
      } catch (Exception ex) {
        Log.e(this.getClass().getName(), "Error calling " + methodName);
        Log.e(this.getClass().getName(), "Error " + ex.getMessage());
        // writeCache is never reached on failure, so the key is unlocked here before the exception
        // leaves.
        CacheManager.getInstance().unlockKey(key);
        throw new ServiceException(ex.getMessage(), ex);
      }
    } else {
      // Get the result from the cache
      result = CacheManager.getInstance().readCache(key);
    }
    return result;
  }
}
