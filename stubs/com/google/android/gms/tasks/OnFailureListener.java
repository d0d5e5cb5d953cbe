// Stand-in for Play services' Nearby Connections, which no registry here serves.
package com.google.android.gms.tasks;

public interface OnFailureListener {
  void onFailure(Exception error);
}
