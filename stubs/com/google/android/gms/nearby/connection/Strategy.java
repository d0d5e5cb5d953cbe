// Stand-in for Play services' Nearby Connections, which no registry here serves.
package com.google.android.gms.nearby.connection;

public final class Strategy {
  /**
   * Lacks P2P_CLUSTER and P2P_STAR.
   */
  public static final Strategy P2P_POINT_TO_POINT=new Strategy();
}
