/* Stand-in for Google Play services Tasks (not rebuilt): only the members the project calls. */
package com.google.android.gms.tasks;

public interface OnFailureListener {
    void onFailure(Exception e);
}
