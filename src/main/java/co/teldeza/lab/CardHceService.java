/*
 * Serves the armed link to an NFC reader as host card emulation. Every command reads NfcSession at
 * the current elapsedRealtime. SELECT only reports whether a link is armed. GET DATA takes the
 * chunk index from P1 and pages through the link's UTF-8 bytes. Serving the last chunk clears the
 * session. For example, a 324-byte link gives bytes 0 to 239 with 90 AF for index 0, then bytes
 * 240 to 323 with 90 00 for index 1, and 69 85 for any read after that. The SELECT check compares
 * all bytes but the trailing Le, so a SELECT sent without Le also matches.
 */
package co.teldeza.lab;

import android.nfc.cardemulation.HostApduService;
import android.os.Bundle;
import android.os.SystemClock;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;

/**
 * Emulates the card that readNfc reads: SELECT of the app's AID, then GET DATA 80 CA index 00 00 for
 * each 240-byte chunk of the armed link.
 */
public final class CardHceService extends HostApduService {
  /**
   * SELECT answers 90 00 while a link is armed, else 69 85. GET DATA answers the chunk followed by
   * 90 AF when more follows or 90 00 for the last one, which ends the armed session; 69 85 when
   * nothing is armed and 6A 82 past the end. Anything else is 6D 00.
   */
  @Override public byte[] processCommandApdu(byte[] command,Bundle extras){byte[] select=CardProtocol.select();String url=NfcSession.current(SystemClock.elapsedRealtime());if(command.length>=select.length-1&&Arrays.equals(command,0,select.length-1,select,0,select.length-1))return url==null?CardProtocol.status(0x69,0x85):CardProtocol.status(0x90,0);if(command.length!=5||command[0]!=(byte)0x80||command[1]!=(byte)0xCA)return CardProtocol.status(0x6D,0);if(url==null)return CardProtocol.status(0x69,0x85);byte[] data=url.getBytes(StandardCharsets.UTF_8);int from=(command[2]&0xFF)*CardProtocol.CHUNK;if(from>=data.length)return CardProtocol.status(0x6A,0x82);int to=Math.min(from+CardProtocol.CHUNK,data.length);if(to==data.length)NfcSession.clear();byte[] answer=Arrays.copyOfRange(data,from,to+2);answer[answer.length-2]=(byte)0x90;answer[answer.length-1]=(byte)(to<data.length?0xAF:0);return answer;}
  /**
   * Nothing is undone on deactivation. The link stays armed until its last chunk is served, its 60
   * seconds pass, or NfcSession.clear runs.
   */
  @Override public void onDeactivated(int reason){}
}
