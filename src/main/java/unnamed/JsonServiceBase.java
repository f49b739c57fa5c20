package unnamed;

import java.io.IOException;
import java.io.StringReader;

public abstract class JsonServiceBase {

	
  protected JsonCodec codec;

  /**
   * initialize runs inside the base constructor, before subclass field initializers. It must
   * therefore set codec without relying on subclass fields.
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
      // Trailing content is checked only when something was decoded; a null result skips the
      // check.
      if (ret != null) {
        try {
          if (jsonReader.peek() != JsonToken.END_DOCUMENT) {
            throw new JsonFailure("JSON document was not fully consumed.");
          }
        } catch (JsonSyntaxError jsonSyntaxError) {
          throw new JsonParseFailure(jsonSyntaxError);
        } catch (IOException ioException) {
          throw new JsonFailure(ioException);
        }
      }
		}

    return TypeUtils.wrap(clazz).cast(ret);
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
}
