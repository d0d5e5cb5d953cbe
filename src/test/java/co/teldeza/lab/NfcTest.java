/*
 * Tests both NFC roles on one Robolectric phone. As emitter, the tests hand-build APDUs for
 * CardHceService after the activate button arms a link. As reader, the Air shadow makes
 * IsoDep.transceive reach a fresh CardHceService, which serves whatever the static NfcSession
 * holds. That lets one process play both phones. Each test starts with NFC and HCE present and the
 * adapter enabled.
 */
package co.teldeza.lab;

import static co.teldeza.lab.MainActivityTest.click;
import static co.teldeza.lab.MainActivityTest.idle;
import static co.teldeza.lab.MainActivityTest.message;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.pm.PackageManager;
import android.nfc.Tag;
import android.nfc.tech.IsoDep;
import android.os.Bundle;
import android.os.SystemClock;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowCardEmulation;
import org.robolectric.shadows.ShadowIsoDep;
import org.robolectric.shadows.ShadowNfcAdapter;
import org.robolectric.shadows.ShadowSystemClock;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.Arrays;

/**
 * One phone with NFC and HCE; the other phone's part is handed in: the reader's APDUs for the
 * emitter, and for the reader an Air shadow that carries each APDU to a CardHceService.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows=NfcTest.Air.class)
public final class NfcTest {
  @Implements(IsoDep.class) public static class Air extends ShadowIsoDep {
    /**
     * A new service for each APDU is enough, since all of the serving state lives in NfcSession.
     */
    @Implementation @Override protected byte[] transceive(byte[] command){return new CardHceService().processCommandApdu(command,null);}
  }
  /**
   * OK is 90 00 and REFUSED is 69 85, the two status words CardHceService answers with.
   */
  static final byte[] OK={(byte)0x90,0},REFUSED={0x69,(byte)0x85};
  MainActivity phone;
  CardHceService service;

  /**
   * The features are set before the activity is built, while the adapter is enabled through
   * phone.nfc once the activity exists. service is separate from the ones Air creates but reads
   * the same session.
   */
  @Before public void phone(){ShadowNfcAdapter.setNfcHardwareExists(true);hce(true);phone=Robolectric.buildActivity(MainActivity.class).setup().get();shadowOf(phone.nfc).setEnabled(true);service=new CardHceService();}
  /**
   * FEATURE_NFC is always on; only host card emulation varies, and the end of emitByNfc turns it
   * off.
   */
  static void hce(boolean present){PackageManager packages=RuntimeEnvironment.getApplication().getPackageManager();shadowOf(packages).setSystemFeature(PackageManager.FEATURE_NFC,true);shadowOf(packages).setSystemFeature(PackageManager.FEATURE_NFC_HOST_CARD_EMULATION,present);}
  /**
   * Narrows each int to a byte, so APDUs such as 0x80,0xCA can be written without casts.
   */
  byte[] send(int... command){byte[] bytes=new byte[command.length];for(int index=0;index<command.length;index++)bytes[index]=(byte)command[index];return service.processCommandApdu(bytes,null);}
  byte[] select(){return service.processCommandApdu(CardProtocol.select(),null);}
  /**
   * Builds a mock tag with a single technology, so a test decides which interface the reader
   * finds.
   */
  static Tag tag(int technology){return Tag.createMockTag(new byte[]{1},new int[]{technology},new Bundle[]{new Bundle()},0L);}

  /**
   * 300 ID bytes after the 24-byte prefix make 324 link bytes, which is two chunks: 240 bytes,
   * then 84.
   */
  @Test public void emitByNfc(){String link="https://teldeza.co/card/"+"a".repeat(300);phone.urlField.setText(link);click(phone,"Ativar NFC por 60 segundos");
    assertEquals(new ComponentName(phone,CardHceService.class),ShadowCardEmulation.getPreferredService());assertArrayEquals(OK,select());
    // The first answer is 240 data bytes plus 90 AF. The second ends with 90 00, and serving it
    // clears the session.
    byte[] first=send(0x80,0xCA,0,0,0),second=send(0x80,0xCA,1,0,0);assertEquals(242,first.length);assertArrayEquals(new byte[]{(byte)0x90,(byte)0xAF},Arrays.copyOfRange(first,240,242));assertArrayEquals(OK,Arrays.copyOfRange(second,second.length-2,second.length));
    // Joining the data parts of both answers must give back the exact link.
    ByteArrayOutputStream output=new ByteArrayOutputStream();output.write(first,0,240);output.write(second,0,second.length-2);assertEquals(link,output.toString(StandardCharsets.UTF_8));
    // The last chunk cleared the session, so SELECT and GET DATA are both refused.
    assertArrayEquals(REFUSED,select());assertArrayEquals(REFUSED,send(0x80,0xCA,0,0,0));
    // Clicking again re-arms the link still in the field. Index 2 starts at byte 480, past the 324
    // bytes, so the answer is 6A 82. A 00 B0 command is not GET DATA, so it gets 6D 00.
    click(phone,"Ativar NFC por 60 segundos");assertArrayEquals(OK,select());assertArrayEquals(new byte[]{0x6A,(byte)0x82},send(0x80,0xCA,2,0,0));assertArrayEquals(new byte[]{0x6D,0},send(0x00,0xB0,0,0,0));
    // At exactly 60 seconds, now minus armedAt is 60000, which is not below the limit, so current
    // returns null.
    ShadowSystemClock.advanceBy(Duration.ofSeconds(60));assertArrayEquals(REFUSED,select());
    // With HCE absent, the button shows the fallback message and SELECT is still refused.
    hce(false);click(phone,"Ativar NFC por 60 segundos");assertEquals("Este aparelho não oferece NFC com HCE. Use Nearby ou QR/link.",phone.status.getText().toString());assertArrayEquals(REFUSED,select());}

  /**
   * The link is armed in NfcSession directly, standing in for the other phone, because Air serves
   * whatever is armed.
   */
  @Test public void receiveByNfc(){click(phone,"Receber por aproximação NFC");NfcSession.arm("https://teldeza.co/pocket/xyz",SystemClock.elapsedRealtime());
    // The discovered tag makes the reader transceive through Air, and idling lets its posted
    // result reach the dialog and the status.
    shadowOf(phone.nfc).dispatchTagDiscovered(tag(3));idle();assertTrue(message(ShadowAlertDialog.getLatestAlertDialog()).startsWith("https://teldeza.co/pocket/xyz\n"));assertEquals("Cartão recebido por NFC.",phone.status.getText().toString());
    // A tag offering another technology gets the hint to use NFC Virtual instead of a dialog.
    click(phone,"Receber por aproximação NFC");shadowOf(phone.nfc).dispatchTagDiscovered(tag(1));idle();assertEquals("Aproxime um Android com NFC Virtual ativado no Touch Lab.",phone.status.getText().toString());}

  /**
   * The link is armed and served before the session ends, so the later refusal comes from ending
   * the session.
   */
  @Test public void endTheSession(){phone.urlField.setText("https://teldeza.co/card/abc");click(phone,"Ativar NFC por 60 segundos");assertArrayEquals(OK,select());
    // Ending the session also drops the preferred HCE service.
    click(phone,"Encerrar sessão");assertArrayEquals(REFUSED,select());assertNull(ShadowCardEmulation.getPreferredService());}
}
