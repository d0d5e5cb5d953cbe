/*
 * Keeps in one place what both phones must agree on. safeUrl reduces a link to the single form the
 * app accepts, and select and status build the byte sequences that CardHceService compares against
 * and answers with.
 */
package co.teldeza.lab;

import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The one rule for a shareable card link and the APDUs that carry it between two phones over NFC.
 */
public final class CardProtocol {
  /**
   * The app's proprietary AID. res/xml/card_service.xml names the same value, F0544C414201.
   */
  public static final byte[] AID={(byte)0xF0,0x54,0x4C,0x41,0x42,0x01};
  /**
   * The most link bytes one GET DATA answer carries; the reader asks for three chunks at most.
   */
  public static final int CHUNK=240;
  public static final Pattern LINK=Pattern.compile("(?i:https)://((?:[a-zA-Z0-9-]+\\.)*(?i:teldeza\\.co))(/(?:card|pocket)/[a-zA-Z0-9_-]+)");
  /**
   * The trimmed link as https://host/card/ID or https://host/pocket/ID with the host in lower case,
   * or null for anything else, including links over 512 characters.
   */
  public static String safeUrl(String value){if(value==null)return null;String link=value.trim();Matcher match=LINK.matcher(link);return link.length()<=512&&match.matches()?"https://"+match.group(1).toLowerCase(Locale.ROOT)+match.group(2):null;}
  /**
   * ISO 7816-4 SELECT by AID: 00 A4 04 00, Lc, the AID, Le 00.
   */
  public static byte[] select(){byte[] command=new byte[AID.length+6];command[1]=(byte)0xA4;command[2]=4;command[4]=(byte)AID.length;System.arraycopy(AID,0,command,5,AID.length);return command;}
  /**
   * Each int is narrowed to its low byte, so status(0x90,0) holds the signed bytes -112 and 0.
   */
  public static byte[] status(int sw1,int sw2){return new byte[]{(byte)sw1,(byte)sw2};}
}
