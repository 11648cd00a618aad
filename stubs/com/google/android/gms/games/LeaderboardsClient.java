// Stand-in for Play Games v2's LeaderboardsClient: keeps the player's best score per leaderboard id.
package com.google.android.gms.games;

import android.content.Intent;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.HashMap;
import java.util.Map;

public class LeaderboardsClient {
  public final Map<String, Long> scores = new HashMap<>();

  public Task<Intent> getLeaderboardIntent(String id) {
    return Tasks.forResult(new Intent("games.LEADERBOARD").putExtra("id", id));
  }

  public void submitScore(String id, long score) {
    scores.merge(id, score, Math::max);
  }
}
