/*
 * Robolectric tests of the Android platform bridge and its helpers, covering store links, promo
 * queries, the image cache, statistics reports, cloud progress and averages, game services, ads,
 * analytics and sharing. setUp mocks the libGDX Application so Prefs read "Settings" from the
 * activity's shared preferences and posted runnables run inline. It also clears Prefs' static
 * store, signs in anonymously and initialises the database before the platform is built. Work
 * queued on the main looper runs only when `idle` drains it. `read` returns data only when the
 * database listener fires before it returns.
 */
package com.cyrira.bubbleprehistoric;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.mockito.ArgumentMatchers.any;
import static org.mockito.Mockito.doAnswer;
import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.when;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import com.badlogic.gdx.Application;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.backends.android.AndroidPreferences;
import com.cyrira.util.GameHelper;
import com.cyrira.util.Helper;
import com.cyrira.util.MyFirebaseDatabase;
import com.cyrira.util.MyGamePlayServices;
import com.google.android.gms.games.PlayGames;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.FirebaseDatabase;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.lang.reflect.Field;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import events.DataChangeListener;
import events.DataError;
import game.grid.GameListener;
import game.grid.Prefs;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;
import stats.StatisticsServer;

@RunWith(RobolectricTestRunner.class)
public class AndroidPlatformTest {
    private Activity activity;
    private AndroidPlatform platform;
    /**
     * JUnit builds a new instance for each test, so this count starts at 0 in each one.
     */
    private int calls;
    private final GameListener.ActionListener counter = () -> calls++;

    @Before
    public void setUp() throws Exception {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        Application app = mock(Application.class);
        // Only "Settings" is stubbed; any other preferences name gets Mockito's default null.
        when(app.getPreferences("Settings")).thenReturn(new AndroidPreferences(activity.getSharedPreferences("Settings", 0)));
        // postRunnable runs the runnable immediately on the caller's thread, so work posted to the
        // game thread finishes before the call returns.
        doAnswer(call -> { ((Runnable) call.getArgument(0)).run(); return null; }).when(app).postRunnable(any());
        Gdx.app = app;
        Field store = Prefs.class.getDeclaredField("store");
        store.setAccessible(true);
        // Clearing the static store keeps Prefs from holding the store of an earlier test's
        // activity.
        store.set(null, null);
        // The game services sign-in flag is reset, so each test starts signed out of them.
        PlayGames.signedIn = false;
        // Signed in already, as a player is after a first start.
        FirebaseAuth.getInstance().signInAnonymously();
        MyFirebaseDatabase.getInstance().init(activity);
        platform = new AndroidPlatform(activity);
    }

