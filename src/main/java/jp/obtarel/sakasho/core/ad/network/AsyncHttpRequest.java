/*
 * Runs one Apache HttpClient request on the calling thread and reports its progress to an optional
 * AsyncHttpResponseHandler. run sends the start message and then calls makeRequestWithRetries,
 * which repeats makeRequest until it succeeds or the client's retry handler declines. A successful
 * response goes to sendResponseMessage. When retries run out, the resulting ConnectException is
 * caught in run and passed to sendFailureMessage together with the HttpRequest. The finish message
 * is sent on every path.
 */
package jp.obtarel.sakasho.core.ad.network;

import java.io.IOException;
import java.net.ConnectException;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpRequestRetryHandler;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.impl.client.AbstractHttpClient;
import org.apache.http.protocol.HttpContext;

public class AsyncHttpRequest implements Runnable {
  private final AbstractHttpClient client;
  private final HttpContext context;
  private final HttpUriRequest URIRequest;
  private final AsyncHttpResponseHandler responseHandler;
  /**
   * Counts failed attempts on this instance and is incremented before the retry handler is asked,
   * so the first failure is reported as execution 1; it is never reset, so a second run continues
   * the count.
   */
  private int executionCount;
  private final HttpRequest request;

  public AsyncHttpRequest(AbstractHttpClient client, HttpContext context,
      HttpUriRequest URIRequest, AsyncHttpResponseHandler responseHandler, HttpRequest request) {
    this.client = client;
    this.context = context;
    this.URIRequest = URIRequest;
    this.responseHandler = responseHandler;
    this.request = request;
  }

  @Override
  public void run() {
    try {
      if (responseHandler != null){
        responseHandler.sendStartMessage();
      }

      makeRequestWithRetries();

    } catch (Exception e) {
      if(responseHandler != null){
        responseHandler.sendFailureMessage(e, null, request);
      }
    } finally {
      if (responseHandler != null) {
        responseHandler.sendFinishMessage();
      }
    }
  }

  private void makeRequest() throws IOException {
    if(this.URIRequest != null && this.context != null) {
      HttpResponse response = this.client.execute(this.URIRequest, this.context);
      if(responseHandler != null) {
        responseHandler.sendResponseMessage(response);
      }
    } else {
      throw new RuntimeException("Unhandeld state while making request in AsyncHttpRequest");
    }
  }

  private void makeRequestWithRetries() throws ConnectException {
    boolean retry = true;
    IOException cause = null;
    HttpRequestRetryHandler retryHandler = client.getHttpRequestRetryHandler();
    while(retry) {
      try {
        makeRequest();
        return;
      } catch (IOException ioe) {
        cause = ioe;
        retry = retryHandler.retryRequest(cause, ++executionCount, context);
      } catch (NullPointerException npe) {
        // Turns a NullPointerException raised during the attempt into an IOException so the retry
        // handler judges it like any I/O error.
        cause = new IOException("NPE in HttpClient" + npe.getMessage());
        retry = retryHandler.retryRequest(cause, ++executionCount, context);
      }
    }

    // cause holds the last attempt's failure, so the thrown ConnectException carries the most
    // recent error rather than the first.
    ConnectException ex = new ConnectException();
    ex.initCause(cause);
    throw ex;
  }
}
