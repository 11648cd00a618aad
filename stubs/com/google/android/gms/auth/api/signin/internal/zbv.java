// Stand-in for play-services-auth's access marker that SignInLoaderCallbacks' constructor takes and ignores.
package com.google.android.gms.auth.api.signin.internal;

final class zbv {
}
