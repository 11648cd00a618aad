// Stand-in for Firebase Realtime Database's Query: a location in the in-memory tree.
package com.google.firebase.database;

import java.util.ArrayList;

import events.DataChangeListener;
import p6.Path;
import p6.ValueEventRegistration;
import p6.m_2;
import u6.QuerySpec;

public class g_2 {
  final m_2 repo;
  final Path path;

  g_2(m_2 repo, Path path) {
    this.repo = repo;
    this.path = path;
  }

  /** addListenerForSingleValueEvent: delivers the current value once, through a ValueEventRegistration. */
  public void b(DataChangeListener listener) {
    QuerySpec spec = new QuerySpec(path);
    ValueEventRegistration registration = new ValueEventRegistration(repo, listener, spec);
    registration.d(registration.b(new u6.c_2(repo.a.I(path, new ArrayList<>())), spec));
  }
}
