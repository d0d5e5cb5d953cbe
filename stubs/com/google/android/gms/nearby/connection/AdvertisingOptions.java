// Stand-in for Play services' Nearby Connections, which no registry here serves.
package com.google.android.gms.nearby.connection;

/**
 * Only the strategy is kept, unlike Play services.
 */
public final class AdvertisingOptions {
  public final Strategy strategy;
  public AdvertisingOptions(Strategy strategy){this.strategy=strategy;}
  public static final class Builder {
    public Strategy strategy;
    public Builder setStrategy(Strategy value){strategy=value;return this;}
    public AdvertisingOptions build(){return new AdvertisingOptions(strategy);}
  }
}
