// Stand-in for Play services' Nearby Connections, which no registry here serves.
package com.google.android.gms.nearby.connection;

/**
 * Only the strategy is kept, unlike Play services.
 */
public final class DiscoveryOptions {
  public final Strategy strategy;
  public DiscoveryOptions(Strategy strategy){this.strategy=strategy;}
  public static final class Builder {
    public Strategy strategy;
    public Builder setStrategy(Strategy value){strategy=value;return this;}
    public DiscoveryOptions build(){return new DiscoveryOptions(strategy);}
  }
}
