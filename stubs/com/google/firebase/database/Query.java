// Stand-in for Firebase Realtime Database's Query: a location in the in-memory tree.
package com.google.firebase.database;

import java.util.ArrayList;

import events.DataChangeListener;
import p6.Path;
import p6.ValueEventRegistration;
import p6.m_2;
import u6.QuerySpec;

public class Query {
  final m_2 repo;
  final Path path;

  Query(m_2 repo, Path path) {
    this.repo = repo;
    this.path = path;
  }

  /** Delivers the current value once, through a ValueEventRegistration. */
  public void addListenerForSingleValueEvent(DataChangeListener listener) {
    QuerySpec spec = new QuerySpec(path);
    ValueEventRegistration registration = new ValueEventRegistration(repo, listener, spec);
    registration.d(registration.b(new u6.c_2(repo.a.I(path, new ArrayList<>())), spec));
  }
}
