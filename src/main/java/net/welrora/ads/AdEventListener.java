/*
 * Callbacks for one shown ad's start, click, completion, close and error events.
 */
package net.welrora.ads;

public interface AdEventListener {

  void onStart();

  void onAdClose();

  void onAdComplete();

  void onAdError(String errorMessage);

  void onAdClick();
}
