/*
 * Checks under Robolectric that a created SignInHubActivity, given a successful activity result,
 * passes that result on as its own and then finishes. The assertSame shows the very Intent it
 * received is handed back, not an equal copy.
 */
package com.google.android.gms.auth.api.signin.internal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SignInLoaderCallbacksTest {
  @Test
  public void finishedLoaderHandsTheResultBackAndClosesTheHub() {
    SignInHubActivity hub = Robolectric.buildActivity(SignInHubActivity.class).create().get();
    Intent data = new Intent("signed-in");
    hub.onActivityResult(1, Activity.RESULT_OK, data);
    assertEquals(Activity.RESULT_OK, shadowOf(hub).getResultCode());
    assertSame(data, shadowOf(hub).getResultIntent());
    assertTrue(hub.isFinishing());
  }
}
