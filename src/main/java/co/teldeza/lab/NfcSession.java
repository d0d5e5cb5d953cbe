/*
 * A link counts as armed only while current sees it less than 60000 ms old. Both clear and expiry
 * make current return null.
 */
package co.teldeza.lab;

/**
 * The link armed for one NFC reading. It is static because MainActivity arms it and CardHceService,
 * a separate component of the same process, serves it.
 */
public final class NfcSession {
  public static String url;
  public static long armedAt;
  /**
   * Arms url for 60 seconds from now, on the elapsedRealtime clock.
   */
  public static void arm(String value,long now){url=value;armedAt=now;}
  /**
   * armedAt is left as it is, since current's null check alone ends the session.
   */
  public static void clear(){url=null;}
  /**
   * The armed link, or null when nothing is armed or its 60 seconds have passed at now.
   */
  public static String current(long now){return url!=null&&now-armedAt<60000?url:null;}
}
