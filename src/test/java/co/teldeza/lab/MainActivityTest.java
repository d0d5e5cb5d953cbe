/*
 * Drives MainActivity in Robolectric against the Nearby stubs. Activities built in one test share
 * the stub medium, so one can act as sender and another as receiver. Helpers find buttons by exact
 * label, idle the main looper so posted callbacks run, and read dialog messages and the lab
 * preferences. The tests cover restoring the saved link, the prepare deep link, a full Nearby
 * exchange, and the refusals on permission, link and pairing.
 */
package co.teldeza.lab;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

@RunWith(RobolectricTestRunner.class)
public final class MainActivityTest {
  static final String LINK="https://teldeza.co/card/abc";
  /**
   * Granted together before a Nearby action, and answered one by one in nearbyRefusals.
   */
  static final String[] NEARBY={Manifest.permission.BLUETOOTH_SCAN,Manifest.permission.BLUETOOTH_ADVERTISE,Manifest.permission.BLUETOOTH_CONNECT,Manifest.permission.NEARBY_WIFI_DEVICES};

  /**
   * A null deepLink gives a plain MAIN intent; anything else gives a VIEW intent carrying the URI.
   */
  static MainActivity launch(String deepLink){return Robolectric.buildActivity(MainActivity.class,deepLink==null?new Intent(Intent.ACTION_MAIN):new Intent(Intent.ACTION_VIEW,Uri.parse(deepLink))).setup().get();}
  /**
   * Runs every task posted to the main looper, where the stub posts its Nearby callbacks; without
   * this, no callback arrives.
   */
  static void idle(){shadowOf(Looper.getMainLooper()).idle();}
  /**
   * The file and the url key that startRestoresTheSavedLink writes and that saved reads back.
   */
  static SharedPreferences prefs(){return RuntimeEnvironment.getApplication().getSharedPreferences("lab",Context.MODE_PRIVATE);}
  static String saved(){return prefs().getString("url",null);}
  /**
   * Depth first, it stops at the first Button whose text equals label exactly, accents and case
   * included. It returns performClick's result, which is false for a button without a click
   * listener.
   */
  static boolean click(View view,String label){if(view instanceof Button&&label.equals(((Button)view).getText().toString()))return view.performClick();if(view instanceof ViewGroup)for(int index=0;index<((ViewGroup)view).getChildCount();index++)if(click(((ViewGroup)view).getChildAt(index),label))return true;return false;}
  /**
   * Fails the test when no button has that label or the button has no listener, then idles so the
   * click's posted work finishes.
   */
  static void click(Activity activity,String label){assertTrue(label,click(activity.getWindow().getDecorView(),label));idle();}
  static void answer(AlertDialog dialog,int which){dialog.getButton(which).performClick();idle();}
  static String message(AlertDialog dialog){return shadowOf(dialog).getMessage().toString();}
  /**
   * Takes the four digits after the word Código from a dialog message; the test fails if there are
   * none.
   */
  static String code(AlertDialog dialog){Matcher match=Pattern.compile("Código: (\\d{4})").matcher(message(dialog));assertTrue(match.find());return match.group(1);}

  /**
   * commit writes synchronously, so the link is stored before the activity starts.
   */
  @Test public void startRestoresTheSavedLink(){prefs().edit().putString("url",LINK).commit();assertEquals(LINK,launch(null).urlField.getText().toString());}

  @Test public void prepareByDeepLink(){prefs().edit().putString("url",LINK).commit();
    // The host comes back in lower case, while the path keeps its case.
    assertEquals("https://lab.teldeza.co/pocket/x_1",launch("teldeza-lab://prepare?url=https://Lab.Teldeza.co/pocket/x_1").urlField.getText().toString());
    // A link that safeUrl refuses leaves the saved link in the field.
    assertEquals(LINK,launch("teldeza-lab://prepare?url=https://evil.example/card/x").urlField.getText().toString());
    // Starting to receive marks the activity busy, which the new deep link must undo.
    shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(NEARBY);ActivityController<MainActivity> controller=Robolectric.buildActivity(MainActivity.class,new Intent(Intent.ACTION_MAIN)).setup();MainActivity activity=controller.get();click(activity,"Receber por Nearby");assertTrue(activity.busy);
    // newIntent hands the deep link to the running activity rather than starting a new one.
    controller.newIntent(new Intent(Intent.ACTION_VIEW,Uri.parse("teldeza-lab://prepare?url=https://teldeza.co/card/new")));
    assertFalse(activity.busy);assertEquals("https://teldeza.co/card/new",activity.urlField.getText().toString());assertEquals("Cartão recebido do Studio. Escolha como enviar.",activity.status.getText().toString());}

