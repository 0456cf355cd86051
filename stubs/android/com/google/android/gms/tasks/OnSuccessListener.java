// Stand-in for the Google Play services Tasks API: OnSuccessListener, called with a Task's result.
package com.google.android.gms.tasks;

public interface OnSuccessListener<TResult> {

    void onSuccess(TResult result);
}
