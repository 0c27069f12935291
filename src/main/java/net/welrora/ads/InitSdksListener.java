/*
 * Receives SDK initialization outcomes: a status code or an error message.
 */
package net.welrora.ads;

public interface InitSdksListener {

  void onError(String errorMessage);

  void onInitResult(int statusCode);
}
