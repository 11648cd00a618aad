// Stand-in for play-services-auth's access marker that h_2's constructor takes and ignores.
package com.google.android.gms.auth.api.signin.internal;

final class zbv {
}
