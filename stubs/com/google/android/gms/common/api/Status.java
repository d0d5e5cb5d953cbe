// Stand-in for Play services' Nearby Connections, which no registry here serves.
package com.google.android.gms.common.api;

public final class Status {
  public final int code;
  public Status(int code){this.code=code;}
  /**
   * Code 0 is success; any other code is a failure.
   */
  public boolean isSuccess(){return code==0;}
}
