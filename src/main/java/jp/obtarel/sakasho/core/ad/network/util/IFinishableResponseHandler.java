package jp.obtarel.sakasho.core.ad.network.util;

/**
 * A handler that is told when a request has finished.
 */
public interface IFinishableResponseHandler {
  /**
   * Takes no outcome and only marks the end of the request.
   */
  void onFinish();
}
