/*
 * Receives loadAds results: code 100 when loading starts, 101 when too soon, or errors.
 */
package net.welrora.ads;

public interface LoadListener {

  void onError(String errorMessage);

  void onLoadResult(int statusCode);

  void onAdRequestResult(int statusCode, String network);
}
