/* Stand-in for Google Play services Tasks (not rebuilt): only the members the project calls. */
package com.google.android.gms.tasks;

public interface OnSuccessListener<TResult> {
    void onSuccess(TResult result);
}
