// Stand-in for Firebase Auth's AuthCredential: the id of the user it signs in.
package com.google.firebase.auth;

public class AuthCredential {
  final String uid;

  AuthCredential(String uid) {
    this.uid = uid;
  }
}