  /**
   * Two activities give two ConnectionsClients on the shared medium. The spaces and mixed case in
   * the field must come out as LINK.
   */
  @Test public void sendAndReceiveByNearby(){shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(NEARBY);MainActivity sender=launch(null),receiver=launch(null);sender.urlField.setText("  HTTPS://Teldeza.CO/card/abc ");
    click(sender,"Enviar meu cartão por Nearby");click(receiver,"Receber por Nearby");
    // The one advertiser on the medium gives exactly one device button, named with four digits.
    assertEquals(1,receiver.devices.getChildCount());Button device=(Button)receiver.devices.getChildAt(0);assertTrue(device.getText().toString().matches("Teldeza envia \\d{4}"));
    // Clicking the device requests a connection. The stub shows one shared code in both pairing
    // dialogs.
    device.performClick();idle();AlertDialog sent=sender.pairing,received=receiver.pairing;assertEquals(code(sent),code(received));
    // The stub reports the connection only when the second end accepts, so both answers are needed
    // before any payload moves.
    answer(sent,AlertDialog.BUTTON_POSITIVE);answer(received,AlertDialog.BUTTON_POSITIVE);
    // On the receiver, the offer dialog's message starts with the link and a newline.
    AlertDialog offer=ShadowAlertDialog.getLatestAlertDialog();assertTrue(message(offer).startsWith(LINK+"\n"));answer(offer,AlertDialog.BUTTON_POSITIVE);
    // Accepting the offer starts a VIEW activity on exactly LINK.
    Intent opened=shadowOf(receiver).getNextStartedActivity();assertEquals(Intent.ACTION_VIEW,opened.getAction());assertEquals(LINK,opened.getDataString());
    assertEquals("Link entregue ao aparelho conectado. A pessoa pode revisar e abrir o cartão.",sender.status.getText().toString());assertEquals(LINK,saved());}

  /**
   * One denial out of four is enough for the refusal message, and the activity must not stay busy.
   */
  @Test public void nearbyRefusals(){MainActivity denied=launch(null);click(denied,"Receber por Nearby");denied.onRequestPermissionsResult(51,NEARBY,new int[]{PackageManager.PERMISSION_GRANTED,PackageManager.PERMISSION_DENIED,PackageManager.PERMISSION_GRANTED,PackageManager.PERMISSION_GRANTED});assertTrue(denied.status.getText().toString().startsWith("Permissão não concedida."));assertFalse(denied.busy);
    shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(NEARBY);MainActivity receiver=launch(null),sender=launch(null);click(receiver,"Receber por Nearby");
    // An http link is refused before advertising, so the receiver lists no device and nothing is
    // saved.
    sender.urlField.setText("http://teldeza.co/card/abc");click(sender,"Enviar meu cartão por Nearby");assertTrue(sender.status.getText().toString().startsWith("Informe um link público válido do Teldeza"));assertEquals(0,receiver.devices.getChildCount());assertEquals(null,saved());
    // The receiver accepts but the sender rejects, so the stub sends a failed result to both ends.
    sender.urlField.setText(LINK);click(sender,"Enviar meu cartão por Nearby");((Button)receiver.devices.getChildAt(0)).performClick();idle();answer(receiver.pairing,AlertDialog.BUTTON_POSITIVE);answer(sender.pairing,AlertDialog.BUTTON_NEGATIVE);
    // The rejecting end and the end that had accepted show different messages.
    assertEquals("Conexão recusada.",sender.status.getText().toString());assertEquals("A conexão não foi confirmada nos dois aparelhos.",receiver.status.getText().toString());}
}
