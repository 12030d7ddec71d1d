package jp.obtarel.sakasho.core.ad.network;

import android.content.Context;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.apache.http.client.CookieStore;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.client.protocol.HttpClientContext;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.protocol.BasicHttpContext;
import org.apache.http.protocol.HttpContext;

/**
 * Asynchronous HTTP client for the ad requests: each request is built against the base URL and run
 * on a shared executor; the handler gets the outcome on the main thread.
 */
public class HttpClient {
  /**
   * Shared by all instances. A cached pool runs concurrent requests on separate threads and reuses
   * idle ones, so requests are not serialized.
   */
  private static final ExecutorService executor = Executors.newCachedThreadPool();

  private final DefaultHttpClient client = new DefaultHttpClient();
  /**
   * One context for every request of this client, so the cookie store set below applies to all of
   * them.
   */
  private final HttpContext httpContext = new BasicHttpContext();
  private String baseURL;
  private String userAgent;
  protected Context context;

  /** With a context, JSON-RPC requests are refused while the network is unavailable. */
  public void setContext(Context context) {
    this.context = context;
  }

  public void setUserAgent(String userAgent) {
    this.userAgent = userAgent;
  }

  public void setCookieStore(CookieStore cookieStore) {
    httpContext.setAttribute(HttpClientContext.COOKIE_STORE, cookieStore);
  }

  public String getBaseURL() {
    return baseURL;
  }

  public void setBaseURL(String baseURL) {
    this.baseURL = baseURL;
  }

  /**
   * When no user agent is given, no header is set here.
   */
  void addHeaders(HttpUriRequest httpRequest) {
    if (userAgent != null) {
      httpRequest.setHeader("User-Agent", userAgent);
    }
  }

  /**
   * Building the request and adding headers happen on the caller's thread. Only execution and the
   * outcome run on the executor.
   */
  public void sendRequest(HttpRequest httpRequest, AsyncHttpResponseHandler responseHandler) {
    HttpUriRequest uriRequest = httpRequest.getUriRequest(getBaseURL());
    addHeaders(uriRequest);
    executor.execute(new AsyncHttpRequest(client, httpContext, uriRequest, responseHandler, httpRequest));
  }
}
