// Stand-in for Play services' Nearby Connections, which no registry here serves.
package com.google.android.gms.nearby.connection;

import java.security.SecureRandom;

public final class Payload {
  public interface Type {
    int BYTES=1;
  }
  public final long id;
  public final byte[] bytes;
  public Payload(long id,byte[] bytes){this.id=id;this.bytes=bytes;}
  public static Payload fromBytes(byte[] bytes){return new Payload(new SecureRandom().nextLong(),bytes);}
  public long getId(){return id;}
  /**
   * Always BYTES; Play services also has FILE and STREAM.
   */
  public int getType(){return Type.BYTES;}
  public byte[] asBytes(){return bytes;}
}
