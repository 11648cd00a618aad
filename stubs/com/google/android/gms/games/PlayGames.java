// Stand-in for Play Games v2's PlayGames: one local player, whose sign-in, scores and achievements live in this process.
package com.google.android.gms.games;

import android.app.Activity;

public class PlayGames {
  /** Whether the player has signed in. */
  public static boolean signedIn;
  static final Player player = new Player("local", "Player");
  private static final AchievementsClient achievements = new AchievementsClient();
  private static final LeaderboardsClient leaderboards = new LeaderboardsClient();

  public static AchievementsClient getAchievementsClient(Activity activity) {
    return achievements;
  }

  public static LeaderboardsClient getLeaderboardsClient(Activity activity) {
    return leaderboards;
  }

  public static PlayersClient getPlayersClient(Activity activity) {
    return new PlayersClient();
  }

  public static GamesSignInClient getGamesSignInClient(Activity activity) {
    return new GamesSignInClient();
  }
}
