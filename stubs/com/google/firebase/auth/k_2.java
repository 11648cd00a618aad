// Stand-in for Firebase Auth's PlayGamesAuthProvider.
package com.google.firebase.auth;

public class k_2 {
  /** getCredential: the server auth code stands for the player, so it is the user's id here. */
  public static AuthCredential a(String serverAuthCode) {
    return new AuthCredential(serverAuthCode);
  }
}
