// Stand-in for Play Games v2's AchievementsClient: keeps the unlocked ids; its screen is an intent with no extras.
package com.google.android.gms.games;

import android.content.Intent;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.HashSet;
import java.util.Set;

public class AchievementsClient {
  public final Set<String> unlocked = new HashSet<>();

  public Task<Intent> getAchievementsIntent() {
    return Tasks.forResult(new Intent("games.ACHIEVEMENTS"));
  }

  public void unlock(String id) {
    unlocked.add(id);
  }
}
