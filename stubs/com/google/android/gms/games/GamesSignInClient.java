// Stand-in for Play Games v2's GamesSignInClient: sign-in succeeds at once, with no screen.
package com.google.android.gms.games;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public class GamesSignInClient {
  public Task<AuthenticationResult> isAuthenticated() {
    return Tasks.forResult(new AuthenticationResult(PlayGames.signedIn));
  }

  public Task<AuthenticationResult> signIn() {
    PlayGames.signedIn = true;
    return isAuthenticated();
  }

  /** The server auth code, here the player's id. */
  public Task<String> requestServerSideAccess(String serverClientId, boolean forceRefreshToken) {
    return Tasks.forResult(PlayGames.player.getPlayerId());
  }
}
