package net.welrora.ads;

/**
 * Thrown by initSdk; keeps the wrapper whose SDK setup failed.
 */
public class AdWrapper$InitializeSdkException extends Exception{

    final AdWrapper adWrapper;

    public AdWrapper$InitializeSdkException(AdWrapper adWrapper, String message) {
        super(message);
        this.adWrapper = adWrapper;
    }
}
