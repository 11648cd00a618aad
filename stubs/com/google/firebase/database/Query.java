// Stand-in for Firebase Realtime Database's Query: a location in the in-memory tree.
package com.google.firebase.database;

import java.util.ArrayList;

import events.DataChangeListener;
import p6.Path;
import p6.ValueEventRegistration;
import p6.Repo;
import u6.QuerySpec;

public class Query {
  final Repo repo;
  final Path path;

  Query(Repo repo, Path path) {
    this.repo = repo;
    this.path = path;
  }

  /** Delivers the current value once, through a ValueEventRegistration. */
  public void addListenerForSingleValueEvent(DataChangeListener listener) {
    QuerySpec spec = new QuerySpec(path);
    ValueEventRegistration registration = new ValueEventRegistration(repo, listener, spec);
    registration.fireEvent(registration.createEvent(new u6.Change(repo.syncTree.calcCompleteEventCache(path, new ArrayList<>())), spec));
  }
}
