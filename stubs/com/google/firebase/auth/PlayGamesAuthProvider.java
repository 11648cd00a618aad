// Stand-in for Firebase Auth's PlayGamesAuthProvider.
package com.google.firebase.auth;

public class PlayGamesAuthProvider {
  /** The server auth code stands for the player, so it is the user's id here. */
  public static AuthCredential getCredential(String serverAuthCode) {
    return new AuthCredential(serverAuthCode);
  }
}
