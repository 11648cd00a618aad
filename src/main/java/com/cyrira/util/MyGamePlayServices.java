/*
 * Wraps Google Play Games sign-in, achievements and leaderboards behind one lazily created shared
 * instance. The init method checks whether the player is already authenticated. On success,
 * onConnected builds the achievements, leaderboards and players clients and fetches the current
 * player. The show, submit and unlock methods act at once when authenticated. Otherwise they
 * record the request in unlock_ids (with lastScore for a score) and call startSignInIntent, and
 * init replays that pending request when its authentication check later succeeds. A
 * "UserCancelSignIn" preference, set when the player cancels sign-in, makes startSignInIntent
 * return early; the two board methods clear it first so an explicit request can reopen sign-in.
 */
package com.cyrira.util;

import android.app.Activity;
import android.content.Intent;

import com.cyrira.bubbleprehistoric.R;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.games.AchievementsClient;
import com.google.android.gms.games.GamesSignInClient;
import com.google.android.gms.games.LeaderboardsClient;
import com.google.android.gms.games.PlayGames;
import com.google.android.gms.games.Player;
import com.google.android.gms.games.PlayersClient;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;

import java.util.ArrayList;

import game.grid.GameListener;
import game.grid.Prefs;

public class MyGamePlayServices {
    private static final int RC_UNUSED                  = 5001;
    private static final int RC_SIGN_IN                 = 9001;
    private static final int RC_ACHIEVEMENT_UI          = 9005;
    private static final int RC_LEADERBOARD_UI          = 9004;

    private static final String TAG = "GamePlayServices";
    private static MyGamePlayServices instance;

    /**
     * When true, onConnected also requests a server auth code and hands it, with the stored player
     * name, to MyFirebaseDatabase.
     */
    private final boolean IS_TEST = true;

    private PlayersClient       mPlayersClient;
    private LeaderboardsClient  mLeaderboardsClient;
    private AchievementsClient  mAchievementsClient;

    /**
     * Score held while sign-in is pending, so init can submit it once authentication succeeds.
     */
    private int lastScore;
    /**
     * Holds the player's display name, not the id, as assigned in onConnected.
     */
    private String playerID;

    private boolean isAuthenticated;
    /**
     * Callback given to startSignInIntent; init runs it once and clears it when authentication
     * succeeds.
     */
    private GameListener.ActionListener iSignInHandler;

    // Pending request to replay once sign-in completes: a board name, "submit_score" or achievement ids
    private ArrayList<String> unlock_ids = null;


    public MyGamePlayServices(){
    }

    /**
     * Creates the shared instance on the first call and returns that same object afterwards.
     */
    public static MyGamePlayServices getInstance(){
        if (instance == null) instance = new MyGamePlayServices();
        return instance;
    }

    private void onConnected(Activity activity){
        // The clients are bound to the given activity and are rebuilt each time init sees a
        // successful authentication.
        mAchievementsClient = PlayGames.getAchievementsClient(activity);
        mLeaderboardsClient = PlayGames.getLeaderboardsClient(activity);
        mPlayersClient = PlayGames.getPlayersClient(activity);

        mPlayersClient.getCurrentPlayer()
                .addOnCompleteListener(new OnCompleteListener<Player>() {
                    @Override
                    public void onComplete(Task<Player> task) {
                        if(task.isSuccessful()){
                            Player player = task.getResult();
                            if(player != null){
                                // The id is only checked for null; the display name is what gets
                                // stored.
                                if(player.getPlayerId() != null) {
                                    playerID = player.getDisplayName();
                                    if (IS_TEST) {
                                        PlayGames.getGamesSignInClient(activity)
                                                .requestServerSideAccess(OAUTH_2_WEB_CLIENT_ID, /* forceRefreshToken= */false)
                                                .addOnCompleteListener(accessTask -> {
                                                    if (accessTask.isSuccessful()) {
                                                        String serverAuthCode = accessTask.getResult();
                                                        MyFirebaseDatabase.getInstance().setUserID(serverAuthCode, playerID);
                                                    }
                                                });
                                    }
                                }
                            }
                        }
                    }
                });
    }

    private void onDisconnected(){
        mAchievementsClient = null;
        mLeaderboardsClient = null;
        mPlayersClient = null;
    }

    public void init(Activity activity) {
        // Reset before the asynchronous check, so until its task completes isAuthenticated reads
        // false and the show, submit and unlock methods take the sign-in path.
        iSignInHandler = null;
        isAuthenticated = false;
        GamesSignInClient gamesSignInClient = PlayGames.getGamesSignInClient(activity );
        gamesSignInClient.isAuthenticated().addOnCompleteListener(task -> {
            // A failed task counts as not authenticated, the same as a signed-out player.
            isAuthenticated =  (task.isSuccessful() && task.getResult().isAuthenticated());
            if(isAuthenticated)
            {
                onConnected(activity );

                if (iSignInHandler != null) {
                    iSignInHandler.onAnimationDone();
                    iSignInHandler = null;
                }

                // Only the first entry decides the action: "achievement_board", "leader_board" or
                // "submit_score" replay that request, and any other list is taken as achievement
                // ids. For example, ["a","b"] unlocks both a and b.
                if (unlock_ids != null) {
                    if(unlock_ids.size() > 0 && unlock_ids.get(0).equals("achievement_board") ) onShowAchievementsRequested(activity );
                    else if(unlock_ids.size() > 0 && unlock_ids.get(0).equals("leader_board") ) onShowLeaderboardsRequested(activity );
                    else if(unlock_ids.size() > 0 && unlock_ids.get(0).equals("submit_score") ) {
                        submitScoreLeaderboard(activity, lastScore);
                    }
                    else unlockAchievement(activity, unlock_ids);
                    // Cleared after the replay so a later successful check in init does not repeat
                    // it.
                    unlock_ids = null;
                }
            }
        });
    }

