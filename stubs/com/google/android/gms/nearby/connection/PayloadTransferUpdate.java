// Stand-in for Play services' Nearby Connections, which no registry here serves.
package com.google.android.gms.nearby.connection;

public final class PayloadTransferUpdate {
  public interface Status {
    /**
     * Play services also defines IN_PROGRESS here.
     */
    int SUCCESS=1,FAILURE=2,CANCELED=4;
  }
  public final long payloadId;
  public final int status;
  public PayloadTransferUpdate(long payloadId,int status){this.payloadId=payloadId;this.status=status;}
  public long getPayloadId(){return payloadId;}
  public int getStatus(){return status;}
}
