/*
 * Turns a finished HTTP exchange into callbacks on the main thread: sendResponseMessage reads the
 * body and posts onSuccess or onFailure, sendFailureMessage posts onFailure for a failed request,
 * and sendFinishMessage posts onFinish. Subclasses override the empty callback methods.
 */
package jp.obtarel.sakasho.core.ad.network;

import android.os.Handler;
import android.os.Looper;

import java.io.IOException;
import java.nio.charset.Charset;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.StatusLine;
import org.apache.http.client.HttpResponseException;
import org.apache.http.util.EntityUtils;

/**
 * Receives the outcome of one request on the main thread: onSuccess with the body for a status below
 * 300, otherwise onFailure (an HttpResponseException for an HTTP status, with the body if any), then
 * onFinish.
 */
public class AsyncHttpResponseHandler {
  /**
   * Bound to the main looper, so every callback runs on the UI thread whichever thread sends the
   * message, in the order the messages are posted.
   */
  private final Handler handler = new Handler(Looper.getMainLooper());

  public void onSuccess(String content) {
  }

  public void onFailure(Throwable e, String content) {
  }

  public void onFinish() {
  }

  void sendStartMessage() {
  }

  void sendResponseMessage(HttpResponse response) throws IOException {
    final StatusLine status = response.getStatusLine();
    final HttpEntity entity = response.getEntity();
    // The body is read on the calling thread before anything is posted; an IOException while
    // reading goes to the caller and no callback is posted.
    final String content = entity == null ? null : EntityUtils.toString(entity, "UTF-8");
    // Any status of 300 or more fails, e.g. 404 posts an HttpResponseException with code 404 and
    // the body read above.
    if (status.getStatusCode() >= 300) {
      postFailure(new HttpResponseException(status.getStatusCode(), status.getReasonPhrase()), content);
    } else {
      handler.post(new Runnable() {
        @Override
        public void run() {
          onSuccess(content);
        }
      });
    }
  }

  void sendFailureMessage(Throwable e, byte[] responseBody, HttpRequest request) {
    postFailure(e, responseBody == null ? null : new String(responseBody, Charset.forName("UTF-8")));
  }

  void sendFinishMessage() {
    handler.post(new Runnable() {
      @Override
      public void run() {
        onFinish();
      }
    });
  }

  private void postFailure(final Throwable e, final String content) {
    handler.post(new Runnable() {
      @Override
      public void run() {
        onFailure(e, content);
      }
    });
  }
}