    public boolean isAuthenticated(){
        return isAuthenticated;
    }

    public void onResume(Activity activity){
    }

    public void onShowAchievementsRequested(Activity activity) {
        // Drops any older pending request; only the latest one waits for sign-in.
        unlock_ids = null;
        if (isAuthenticated) {
            if (mAchievementsClient != null) {
                mAchievementsClient.getAchievementsIntent()
                        .addOnSuccessListener(new OnSuccessListener<Intent>() {
                            @Override
                            public void onSuccess(Intent intent) {
                                try {
                                    // RC_UNUSED marks a result that this class does not handle.
                                    activity.startActivityForResult(intent, RC_UNUSED);
                                }
                                catch (Exception e){

                                }
                            }
                        })
                        .addOnFailureListener(new OnFailureListener() {
                            @Override
                            public void onFailure(Exception e) {
                            }
                        });
            }
        } else {
            unlock_ids = new ArrayList<String>();
            unlock_ids.add("achievement_board");
            // Clears the cancel flag so startSignInIntent does not return early for this explicit
            // request.
            Prefs.putBool("UserCancelSignIn", false);
            Prefs.flush();
            startSignInIntent(activity, null);
        }
    }

    public void onShowLeaderboardsRequested(Activity activity) {
        unlock_ids = null;
        if (isAuthenticated) {
            if (mLeaderboardsClient != null) {
                mLeaderboardsClient.getLeaderboardIntent(activity.getString(R.string.leaderboard_star_collection))
                        .addOnSuccessListener(new OnSuccessListener<Intent>() {
                            @Override
                            public void onSuccess(Intent intent) {
                                activity.startActivityForResult(intent, RC_UNUSED);
                            }
                        })
                        .addOnFailureListener(new OnFailureListener() {
                            @Override
                            public void onFailure(Exception e) {
                            }
                        });
            }
        } else {
            unlock_ids = new ArrayList<String>();
            unlock_ids.add("leader_board");
            Prefs.putBool("UserCancelSignIn", false);
            Prefs.flush();
            startSignInIntent(activity, null);
        }
    }

    public void startSignInIntent(Activity activity, GameListener.ActionListener callback) {
        // After a canceled sign-in, the method returns here before storing the callback, so a
        // pending unlock_ids stays set but no sign-in screen is shown.
        if(Prefs.getBoolOr("UserCancelSignIn",false)) return;
        iSignInHandler = callback;
        // If Play Services is unavailable, nothing else happens and the stored callback is kept.
        int available = GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(activity);
        if (available == ConnectionResult.SUCCESS) {
            Prefs.putBool("UserCancelSignIn", false);
            Prefs.flush();
            GamesSignInClient gamesSignInClient = PlayGames.getGamesSignInClient(activity);
            gamesSignInClient.signIn()
                    .addOnCompleteListener(task -> {
                        if (task.isSuccessful()) {
                            Prefs.putBool("UserCancelSignIn", false);
                        }
                        else {
                            // Only cancellation sets the flag; other failures leave it false, so
                            // later calls still try to sign in.
                            if(task.isCanceled()) {
                                Prefs.putBool("UserCancelSignIn", true);
                            }
                        }
                        Prefs.flush();
                    });
        }
    }

    public void submitScoreLeaderboard(Activity activity, int score){
        unlock_ids = null;
        if (isAuthenticated) {
            // Submits the score and then opens the same leaderboard so the player sees it.
            mLeaderboardsClient.submitScore(activity.getString(R.string.leaderboard_star_collection), score);
            onShowLeaderboardsRequested(activity);
        } else {
            // Unlike the board methods, this path does not clear the cancel flag, so after a
            // cancel the score request stays pending without a sign-in screen.
            lastScore = score;
            unlock_ids = new ArrayList<String>();
            unlock_ids.add("submit_score");
            startSignInIntent(activity, null);
        }
    }

    public void unlockAchievement(Activity activity, ArrayList <String> ids) {
        unlock_ids = null;
        if (isAuthenticated) {
            // Each id is unlocked with a call whose result is not observed.
            if (mAchievementsClient != null && ids != null) {
                for(String id : ids)
                    mAchievementsClient.unlock(id);
            }
        } else {
            // A null or empty list stores no request and starts no sign-in.
            if (ids != null && ids.size()>0) {
                // Stores the caller's list itself, so changes the caller makes afterwards affect
                // what init replays.
                unlock_ids = ids;
                startSignInIntent(activity, null);
            }
        }
    }

    private void signOut(Activity activity) {
    }


    /**
     * Web client id passed to requestServerSideAccess in onConnected.
     */
    private final String OAUTH_2_WEB_CLIENT_ID = "YOUR_OAUTH_2_WEB_CLIENT_ID.apps.googleusercontent.com";
}
