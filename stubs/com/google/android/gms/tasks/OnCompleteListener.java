// Stand-in for Google Play services' com.google.android.gms.tasks.OnCompleteListener, which can't
// be had here (the listener the app passes to Task.addOnCompleteListener as a lambda).
package com.google.android.gms.tasks;

public interface OnCompleteListener<TResult> {
    void onComplete(Task<TResult> task);
}
