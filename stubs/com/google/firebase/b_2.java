// Stand-in for Firebase's DataCollectionDefaultChange event.
package com.google.firebase;

public class b_2 {
  public final boolean a;

  public b_2(boolean enabled) {
    this.a = enabled;
  }
}
