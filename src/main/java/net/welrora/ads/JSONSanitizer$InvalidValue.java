package net.welrora.ads;

/**
 * Thrown by JsonParamReader when a config value fails its check and there is no default.
 */
public class JSONSanitizer$InvalidValue extends Exception {
}
