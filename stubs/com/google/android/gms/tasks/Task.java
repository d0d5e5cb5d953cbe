// Stand-in for Play services' Nearby Connections, which no registry here serves.
package com.google.android.gms.tasks;

/**
 * A task that is already complete: with a result when error is null, else failed with error.
 */
public final class Task<T> {
  public final T result;
  public final Exception error;
  public Task(T result,Exception error){this.result=result;this.error=error;}
  /**
   * Listeners run synchronously here, whereas Play services posts them to the main thread.
   */
  public Task<T> addOnSuccessListener(OnSuccessListener<? super T> listener){if(error==null)listener.onSuccess(result);return this;}
  public Task<T> addOnFailureListener(OnFailureListener listener){if(error!=null)listener.onFailure(error);return this;}
}
