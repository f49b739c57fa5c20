/*
 * HTTP request body holding a JSONObject's text, whose Content-Type header is always
 * application/json-rpc, whatever the encoding.
 */
package unnamed;

import java.io.UnsupportedEncodingException;

import org.apache.http.Header;
import org.apache.http.entity.StringEntity;
import org.apache.http.message.BasicHeader;
import org.json.JSONObject;

/**
 * Fuerza a definir el content Type en application/json-rpc Force to define the Content Type into application/json-rpc.
 * 
 * 
 */
final class JsonStringEntity extends StringEntity {
    /**
     * Uses StringEntity's default charset.
     */
    public JsonStringEntity(JSONObject json) throws UnsupportedEncodingException {
        super(json.toString());
    }

    public JsonStringEntity(JSONObject data, String encoding) throws UnsupportedEncodingException {
        super(data.toString(), encoding);
        // The encoding name is also sent as the Content-Encoding header.
        setContentEncoding(encoding);
    }

    @Override
    public final Header getContentType() {
        return new BasicHeader("Content-Type", "application/json-rpc");
    }
}
