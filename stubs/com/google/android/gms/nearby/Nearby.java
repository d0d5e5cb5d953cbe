// Stand-in for Play services' Nearby Connections, which no registry here serves.
package com.google.android.gms.nearby;

import android.content.Context;

import com.google.android.gms.nearby.connection.ConnectionsClient;

public final class Nearby {
  /**
   * Each caller gets its own client, one endpoint on the medium that all clients share.
   */
  public static ConnectionsClient getConnectionsClient(Context context){return new ConnectionsClient();}
}
