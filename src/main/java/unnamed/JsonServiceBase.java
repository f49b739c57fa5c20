/*
 * Holds a Gson codec that subclasses set up in initialize(), and uses it to turn JSON text into
 * typed objects and to turn messages, counters, statuses, documents or any object into JSON text.
 * fromJson rejects text with anything left after the first value.
 */
package unnamed;

import com.google.gson.Gson;
import com.google.gson.JsonIOException;
import com.google.gson.JsonSyntaxException;
import com.google.gson.internal.Primitives;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.google.gson.stream.MalformedJsonException;

import java.io.IOException;
import java.io.StringReader;

public abstract class JsonServiceBase {

	
  protected Gson codec;

  /**
   * initialize() runs from this constructor before any subclass field initializers, so it must set
   * codec without relying on subclass instance fields.
   */
  protected JsonServiceBase() {
		this.initialize();
	}

	public abstract void initialize();

	public final <T> T fromJson(final String json, final Class<T> clazz){
    Object ret;
    if (json == null) {
      ret = null;
    } else {
      StringReader str = new StringReader(json);
      JsonReader jsonReader = new JsonReader(str);

      ret = this.codec.fromJson(jsonReader, clazz);
      if (ret != null) {
        try {
          // Only a non-null result is checked; leftover tokens give a JsonIOException, or a
          // JsonSyntaxException when the leftover is malformed.
          if (jsonReader.peek() != JsonToken.END_DOCUMENT) {
            throw new JsonIOException("JSON document was not fully consumed.");
          }
        } catch (MalformedJsonException jsonSyntaxError) {
          throw new JsonSyntaxException(jsonSyntaxError);
        } catch (IOException ioException) {
          throw new JsonIOException(ioException);
        }
      }
		}

    // wrap maps primitive classes to their boxes, so int.class casts to Integer; a null ret casts
    // to null.
    return Primitives.wrap(clazz).cast(ret);
	}

	
  public final String serializeRequest(final Message request) {
		return this.codec.toJson(request);
  }

  public final String serializeResponse(
      final MessageCounter response) {
		return this.codec.toJson(response);
  }

  public final String serializePayload(final Status payload) {
		return this.codec.toJson(payload);
  }

  public final String serializeBody(final Document body) {
		return this.codec.toJson(body);
	}

  public final String toJson(final Object src) {
		return this.codec.toJson(src);
	}
}
