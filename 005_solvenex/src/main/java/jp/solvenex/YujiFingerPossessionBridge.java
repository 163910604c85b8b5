package jp.solvenex;

/**
 * Inert compatibility stub.
 */
public final class YujiFingerPossessionBridge {
  private YujiFingerPossessionBridge() {
  }

  /**
   * Accepts any event, including null, and changes nothing.
   */
  public static void onYujiFingerEaten(Object event) {
    // no-op
  }
}
