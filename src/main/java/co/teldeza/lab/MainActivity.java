/*
 * Lets a user share a published card link with another nearby Android device, or receive one,
 * either over Google Nearby Connections or by NFC. Each session-starting action first calls stop,
 * which increments a generation counter. Every asynchronous callback captures the generation
 * current when its session began and ignores itself once the counter has moved on, so only the
 * latest session can touch the UI. For Nearby, the sender advertises and the receiver discovers
 * endpoints and lists them as buttons; both sides must accept a matching authentication code
 * before the sender pushes the URL bytes. The NFC path arms an emulated card through NfcSession
 * and CardHceService, while the reader talks to it over IsoDep, and any received URL passes
 * CardProtocol.safeUrl and is offered in a dialog before opening.
 */
package co.teldeza.lab;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.ColorStateList;
import android.net.Uri;
import android.nfc.NfcAdapter;
import android.nfc.cardemulation.CardEmulation;
import android.nfc.tech.IsoDep;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.text.InputType;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.google.android.gms.nearby.Nearby;
import com.google.android.gms.nearby.connection.AdvertisingOptions;
import com.google.android.gms.nearby.connection.ConnectionInfo;
import com.google.android.gms.nearby.connection.ConnectionLifecycleCallback;
import com.google.android.gms.nearby.connection.ConnectionResolution;
import com.google.android.gms.nearby.connection.ConnectionsClient;
import com.google.android.gms.nearby.connection.DiscoveredEndpointInfo;
import com.google.android.gms.nearby.connection.DiscoveryOptions;
import com.google.android.gms.nearby.connection.EndpointDiscoveryCallback;
import com.google.android.gms.nearby.connection.Payload;
import com.google.android.gms.nearby.connection.PayloadCallback;
import com.google.android.gms.nearby.connection.PayloadTransferUpdate;
import com.google.android.gms.nearby.connection.Strategy;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

/**
 * All session state lives in the fields below and is reset together by stop.
 */
