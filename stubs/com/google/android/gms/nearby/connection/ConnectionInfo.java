// Stand-in for Play services' Nearby Connections, which no registry here serves.
package com.google.android.gms.nearby.connection;

public final class ConnectionInfo {
  public final String endpointName,authenticationDigits;
  public ConnectionInfo(String endpointName,String authenticationDigits){this.endpointName=endpointName;this.authenticationDigits=authenticationDigits;}
  public String getEndpointName(){return endpointName;}
  public String getAuthenticationDigits(){return authenticationDigits;}
}
