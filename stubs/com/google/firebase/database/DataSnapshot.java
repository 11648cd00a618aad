// Stand-in for Firebase Realtime Database's DataSnapshot.
package com.google.firebase.database;

import java.lang.reflect.Field;
import java.util.Map;

import x6.Node;

public class DataSnapshot {
  private final Node node;

  DataSnapshot(Node node) {
    this.node = node;
  }

  public boolean exists() {
    return node.value != null;
  }

  /** A leaf value, a HashMap of children, or null. */
  public Object getValue() {
    return node.value;
  }

  /** Fills the public fields of a new T from the children of the same names. */
  public <T> T getValue(Class<T> type) {
    if (node.value == null) {
      return null;
    }
    try {
      T value = type.getDeclaredConstructor().newInstance();
      for (Field field : type.getFields()) {
        Object child = ((Map<?, ?>) node.value).get(field.getName());
        if (child instanceof Number) {
          Number n = (Number) child;
          Class<?> c = field.getType();
          child = c == int.class ? (Object) n.intValue() : c == long.class ? (Object) n.longValue()
              : c == float.class ? (Object) n.floatValue() : (Object) n.doubleValue();
        }
        if (child != null) {
          field.set(value, child);
        }
      }
      return value;
    } catch (ReflectiveOperationException e) {
      throw new IllegalArgumentException(e);
    }
  }
}
