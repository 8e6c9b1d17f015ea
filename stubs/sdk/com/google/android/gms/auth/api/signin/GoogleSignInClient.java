/* Stand-in for Google Play services sign-in (play-services-auth, not rebuilt). The project only
 * declares a field of this type (Android_IAB_Google); no member is called. */
package com.google.android.gms.auth.api.signin;

public class GoogleSignInClient {
}
