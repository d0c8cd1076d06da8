package net.zaldatra.android;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

/**
 * HTTP client of the mediation server. Requests are sent one at a time on a background thread.
 */
final class ApiClient {

  private static final int TIMEOUT_MILLIS = 10000;
  private static ApiClient sInstance;

  private final ExecutorService mExecutor = Executors.newSingleThreadExecutor(new ThreadFactory() {
    @Override
    public Thread newThread(Runnable runnable) {
      return new Thread(runnable, "Zaldatra-http");
    }
  });

  /**
   * @return The client, created on first use and after a shutdown.
   */
  static synchronized ApiClient getInstance() {
    if (sInstance == null) {
      sInstance = new ApiClient();
    }
    return sInstance;
  }

  /**
   * Shuts the client down. A request already sent still completes.
   */
  static synchronized void shutdown() {
    if (sInstance != null) {
      sInstance.mExecutor.shutdown();
      sInstance = null;
    }
  }

  /**
   * Sends the request in the background. The response body goes to the request's parser, and the
   * parse result to the callback; on failure the callback gets null and the exception.
   */
  <T> void send(final Request request, final Callback<T> callback) {
    mExecutor.execute(new Runnable() {
      @Override
      @SuppressWarnings("unchecked")
      public void run() {
        byte[] body;
        try {
          body = post(request.mRequest);
        } catch (IOException | RuntimeException ex) {
          Vlog.w("Request failed: " + ex);
          callback.onResult(null, ex);
          return;
        }
        callback.onResult((T) request.mParser.parse(body), null);
      }
    });
  }

  private static byte[] post(UnitRequest request) throws IOException {
    HttpURLConnection connection = (HttpURLConnection) new URL(request.getEndpoint()).openConnection();
    try {
      connection.setConnectTimeout(TIMEOUT_MILLIS);
      connection.setReadTimeout(TIMEOUT_MILLIS);
      connection.setRequestMethod("POST");
      connection.setDoOutput(true);
      connection.setRequestProperty("Content-Type", "application/json; charset=UTF-8");
      OutputStream out = connection.getOutputStream();
      out.write(request.getBody().getBytes("UTF-8"));
      out.close();
      if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
        throw new IOException("HTTP " + connection.getResponseCode());
      }
      InputStream in = connection.getInputStream();
      ByteArrayOutputStream body = new ByteArrayOutputStream();
      byte[] buffer = new byte[4096];
      for (int read = in.read(buffer); read != -1; read = in.read(buffer)) {
        body.write(buffer, 0, read);
      }
      in.close();
      return body.toByteArray();
    } finally {
      connection.disconnect();
    }
  }

  /**
   * One request: what to send and how to parse the answer.
   */
  static final class Request {
    final UnitRequest mRequest;
    final Parser mParser;

    Request(UnitRequest request, Parser parser) {
      mRequest = request;
      mParser = parser;
    }
  }

  interface Parser {
    Object parse(byte[] body);
  }

  interface Callback<T> {
    void onResult(T response, Exception e);
  }
}
