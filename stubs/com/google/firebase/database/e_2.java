// Stand-in for Firebase Realtime Database's InternalHelpers.
package com.google.firebase.database;

import p6.Path;
import p6.m_2;
import x6.Node;

public class e_2 {
  public static a_2 a(b_2 ref, Node node) {
    return new a_2(node);
  }

  public static b_2 c(m_2 repo, Path path) {
    return new b_2(repo, path);
  }
}
