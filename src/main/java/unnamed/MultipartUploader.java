/*
 * Sends files and string fields as one multipart HTTP POST with Apache HttpClient and returns the
 * response body as text. Both upload methods build the same entity; the secure one can first build
 * a client with its own scheme registry. While the client writes the entity, ProgressOutputStream
 * forwards the running byte count to the SaveCallback, whose maximum is set to the entity length
 * just before the request runs. Failures are logged and rethrown as ApiException.
 */
package unnamed;

import java.io.File;
import java.io.FilterOutputStream;
import java.io.IOException;
import java.io.OutputStream;

import java.util.List;
import java.util.Map;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpVersion;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.entity.mime.content.StringBody;
import org.apache.http.conn.ClientConnectionManager;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpParams;
import org.apache.http.params.HttpProtocolParams;
import org.apache.http.protocol.HTTP;
import org.apache.http.util.EntityUtils;

/**
 * Multipart uploader, sends the request using the library, this class allows send only String values and the progress
 * value is sent to a listener specified as parameter of the method
 * 
 */
public class MultipartUploader {

	/**
	 * Multipart request to the service
	 * 
	 * @param message
	 *            Listener of the upload progress
	 * @param files
	 *            File list to send
	 * @param params
	 *            Params to include as string values into the request
	 * @param url
	 *            Url of the request
	 * @return String from the service
	 * @throws ApiException
	 *             Exception thrown
	 */
	@SuppressWarnings("deprecation")
	public static String uploadMultipart(final SaveCallback message,
			final List<File> files, final Map<String, String> params,
			final String url) throws ApiException {
		HttpClient httpclient;
		HttpPost httppost;
		HttpResponse response = null;

		// Checked outside the try, so this ApiException reaches the caller directly instead of
		// being wrapped below.
		if (url == null) {
			ResultLog.logd(MultipartUploader.class.getSimpleName(),
					"Url can't be empty");
			throw new ApiException("Url can't be empty");
		}
		ResultLog.logd(MultipartUploader.class.getSimpleName(), "Init");

		try {
			httpclient = new DefaultHttpClient();
			httppost = new HttpPost(url);
			// Overriding writeTo routes every byte the client sends through ProgressOutputStream,
			// so progress updates happen on the thread running execute.
			MultipartEntity multipartEntity = new MultipartEntity() {
				@Override
				public final void writeTo(final OutputStream out) throws IOException {
					super.writeTo(new ProgressOutputStream(message, out));
				}
			};

			// files and params must not be null; a null list throws inside the try and comes back
			// as a wrapped ApiException. Each part is named after its file, so two files with the
			// same name give two parts with one name.
			if (files.size() > 0) {
				int i = 0;
				for (File file : files) {
					ResultLog.logd(MultipartUploader.class.getSimpleName(),
							"File[" + i + "]...:" + file.getName());
					multipartEntity.addPart(file.getName(), new FileBody(file));
					i++;
				}
			}
			if (params.size() > 0) {
				int i = 0;
				for (Map.Entry<String, String> v : params.entrySet()) {
					ResultLog.logd(MultipartUploader.class.getSimpleName(),
							"Param[" + i + "]." + v.getKey() + ": "
									+ v.getValue());
					// Part order follows the map's iteration order, and every value is logged in
					// plain text.
					multipartEntity.addPart(v.getKey(), new StringBody(v.getValue()));
					i++;
				}
			}

	      // An entity whose length is unknown reports -1, so no request is sent and the method
	      // returns null, as it also does when the response has no body.
	      if (multipartEntity.getContentLength() > 0) {
			  Long contentLength = multipartEntity.getContentLength();
				httppost.setEntity(multipartEntity);
				// intValue keeps only the low 32 bits, so the maximum is wrong for a body longer
				// than Integer.MAX_VALUE bytes.
				message.setProgressMax(contentLength.intValue());
				ResultLog.logd(MultipartUploader.class.getSimpleName(),
				    "Invoke");
				response = httpclient.execute(httppost);
				ResultLog.logd(MultipartUploader.class.getSimpleName(),
						"Invoke done");
			}
			String temp = null;
			if (response != null) {
				HttpEntity resEntity = response.getEntity();
				if (resEntity != null) {
					temp = EntityUtils.toString(resEntity);
				}
			}
			return temp;
		} catch (final Exception e) {
			ResultLog.logd(MultipartUploader.class.getSimpleName(),
					"Error sending the multipart request: " + e.getMessage());
			throw new ApiException(e);
		} catch (final Throwable e) {
			ResultLog.logd(MultipartUploader.class.getSimpleName(),
					"Error sending the multipart request: " + e.getMessage());
			throw new ApiException(e.getMessage());
		}
	}