    private static void idle() {
        // Runs every task queued on the main looper, including callbacks from sign-in and database
        // work.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @SuppressWarnings("unchecked")
    private static Map<String, Object> read(String path) {
        // A one-element array lets the anonymous listener hand the snapshot back out.
        Object[] value = new Object[1];
        FirebaseDatabase.getInstance().getReference(path).addListenerForSingleValueEvent(new DataChangeListener() {
            public void onDataChange(com.google.firebase.database.DataSnapshot snapshot) {
                value[0] = snapshot.getValue();
            }

            public void onCancelled(DataError error) {
            }
        });
        // Yields null if the listener has not run by the time this returns.
        return (Map<String, Object>) value[0];
    }

    @Test
    public void rateAndOpenAppOpenTheirStorePages() {
        // Each call must start a store page activity, for the app's own package and for the given
        // package respectively.
        platform.rateApp();
        assertEquals("market://details?id=com.cyrira.bubbleprehistoric", shadowOf(activity).getNextStartedActivity().getDataString());
        platform.openPackage("com.example.other");
        assertEquals("market://details?id=com.example.other", shadowOf(activity).getNextStartedActivity().getDataString());
    }

    @Test
    public void promoIsOfferedOnlyWhileNotInstalledAndItsLinkIsOpen() {
        // An installed package, a package marked in shared preferences under its own name, and the
        // app's own package must all skip the callback; only the unknown one calls it, once.
        PackageInfo installed = new PackageInfo();
        installed.packageName = "com.example.installed";
        shadowOf(activity.getPackageManager()).installPackage(installed);
        activity.getSharedPreferences("com.example.used", Context.MODE_PRIVATE).edit().putInt("com.example.used", 1).commit();
        platform.queryPackage("com.example.installed", counter);
        platform.queryPackage("com.example.used", counter);
        platform.queryPackage(activity.getPackageName(), counter);
        assertEquals(0, calls);
        platform.queryPackage("com.example.new", counter);
        assertEquals(1, calls);
    }

    @Test
    public void imageIsDownloadedOnceThenReadFromCacheAndControlsAreResized() throws Exception {
        File source = new File(activity.getCacheDir(), "source.png");
        try (FileOutputStream out = new FileOutputStream(source)) {
            // A 4 × 4 PNG on disk serves as the source, and its file URI as the address.
            Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        File dir = activity.getFilesDir();
        String url = source.toURI().toString();
        assertNotNull(Helper.getBitmapFromUrl(dir, url));
        // The cache file is named by the absolute hash code of the URL.
        assertTrue(new File(dir, String.valueOf(Math.abs(url.hashCode()))).exists());
        assertTrue(source.delete());
        // The source is deleted first, so this second success can only come from the cache.
        assertNotNull(Helper.getBitmapFromUrl(dir, url));

        // A download that breaks off leaves nothing in the cache.
        try (ServerSocket server = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            new Thread(() -> {
                try (Socket client = server.accept()) {
                    BufferedReader request = new BufferedReader(new InputStreamReader(client.getInputStream()));
                    // Reads request lines up to the blank line that ends the HTTP headers before
                    // answering.
                    while (!request.readLine().isEmpty()) { }
                    client.getOutputStream().write("HTTP/1.1 200 OK\r\nTransfer-Encoding: chunked\r\n\r\n3e8\r\n0123456789".getBytes());
                } catch (IOException e) {
                }
            }).start();
            String broken = "http://127.0.0.1:" + server.getLocalPort() + "/promo.png";
            // The cut-off download must return null and leave no cache file behind.
            assertNull(Helper.getBitmapFromUrl(dir, broken));
            assertFalse(new File(dir, String.valueOf(Math.abs(broken.hashCode()))).exists());
        }

        View view = new View(activity);
        view.setLayoutParams(new ViewGroup.LayoutParams(600, 1024));
        Helper.resizeControls(Collections.singletonList(view), activity);
        // After resizing, the 600 × 1024 view's layout size times displayScale, truncated, must
        // equal the display size.
        assertEquals(Helper.displayWidth, (int) (view.getLayoutParams().width * Helper.displayScale));
        assertEquals(Helper.displayHeight, (int) (view.getLayoutParams().height * Helper.displayScale));
    }

    @Test
    public void winReportsReachTheStatisticsServerOnlyWithANetwork() throws Exception {
        StatisticsServer server = new StatisticsServer();
        // HTTP proxy properties route the platform's requests to the local StatisticsServer, which
        // queues each report; the finally block clears them again.
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", "" + server.getPort());
        try {
            platform.logLevelCompleted(5, 3, 1200, 2);
            String report = server.reports.poll(10, TimeUnit.SECONDS);
            String user = activity.getSharedPreferences("Update", 0).getString("userName", "");
            // The user name stored under "Update" is 15 characters long and appears inside each
            // report.
            assertEquals(15, user.length());
            // The report joins its fields with "||", placing the level, user, score and stars from
            // the call among fixed values.
            assertEquals("StatisticS.aspx 22||5||" + user + "||1200||2||0||1", report);
            platform.logCollectLevelCompleted(3, 7, 900, 2, 1, 12);
            assertEquals("StatisticMode.aspx 22||3||" + user + "||7||900||1||1||0", server.reports.poll(10, TimeUnit.SECONDS));

            // The collect-mode completion also feeds the level average, stored under a path with
            // the level zero-padded to three digits: 7 becomes Level007.
            assertEquals(900L, read("Average/Mode3/Version01/Level007").get("Score"));

            // With no active network, submitWin must send nothing, so the queue stays empty.
            shadowOf((ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
            new GameHelper(activity).submitWin(activity, 6, 1300, 0, 0);
            assertTrue(server.reports.isEmpty());
        } finally {
            System.clearProperty("http.proxyHost");
            System.clearProperty("http.proxyPort");
            server.stop();
        }
    }

    @Test
    public void aPlayerWhoNeverSignedInIsSignedInAnonymouslyAndTheFirstLevelSampleAndReportAreSent() throws Exception {
        // Signing out makes the completion sign in anonymously first; `idle` lets that finish
        // before the sample is read.
        FirebaseAuth.getInstance().signOut();
        StatisticsServer server = new StatisticsServer();
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", "" + server.getPort());
        try {
            platform.logCollectLevelCompleted(3, 5, 1200, 2, 0, 9);
            idle();
            // A Count of 1 shows this is the first sample for the level.
            assertEquals(1L, read("Average/Mode3/Version01/Level005").get("Count"));
            assertTrue(server.reports.poll(10, TimeUnit.SECONDS).startsWith("StatisticMode.aspx 22||3||"));
        } finally {
            System.clearProperty("http.proxyHost");
            System.clearProperty("http.proxyPort");
            server.stop();
        }
    }

    @Test
    public void achievementsAskedForWhileSignedOutOpenAfterSignIn() {
        MyGamePlayServices.getInstance().init(activity);
        idle();
        // While signed out of game services, asking for achievements starts no activity.
        platform.showAchievements();
        idle();
        assertNull(shadowOf(activity).getNextStartedActivityForResult());
        // Play services are missing here, so no sign-in is prompted: the player signs in elsewhere and comes back.
        PlayGames.signedIn = true;
        // Setting the flag and initialising again lets the earlier request go through: the
        // achievements activity opens.
        MyGamePlayServices.getInstance().init(activity);
        idle();
        assertEquals("games.ACHIEVEMENTS", shadowOf(activity).getNextStartedActivityForResult().intent.getAction());
    }

    @Test
    public void totalStarsGoToTheLeaderboardWhichThenOpens() {
        PlayGames.signedIn = true;
        MyGamePlayServices.getInstance().init(activity);
        idle();
        // The total of 5 stars is submitted to the star collection leaderboard, which then opens
        // with that board's id as an extra.
        platform.submitScore(5);
        idle();
        String board = activity.getString(R.string.leaderboard_star_collection);
        assertEquals(5L, (long) PlayGames.getLeaderboardsClient(activity).scores.get(board));
        assertEquals(board, shadowOf(activity).getNextStartedActivityForResult().intent.getStringExtra("id"));
    }

    @Test
    public void progressIsUploadedForANewPlayerAndSavedAsLevelsOpen() {
        // Local progress of last level 4, 50 coins and 2 Boom is written and flushed before the
        // user id is set.
        Prefs.putInt("3_LastLevel", 4);
        Prefs.putInt("Coin", 50);
        Prefs.putInt("Boom", 2);
        Prefs.flush();
        MyFirebaseDatabase.getInstance().setUserID("player", "Player");
        idle();
        String settings = "settings/" + FirebaseAuth.getInstance().getCurrentUser().getUid();
        Map<String, Object> saved = read(settings);
        assertEquals(4, saved.get("LastLevel"));
        assertEquals(50, saved.get("Coin"));
        // Boom is uploaded under the key "Bomb".
        assertEquals(2, saved.get("Bomb"));
        platform.saveProgress(3, 4);
        // Saving level 4 keeps 4, and saving level 5 then raises the stored value to 5.
        assertEquals(4, read(settings).get("LastLevel"));
        platform.saveProgress(3, 5);
        assertEquals(5, read(settings).get("LastLevel"));
    }

    @Test
    public void serverProgressRaisesLocalProgress() {
        Map<String, Object> server = new HashMap<>();
        server.put("LastLevel", 7);
        server.put("Coin", 100);
        server.put("Bomb", 4);
        // The server holds a higher last level (7) and Bomb count (4) but fewer coins (100) than
        // local.
        FirebaseDatabase.getInstance().getReference("settings/" + FirebaseAuth.getInstance().getCurrentUser().getUid()).updateChildren(server);
        Prefs.putInt("3_LastLevel", 2);
        Prefs.putInt("Coin", 150);
        Prefs.flush();
        MyFirebaseDatabase.getInstance().setUserID("player", "Player");
        idle();
        // Local progress rises to level 7 with level 5 unlocked, the local 150 coins stay, and
        // Boom takes the server's 4.
        assertEquals(7, Prefs.getLastLevel(3));
        assertTrue(Prefs.isActive(3, 5));
        assertEquals(150, Prefs.getCoin());
        assertEquals(4, Prefs.getInt("Boom"));
    }

    @Test
    public void levelAverageIgnoresScoresOfThreeTimesTheAverage() {
        MyFirebaseDatabase.getInstance().averageLevel(1, 5, 100, 3, 0, 10);
        MyFirebaseDatabase.getInstance().averageLevel(1, 5, 150, 1, 2, 20);
        Map<String, Object> average = read("Average/Mode1/Version01/Level005");
        // Two samples average to score (100 + 150) / 2 = 125, stars (3 + 1) / 2 = 2, and count 2.
        assertEquals(125L, average.get("Score"));
        assertEquals(2f, average.get("Star"));
        assertEquals(2L, average.get("Count"));
        // 375 is three times the current average of 125, so the sample is ignored and the stored
        // average stays as it was.
        MyFirebaseDatabase.getInstance().averageLevel(1, 5, 375, 3, 0, 10);
        assertEquals(average, read("Average/Mode1/Version01/Level005"));
    }

    @Test
    public void adsRewardInOnCancelAndAlwaysCallBack() {
        boolean[] rewarded = new boolean[1];
        platform.showRewardedVideo(new GameListener.ConfirmListener() {
            public void onConfirm() {
            }

            public void onCancel() {
                // The reward is observed through onCancel, which this call must invoke before
                // returning.
                rewarded[0] = true;
            }
        });
        assertTrue(rewarded[0]);
        platform.checkVideo(counter);
        platform.showInterstitial(counter);
        // checkVideo and showInterstitial each call back once, for 2 calls in all.
        assertEquals(2, calls);
    }

    @Test
    public void analyticsEventsGoToTheLog() {
        platform.logEvent("my_game", "rate_dialog", "yes");
        // The three arguments are joined with spaces under the "Analytics" log tag.
        assertEquals("my_game rate_dialog yes", ShadowLog.getLogsForTag("Analytics").get(0).msg);
    }

    @Test
    public void shareSendsTheScoreAndLanguageIsTheDevicesOne() {
        platform.shareScore(1200, 3, 7, 2, counter);
        // The started activity is a chooser, and the send intent travels inside it as
        // EXTRA_INTENT.
        Intent send = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        // The text names the score 1200, the 2 stars and level 7, and the callback runs once.
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).startsWith("I scored 1200 points and 2 stars on level 7!"));
        assertEquals(1, calls);
        // Robolectric's default device locale makes the platform language "en".
        assertEquals("en", platform.getLanguage());
    }
}