public final class MainActivity extends Activity {
  /**
   * Main-looper handler that carries the session timeouts; stop removes every pending callback on
   * it, so a timeout from an old session cannot fire into a new one.
   */
  public final Handler handler=new Handler(Looper.getMainLooper());
  public ConnectionsClient nearby;
  public NfcAdapter nfc;
  public TextView status;
  public EditText urlField;
  public LinearLayout devices;
  /**
   * Non-null only while the code-confirmation dialog is open; onConnectionInitiated rejects any
   * further request while it is set, so at most one pairing prompt exists.
   */
  public AlertDialog pairing;
  /**
   * Action deferred until the permission result with request code 51; both stop and the result
   * handler clear it, so a request answered after a reset cannot start a session.
   */
  public Runnable afterPermissions;
  /**
   * cardUrl holds the last link accepted by prepareCard and is what the sender transmits; peer is
   * the endpoint this session committed to, and once it is set, other endpoints are ignored or
   * rejected.
   */
  public String cardUrl,peer;
  /**
   * sending selects the sender or receiver role inside the shared callbacks; busy gates discovery
   * results; foreground is true between onResume and onStop and blocks dialogs and deferred
   * actions while the activity is not visible.
   */
  public boolean sending=false,busy=false,foreground=false;
  /**
   * Session counter that every stop increments. Callbacks capture it as session; for example, a
   * discovery started at generation 3 whose success arrives after a stop moved it to 4 stops
   * discovery instead of updating the status.
   */
  public int generation=0;
  /**
   * Endpoints the local user accepted in the pairing dialog; a connection result or payload from
   * an endpoint not in this set either ends the session or is ignored.
   */
  public final Set<String> confirmed=new HashSet<>();
  /**
   * Maps each discovered endpoint id to its list button, used to skip duplicate found events and
   * to remove the button when the endpoint is lost.
   */
  public final Map<String,Button> found=new HashMap<>();
  /**
   * Payload ids already reported as delivered, so repeated SUCCESS updates for the same payload
   * trigger stop only once.
   */
  public final Set<Long> completed=new HashSet<>();
  /**
   * Clears any armed NFC state before building the UI in code. The URL field is first filled from
   * the "lab" preferences and then overwritten by readIntent if the launch intent carries an
   * accepted prepare link, so a deep link wins over the saved value. Status updates are skipped by
   * say until the status view is assigned near the end.
   */
  @Override public void onCreate(Bundle state){super.onCreate(state);NfcSession.clear();nearby=Nearby.getConnectionsClient(this);nfc=NfcAdapter.getDefaultAdapter(this);ScrollView scroll=new ScrollView(this);LinearLayout root=new LinearLayout(this);root.setOrientation(LinearLayout.VERTICAL);root.setPadding(26,40,26,36);root.setBackgroundColor(0xFFF4F2EA);scroll.addView(root);setContentView(scroll);text(root,"TELDEZA / LAB 01",12);text(root,"Conexões,\nmais perto.",36);text(root,"Teste Android · Nearby + NFC Virtual\nMantenha os dois aparelhos desbloqueados e este aplicativo aberto.",15);text(root,"SEU CARTÃO PUBLICADO",12);urlField=new EditText(this);urlField.setSingleLine(true);urlField.setTextSize(15);urlField.setHint("Cole o link público do Teldeza");urlField.setInputType(InputType.TYPE_CLASS_TEXT|InputType.TYPE_TEXT_VARIATION_URI);root.addView(urlField);urlField.setText(getSharedPreferences("lab",MODE_PRIVATE).getString("url",""));readIntent(getIntent());text(root,"01 / NEARBY CONNECT",13);text(root,"Nos dois celulares: escolha enviar ou receber. Compare o código e confirme nos dois aparelhos. Usa Bluetooth/Wi-Fi via Google Play services.",15);button(root,"Enviar meu cartão por Nearby",()->beginNearby(true));button(root,"Receber por Nearby",()->beginNearby(false));devices=new LinearLayout(this);devices.setOrientation(LinearLayout.VERTICAL);root.addView(devices);text(root,"02 / NFC VIRTUAL",13);text(root,"No emissor, ative o cartão por 60 segundos. No receptor, toque em Receber e aproxime as costas dos aparelhos. Requer este app nos dois Androids; o emissor precisa de HCE.",15);button(root,"Ativar NFC por 60 segundos",()->armNfc());button(root,"Receber por aproximação NFC",()->readNfc());button(root,"Encerrar sessão",()->stop("Sessão encerrada. Nenhum cartão está sendo anunciado."));status=text(root,"Pronto. Escolha uma forma de conexão.",16);status.setAccessibilityLiveRegion(View.ACCESSIBILITY_LIVE_REGION_POLITE);text(root,"Compartilhamos somente o link público escolhido. Não acessamos sua agenda nem as credenciais da sua conta. A transferência do link funciona sem internet; abrir o cartão exige conexão.\n\nAssinado por Exemplo Dev",13);}
  /**
   * Appends a styled TextView to parent and returns it so callers can keep a reference, as
   * onCreate does for the status line.
   */
  public final TextView text(LinearLayout parent,String value,int size){TextView result=new TextView(this);result.setText(value);result.setTextSize(size);result.setTextColor(0xFF132219);result.setPadding(0,16,0,12);parent.addView(result);return result;}
  /**
   * Appends a full-width button whose click runs action; discovery reuses it to add endpoint
   * entries inside devices.
   */
  public final Button button(LinearLayout parent,String value,Runnable action){Button result=new Button(this);result.setText(value);result.setAllCaps(false);result.setTextColor(0xFF132219);result.setBackgroundTintList(ColorStateList.valueOf(0xFFCAFF3E));parent.addView(result,new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,LinearLayout.LayoutParams.WRAP_CONTENT));result.setOnClickListener(view->action.run());return result;}
  public final void say(String value){if(status!=null)status.setText(value);}
  public final void readIntent(Intent intent){Uri uri=intent.getData();if(uri!=null&&"teldeza-lab".equals(uri.getScheme())&&"prepare".equals(uri.getHost())){String url=CardProtocol.safeUrl(uri.getQueryParameter("url"));if(url!=null)urlField.setText(url);}}
  /**
   * Ends any running session before storing and reading the new intent, so a link delivered
   * mid-session does not leave the old card advertised.
   */
  @Override public void onNewIntent(Intent intent){super.onNewIntent(intent);stop("Cartão recebido do Studio. Escolha como enviar.");setIntent(intent);readIntent(intent);}
  /**
   * Stores whatever safeUrl returns for the field text in cardUrl and persists it so the next
   * onCreate restores it. On a null result it returns false with a status hint, leaving cardUrl
   * null.
   */
  public final boolean prepareCard(){cardUrl=CardProtocol.safeUrl(urlField.getText().toString());if(cardUrl==null){say("Informe um link público válido do Teldeza: /card/ID ou /pocket/ID. Publique o cartão no Studio primeiro.");return false;}getSharedPreferences("lab",MODE_PRIVATE).edit().putString("url",cardUrl).apply();return true;}
  /**
   * Builds the runtime permission list by API level: Bluetooth scan, advertise and connect from
   * Android 12, Nearby Wi-Fi devices from 13, and coarse plus fine location before 13. Permissions
   * already granted are dropped; if none remain the action runs at once, otherwise it waits in
   * afterPermissions for the result with code 51.
   */
  public final void withPermissions(Runnable action){List<String> wanted=new ArrayList<>();if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.S)wanted.addAll(List.of(Manifest.permission.BLUETOOTH_SCAN,Manifest.permission.BLUETOOTH_ADVERTISE,Manifest.permission.BLUETOOTH_CONNECT));if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.TIRAMISU)wanted.add(Manifest.permission.NEARBY_WIFI_DEVICES);else wanted.addAll(List.of(Manifest.permission.ACCESS_COARSE_LOCATION,Manifest.permission.ACCESS_FINE_LOCATION));wanted.removeIf(permission->checkSelfPermission(permission)==PackageManager.PERMISSION_GRANTED);if(wanted.isEmpty()){action.run();return;}afterPermissions=action;requestPermissions(wanted.toArray(new String[0]),51);}
  /**
   * Takes and clears the parked action first so it cannot run twice. An empty results array counts
   * as denial, and any single denied permission blocks Nearby. The action also requires
   * foreground, so a result arriving after onStop does nothing.
   */
  @Override public void onRequestPermissionsResult(int code,String[]permissions,int[]results){super.onRequestPermissionsResult(code,permissions,results);if(code!=51)return;Runnable action=afterPermissions;afterPermissions=null;if(results.length==0||Arrays.stream(results).anyMatch(item->item!=PackageManager.PERMISSION_GRANTED))say("Permissão não concedida. Nearby não foi iniciado. Você pode usar QR/link no Teldeza.");else if(action!=null&&foreground)action.run();}
  /**
   * stop runs first so the new session gets a fresh generation; a sender without a valid link
   * returns before any permission request.
   */
  public final void beginNearby(boolean sendMode){stop("Preparando Nearby…");sending=sendMode;if(sendMode&&!prepareCard())return;withPermissions(()->startNearby(sendMode));}
  /**
   * Captures generation as session for every callback below. The alias gets a random four-digit,
   * zero-padded suffix; for example, nextInt returning 42 gives "Teldeza envia 0042". Sender and
   * receiver use the same service id with the point-to-point strategy, so each side links to a
   * single peer. If the session ended while advertising was starting, the success handler stops
   * advertising instead of updating the status.
   */
  public final void startNearby(boolean sendMode){sending=sendMode;busy=true;final int session=generation;final String alias="Teldeza "+(sendMode?"envia ":"recebe ")+String.format(Locale.ROOT,"%04d",new SecureRandom().nextInt(10000));final ConnectionLifecycleCallback life=lifecycle(session);if(sendMode){nearby.startAdvertising(alias,"co.teldeza.lab.cards.v1",life,new AdvertisingOptions.Builder().setStrategy(Strategy.P2P_POINT_TO_POINT).build()).addOnSuccessListener(ignored->{if(session!=generation){nearby.stopAdvertising();return;}say("Visível por até 2 minutos. No outro celular, escolha Receber por Nearby.");}).addOnFailureListener(error->{if(session==generation)stop("Não foi possível anunciar. Confira Bluetooth, Wi-Fi, permissões e Google Play services. "+error.getLocalizedMessage());});}else nearby.startDiscovery("co.teldeza.lab.cards.v1",new EndpointDiscoveryCallback(){
  // Ignores stale sessions, inactive or already-committed discovery, and repeated ids. Tapping an
  // entry commits to that endpoint: peer is set, discovery stops, the list is cleared and a
  // connection is requested with the same alias and lifecycle callback. A second tap, or a tap
  // after stop, returns early because of the peer and session checks.
  @Override public void onEndpointFound(String id,DiscoveredEndpointInfo info){if(session!=generation||!busy||peer!=null||found.containsKey(id))return;Button item=button(devices,info.getEndpointName(),()->{if(session!=generation||peer!=null)return;peer=id;nearby.stopDiscovery();devices.removeAllViews();nearby.requestConnection(alias,id,life).addOnFailureListener(error->{if(session==generation)stop("Conexão não iniciada. Tente novamente.");});});found.put(id,item);}
  // Removes the button of a lost endpoint if it was listed. The discovery success handler stops
  // discovery if the session already ended, and the 120000 ms timer ends the session unless stop
  // removed it first.
  @Override public void onEndpointLost(String id){if(session!=generation)return;Button removed=found.remove(id);if(removed!=null)devices.removeView(removed);}},new DiscoveryOptions.Builder().setStrategy(Strategy.P2P_POINT_TO_POINT).build()).addOnSuccessListener(ignored->{if(session!=generation){nearby.stopDiscovery();return;}say("Procurando por até 2 minutos. Toque no aparelho desejado quando aparecer.");}).addOnFailureListener(error->{if(session==generation)stop("Busca indisponível. Confira Bluetooth, Wi-Fi, permissões e Google Play services. "+error.getLocalizedMessage());});handler.postDelayed(()->{if(session==generation)stop("Sessão Nearby expirada. Inicie uma nova tentativa.");},120000);}
  /**
   * Builds connection callbacks bound to one session number; the advertiser and the discoverer
   * both use them.
   */
  public final ConnectionLifecycleCallback lifecycle(int session){return new ConnectionLifecycleCallback(){
  // Rejects the request when the session is stale, the app is in the background, another endpoint
  // is already the peer, or a prompt is open. On the advertiser this is where peer is first set.
  // Without authentication digits there is nothing to compare, so the request is rejected and the
  // session ends. Accepting records the id in confirmed before acceptConnection, which
  // onConnectionResult later checks; refusing or cancelling the dialog ends the session.
  @Override public void onConnectionInitiated(String id,ConnectionInfo info){if(session!=generation||!foreground||(peer!=null&&!peer.equals(id))||pairing!=null){nearby.rejectConnection(id);return;}peer=id;String code=info.getAuthenticationDigits();if(code==null||code.isBlank()){nearby.rejectConnection(id);stop("Código de confirmação indisponível.");return;}pairing=new AlertDialog.Builder(MainActivity.this).setTitle("Confirme nos dois celulares").setMessage(info.getEndpointName()+"\n\nCódigo: "+code+"\n\nCompare os códigos pessoalmente. "+(sending?"Ao confirmar, você autoriza enviar o link público escolhido.":"Ao confirmar, você autoriza receber o link deste aparelho.")).setPositiveButton("Código igual · aceitar",(dialog,which)->{pairing=null;if(session!=generation)return;confirmed.add(id);nearby.acceptConnection(id,payload(session)).addOnFailureListener(error->{if(session==generation)stop("Não foi possível aceitar a conexão.");});}).setNegativeButton("Recusar",(dialog,which)->{pairing=null;nearby.rejectConnection(id);stop("Conexão recusada.");}).setOnCancelListener(dialog->{pairing=null;nearby.rejectConnection(id);stop("Conexão cancelada.");}).create();pairing.show();}
  // Proceeds only when Nearby reports success and this side confirmed the id. Advertising and
  // discovery then stop, and only the sender pushes cardUrl as UTF-8 bytes.
  @Override public void onConnectionResult(String id,ConnectionResolution result){if(session!=generation)return;if(!result.getStatus().isSuccess()||!confirmed.contains(id)){stop("A conexão não foi confirmada nos dois aparelhos.");return;}nearby.stopAdvertising();nearby.stopDiscovery();if(sending)nearby.sendPayload(id,Payload.fromBytes(cardUrl.getBytes(StandardCharsets.UTF_8))).addOnFailureListener(error->{if(session==generation)stop("Falha ao enviar o cartão.");});say(sending?"Enviando link público…":"Conectado. Aguardando o cartão…");}
  // Any disconnect during the current session ends it; a disconnect that follows a stop carries an
  // older session and is ignored.
  @Override public void onDisconnected(String id){if(session==generation)stop("O outro aparelho desconectou. Inicie uma nova sessão.");}};}
  /**
   * Payload callbacks for one session, registered when the local user accepts the connection.
   */
  public final PayloadCallback payload(int session){return new PayloadCallback(){
  // Only the receiver handles payloads, and only byte payloads of at most 1024 bytes from a
  // confirmed endpoint. The bytes are decoded as UTF-8 and filtered by safeUrl. stop runs before
  // offer, which tears down the connection and makes later callbacks stale; the dialog then
  // appears only for an accepted URL.
  @Override public void onPayloadReceived(String id,Payload payload){if(session!=generation||sending||!confirmed.contains(id))return;if(payload.getType()!=Payload.Type.BYTES){stop("Formato de transferência não aceito.");return;}byte[] data=payload.asBytes();if(data==null||data.length>1024){stop("Link recebido inválido.");return;}String url=CardProtocol.safeUrl(new String(data,StandardCharsets.UTF_8));stop(url==null?"O aparelho enviou um endereço não permitido.":"Cartão recebido por Nearby.");if(url!=null)offer(url,"Nearby Connect");}
  // Only the sender tracks delivery. The first SUCCESS for a payload id ends the session with a
  // delivered message, FAILURE or CANCELED ends it with a retry message, and other statuses have
  // no effect.
  @Override public void onPayloadTransferUpdate(String id,PayloadTransferUpdate update){if(session!=generation||!sending||!confirmed.contains(id))return;if(update.getStatus()==PayloadTransferUpdate.Status.SUCCESS&&completed.add(update.getPayloadId()))stop("Link entregue ao aparelho conectado. A pessoa pode revisar e abrir o cartão.");else if(update.getStatus()==PayloadTransferUpdate.Status.FAILURE||update.getStatus()==PayloadTransferUpdate.Status.CANCELED)stop("Transferência interrompida. Tente novamente.");}};}
  /**
   * hce is true for the emitter check, which also requires the host card emulation feature. The
   * method returns false after setting a status message when there is no adapter, no HCE when one
   * is needed, or NFC is switched off.
   */
  public final boolean nfcReady(boolean hce){if(nfc==null||(hce&&!getPackageManager().hasSystemFeature(PackageManager.FEATURE_NFC_HOST_CARD_EMULATION))){say(hce?"Este aparelho não oferece NFC com HCE. Use Nearby ou QR/link.":"Este aparelho não oferece NFC. Use Nearby ou QR/link.");return false;}if(!nfc.isEnabled()){say("Ative o NFC nas configurações do celular e tente novamente.");return false;}return true;}
  /**
   * Resets the session, then validates the link and NFC, and asks CardEmulation to prefer
   * CardHceService for this activity; if that fails, nothing is armed. NfcSession.arm receives the
   * link and the elapsedRealtime clock, which is unaffected by wall-clock changes. The 60-second
   * timer calls stop, which clears NfcSession and unsets the preferred service.
   */
  public final void armNfc(){stop("Preparando NFC…");if(!prepareCard()||!nfcReady(true))return;CardEmulation service=CardEmulation.getInstance(nfc);if(!service.setPreferredService(this,new ComponentName(this,CardHceService.class))){say("Não foi possível selecionar o cartão NFC neste aparelho.");return;}busy=true;final int session=generation;NfcSession.arm(cardUrl,SystemClock.elapsedRealtime());say("NFC autorizado por 60 segundos, para uma leitura. No outro Android, escolha Receber por aproximação NFC e aproxime os aparelhos.");handler.postDelayed(()->{if(session==generation)stop("A autorização NFC terminou. Ative novamente para outra troca.");},60000);}
  // Reads the card link in up to three GET DATA chunks; a trailing status 0x90AF means more data follows, 0x9000 ends it.
  public final void readNfc(){stop("Preparando leitor NFC…");if(!nfcReady(false))return;busy=true;final int session=generation;nfc.enableReaderMode(this,tag->{IsoDep card=IsoDep.get(tag);if(card==null){runOnUiThread(()->{if(session==generation)say("Aproxime um Android com NFC Virtual ativado no Touch Lab.");});return;}try{card.connect();card.setTimeout(3000);if(!Arrays.equals(card.transceive(CardProtocol.select()),CardProtocol.status(0x90,0)))throw new Exception("O emissor não autorizou a leitura.");ByteArrayOutputStream output=new ByteArrayOutputStream();boolean complete=false;for(int index=0;index<3;index++){byte[]response=card.transceive(new byte[]{(byte)0x80,(byte)0xCA,(byte)index,0,0});if(response.length<3||response[response.length-2]!=(byte)0x90||(response[response.length-1]!=0&&response[response.length-1]!=(byte)0xAF))throw new Exception("Resposta NFC inválida.");output.write(response,0,response.length-2);if(response[response.length-1]==0){complete=true;break;}}String url=CardProtocol.safeUrl(output.toString(StandardCharsets.UTF_8.name()));if(!complete||url==null)throw new Exception("Cartão NFC inválido.");runOnUiThread(()->{if(session==generation&&foreground){stop("Cartão recebido por NFC.");offer(url,"NFC Virtual");}});}catch(Exception error){runOnUiThread(()->{if(session==generation)say("Leitura não concluída. Mantenha os aparelhos próximos e confirme a ativação no emissor.");});}finally{try{card.close();}catch(Exception ignored){}}},NfcAdapter.FLAG_READER_NFC_A|NfcAdapter.FLAG_READER_NO_PLATFORM_SOUNDS,null);say("Leitor ativo por 60 segundos. Aproxime o Android emissor com NFC Virtual ativado.");handler.postDelayed(()->{if(session==generation)stop("Tempo de leitura NFC encerrado.");},60000);}
  /**
   * Shows the received link and opens it with ACTION_VIEW only after the user agrees; nothing
   * appears while the app is in the background. A failing startActivity, such as when no app can
   * handle the link, is reported in the status line.
   */
  public final void offer(String url,String source){if(!foreground)return;new AlertDialog.Builder(this).setTitle("Cartão recebido · "+source).setMessage(url+"\n\nDeseja abrir este cartão no navegador? É necessário acesso à internet.").setPositiveButton("Abrir cartão",(dialog,which)->{try{startActivity(new Intent(Intent.ACTION_VIEW,Uri.parse(url)));}catch(Exception error){say("Nenhum navegador disponível para abrir o cartão.");}}).setNegativeButton("Agora não",null).show();}
  /**
   * Central reset used before every new session and at every end. generation is incremented first
   * so all callbacks of the old session become stale. Then pending timeouts, the pairing dialog,
   * endpoint buttons, Nearby advertising, discovery and connections, NfcSession state, reader mode
   * and the preferred HCE service are all released. NFC teardown errors are swallowed so the final
   * status message is always shown.
   */
  public final void stop(String value){generation++;busy=false;peer=null;confirmed.clear();completed.clear();found.clear();afterPermissions=null;handler.removeCallbacksAndMessages(null);if(pairing!=null){pairing.dismiss();pairing=null;}if(devices!=null)devices.removeAllViews();if(nearby!=null){nearby.stopAdvertising();nearby.stopDiscovery();nearby.stopAllEndpoints();}NfcSession.clear();if(nfc!=null){try{nfc.disableReaderMode(this);if(getPackageManager().hasSystemFeature(PackageManager.FEATURE_NFC_HOST_CARD_EMULATION))CardEmulation.getInstance(nfc).unsetPreferredService(this);}catch(Exception ignored){}}say(value);}
  @Override public void onResume(){super.onResume();foreground=true;}
  /**
   * Every onStop ends the session, so Nearby and NFC activity does not continue while the activity
   * is not visible.
   */
  @Override public void onStop(){foreground=false;stop("Sessão encerrada ao sair do aplicativo. Inicie uma nova troca.");super.onStop();}
}
