// Stand-in for Play services' Nearby Connections, which no registry here serves.
package com.google.android.gms.nearby.connection;

public final class DiscoveredEndpointInfo {
  public final String endpointName;
  public DiscoveredEndpointInfo(String endpointName){this.endpointName=endpointName;}
  public String getEndpointName(){return endpointName;}
}
