// Stand-in for Play services' Nearby Connections, which no registry here serves.
package com.google.android.gms.nearby.connection;

import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.common.api.Status;
import com.google.android.gms.tasks.Task;

import java.security.SecureRandom;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;

/**
 * One endpoint. The clients of one process share the medium as phones share the air: advertising,
 * discovery, connections and payloads pass between them, and every callback is posted to the main
 * looper. Every call returns a task that is already complete.
 */
public final class ConnectionsClient {
  public static final Map<String,ConnectionsClient> medium=new LinkedHashMap<>();
  public final String id=String.format(Locale.ROOT,"%04d",medium.size()+1);
  public String name,advertising,discovering;
  public ConnectionLifecycleCallback advertiser;
  public EndpointDiscoveryCallback discovery;
  /**
   * This end of each pending or accepted connection, by the other endpoint's id. payloads is set
   * once this end accepts; a connection is up when both ends have it.
   */
  public final Map<String,End> ends=new HashMap<>();
  public static final class End {
    public final ConnectionLifecycleCallback life;
    public PayloadCallback payloads;
    public End(ConnectionLifecycleCallback life){this.life=life;}
  }
  public ConnectionsClient(){medium.put(id,this);}
  public static void post(Runnable action){new Handler(Looper.getMainLooper()).post(action);}
  /**
   * A failed task carries a plain Exception whose message names the status, whereas Play services
   * fails with an ApiException that holds a status code.
   */
  public static Task<Void> done(String failure){return new Task<>(null,failure==null?null:new Exception(failure));}
  public static void result(End end,String id,boolean success){post(()->end.life.onConnectionResult(id,new ConnectionResolution(new Status(success?0:13))));}
  /**
   * Reports advertiser to this client's discovery, unless discovery stops before the report arrives.
   */
  public void found(ConnectionsClient advertiser){EndpointDiscoveryCallback callback=discovery;DiscoveredEndpointInfo info=new DiscoveredEndpointInfo(advertiser.name);post(()->{if(discovery==callback)callback.onEndpointFound(advertiser.id,info);});}
  /**
   * The options and their strategy are ignored here, whereas Play services applies the strategy to
   * advertising.
   */
  public Task<Void> startAdvertising(String name,String serviceId,ConnectionLifecycleCallback lifecycle,AdvertisingOptions options){if(advertising!=null)return done("STATUS_ALREADY_ADVERTISING");this.name=name;advertising=serviceId;advertiser=lifecycle;for(ConnectionsClient other:medium.values())if(other!=this&&serviceId.equals(other.discovering))other.found(this);return done(null);}
  public void stopAdvertising(){if(advertising==null)return;for(ConnectionsClient other:medium.values())if(other!=this&&advertising.equals(other.discovering)){EndpointDiscoveryCallback callback=other.discovery;post(()->callback.onEndpointLost(id));}advertising=null;advertiser=null;}
  /**
   * The options are ignored here too; Play services uses their strategy when discovering.
   */
  public Task<Void> startDiscovery(String serviceId,EndpointDiscoveryCallback callback,DiscoveryOptions options){if(discovering!=null)return done("STATUS_ALREADY_DISCOVERING");discovering=serviceId;discovery=callback;for(ConnectionsClient other:medium.values())if(other!=this&&serviceId.equals(other.advertising))found(other);return done(null);}
  public void stopDiscovery(){discovering=null;discovery=null;}
  /**
   * Both ends get onConnectionInitiated with the other's name and one shared four-digit code; the
   * advertiser through the lifecycle it advertised with.
   */
  public Task<Void> requestConnection(String name,String endpointId,ConnectionLifecycleCallback lifecycle){ConnectionsClient other=medium.get(endpointId);if(other==null||other==this||other.advertising==null)return done("STATUS_ENDPOINT_UNKNOWN");String code=String.format(Locale.ROOT,"%04d",new SecureRandom().nextInt(10000));ConnectionLifecycleCallback remote=other.advertiser;String remoteName=other.name;ends.put(endpointId,new End(lifecycle));other.ends.put(id,new End(remote));post(()->lifecycle.onConnectionInitiated(endpointId,new ConnectionInfo(remoteName,code)));post(()->remote.onConnectionInitiated(id,new ConnectionInfo(name,code)));return done(null);}
  public Task<Void> acceptConnection(String endpointId,PayloadCallback payloads){End end=ends.get(endpointId);if(end==null)return done("STATUS_ENDPOINT_UNKNOWN");end.payloads=payloads;End back=medium.get(endpointId).ends.get(id);if(back!=null&&back.payloads!=null){result(end,endpointId,true);result(back,id,true);}return done(null);}
  public Task<Void> rejectConnection(String endpointId){End end=ends.remove(endpointId);if(end==null)return done("STATUS_ENDPOINT_UNKNOWN");End back=medium.get(endpointId).ends.remove(id);result(end,endpointId,false);if(back!=null)result(back,id,false);return done(null);}
  /**
   * Only over a connection that both ends accepted: the other end receives the payload, then this
   * end gets the SUCCESS update.
   */
  public Task<Void> sendPayload(String endpointId,Payload payload){End end=ends.get(endpointId);End back=end==null?null:medium.get(endpointId).ends.get(id);if(end==null||end.payloads==null||back==null||back.payloads==null)return done("STATUS_ENDPOINT_NOT_CONNECTED");post(()->back.payloads.onPayloadReceived(id,payload));post(()->end.payloads.onPayloadTransferUpdate(endpointId,new PayloadTransferUpdate(payload.getId(),PayloadTransferUpdate.Status.SUCCESS)));return done(null);}
  /**
   * Connected peers get onDisconnected, pending ones a failed result.
   */
  public void stopAllEndpoints(){for(Map.Entry<String,End> entry:ends.entrySet()){End end=entry.getValue();End back=medium.get(entry.getKey()).ends.remove(id);if(back==null)continue;if(end.payloads!=null&&back.payloads!=null)post(()->back.life.onDisconnected(id));else result(back,id,false);}ends.clear();}
}