	  /**
	   * Multipart request to the service
	   *
	   * @param message
	   *            Listener of the upload progress
	   * @param files
	   *            File list to send
	   * @param params
	   *            Params to include as string values into the request
	   * @param url
	   *            Url of the request
	   * @return String from the service
	   * @throws ApiException
	   *             Exception thrown
	   */
	@SuppressWarnings("deprecation")
  public static String uploadMultipartSecure(final SaveCallback message,
	      final List<File> files,
	      final Map<String, String> params,
	      final String url,
	      final boolean certificateValidation) throws ApiException {
	    HttpClient httpclient;
	    HttpPost httppost;
	    HttpResponse response = null;
	    // Temp variable of the not primitive value
	    Long contentLength;
	    if (url == null) {
	      ResultLog.logd(MultipartUploader.class.getSimpleName(), "Url can't be empty");
	      throw new ApiException("Url can't be empty");
	    }
	    ResultLog.logd(MultipartUploader.class.getSimpleName(), "Init");

	    try {
	      // With validation on, the client gets an explicit registry: plain sockets on port 80 and
	      // the default SSLSocketFactory, which checks the server certificate and host name, on
	      // 443, behind a thread-safe connection manager using HTTP/1.1 and UTF-8.
	      if (certificateValidation) {
          ResultLog.logd(MultipartUploader.class.getSimpleName(), "Certificate validation activated ");
          SSLSocketFactory sf = SSLSocketFactory.getSocketFactory();

          HttpParams params2 = new BasicHttpParams();
          HttpProtocolParams.setVersion(params2, HttpVersion.HTTP_1_1);
          HttpProtocolParams.setContentCharset(params2, HTTP.UTF_8);

          SchemeRegistry registry = new SchemeRegistry();
          registry.register(new Scheme("http", PlainSocketFactory.getSocketFactory(), 80));
          registry.register(new Scheme("https", sf, 443));

          ClientConnectionManager ccm = new ThreadSafeClientConnManager(params2, registry);
          httpclient = new DefaultHttpClient(ccm, params2);
        } else {
          ResultLog.logd(MultipartUploader.class.getSimpleName(), "Certificate validation deactivated");
          // Otherwise the client keeps the library's default connection manager and parameters.
          httpclient = new DefaultHttpClient();
        }
	      httppost = new HttpPost(url);
	      MultipartEntity multipartEntity = new MultipartEntity() {
	        @Override
	        public final void writeTo(final OutputStream out) throws IOException {
	          super.writeTo(new ProgressOutputStream(message, out));
	        }
	      };
	      if (files.size() > 0) {
	        int i = 0;
	        for (File file : files) {
	          ResultLog.logd(MultipartUploader.class.getSimpleName(),
	              "File[" + i + "]...:" + file.getName());
	          multipartEntity.addPart(file.getName(), new FileBody(file));
	          i++;
	        }
	      }
	      if (params.size() > 0) {
	        int i = 0;
	        for (Map.Entry<String, String> v : params.entrySet()) {
	          ResultLog.logd(MultipartUploader.class.getSimpleName(),
	              "Param[" + i + "]." + v.getKey() + ": " + v.getValue());
	          multipartEntity.addPart(v.getKey(), new StringBody(v.getValue()));
	          i++;
	        }
	      }

	      // Boxed from the primitive length; the same rule as in uploadMultipart applies, so a
	      // length that is not positive sends nothing.
	      contentLength = multipartEntity.getContentLength();
	      if (contentLength > 0) {
	        httppost.setEntity(multipartEntity);
	        message.setProgressMax(contentLength.intValue());
	        ResultLog.logd(MultipartUploader.class.getSimpleName(), "Invoke");
	        response = httpclient.execute(httppost);
	        ResultLog.logd(MultipartUploader.class.getSimpleName(), "Invoke done");
	      }
	      String temp = null;
	      if (response != null) {
	        HttpEntity resEntity = response.getEntity();
	        if (resEntity != null) {
	          temp = EntityUtils.toString(resEntity);
	        }
	      }
	      return temp;
	    } catch (final Exception e) {
	      ResultLog.logd(MultipartUploader.class.getSimpleName(),
	          "Error sending the multipart request: " + e.getMessage());
	      throw new ApiException(e);
	    } catch (final Throwable e) {
	      ResultLog.logd(MultipartUploader.class.getSimpleName(),
	          "Error sending the multipart request: " + e.getMessage());
	      throw new ApiException(e.getMessage());
	    }
	  }

	/**
	 * Counts bytes on their way to the wrapped stream and reports the running total to the
	 * listener after each write; a new instance wraps each writeTo call, so a repeated write of
	 * the entity starts again from 0.
	 */
	static final class ProgressOutputStream extends FilterOutputStream {

		/** Message listener*/
		private SaveCallback listener;
		/**
		 * An int, so a body over Integer.MAX_VALUE bytes wraps the reported count to a negative
		 * value.
		 */
		private int bytesWritten;

		ProgressOutputStream(final SaveCallback message, final OutputStream out) {
			super(out);
			listener = message;
			bytesWritten = 0;
		}

		@Override
		public final void write(final int oneByte) throws IOException {
			// A single byte has been written
			out.write(oneByte);
			bytesWritten++;
			listener.setProgressValue(bytesWritten);
		}

		@Override
		public final void write(final byte[] buffer) throws IOException {
			// All three overloads are overridden because FilterOutputStream's own bulk writes fall
			// back to write(int) one byte at a time; here each call passes its bytes on whole and
			// counts them once.
			out.write(buffer);
			bytesWritten+=buffer.length;
			listener.setProgressValue(bytesWritten);
		}

		@Override
		public final void write(final byte[] buffer, final int offset,
				final int length) throws IOException {
			// Only length counts, not offset: writes of 4096 and then 100 bytes report 4096 and
			// then 4196.
			out.write(buffer, offset, length);
			bytesWritten+=length;
			listener.setProgressValue(bytesWritten);
		}
	}
}
