/*
 * Syncs player progress and per-level averages with Firebase Auth and Realtime Database. init must
 * run before setUserID is given a token, because firebaseAuthWithPlayGames uses mAuth without a
 * null check. A successful sign-in stores the uid in userID and calls getLastLevelOfUser, which
 * merges "settings/<uid>" with local Prefs; updateLastLevelToFirebase later writes to the same
 * node. averageLevel folds each result into running averages under
 * "Average/Mode<m>/Version<vv>/Level<lll>", which the print methods read back and log. Every
 * database read runs in a single-value listener whose callback comes later, so userID and Prefs
 * change asynchronously.
 */
package com.cyrira.util;

import android.app.Activity;
import android.util.Log;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.AuthCredential;
import com.google.firebase.auth.AuthResult;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.PlayGamesAuthProvider;
import com.google.firebase.database.FirebaseDatabase;

import java.util.HashMap;
import java.util.Map;

import events.DataChangeListener;
import events.DataError;

import game.grid.Prefs;

public class MyFirebaseDatabase {
	/**
	 * mAuth stays null until init. userID stays null until a sign-in callback succeeds.
	 * curActivity scopes the anonymous sign-in listener.
	 */
	private FirebaseAuth mAuth;
	private static MyFirebaseDatabase instance;
	private String userID = null;
	private Activity curActivity = null;
	/**
	 * The constructor is public, so instances other than the one from getInstance can exist; those
	 * skip the setPersistenceEnabled call.
	 */
	public MyFirebaseDatabase(){
	}

	public static MyFirebaseDatabase getInstance() {
		if (instance == null) {
			try {
				// The library requires persistence to be set before any other use of the database
				// instance. If it is already in use the call throws, and the catch lets the
				// singleton still be created.
				FirebaseDatabase.getInstance().setPersistenceEnabled(true);

			} catch (Exception e) {
			}
			instance = new MyFirebaseDatabase();
		}
		return instance;
	}

	public void init(Activity activity) {
		mAuth = FirebaseAuth.getInstance();
		curActivity = activity;
	}

	/**
	 * Runs only once userID is set and mAuth.getCurrentUser() is non-null. If there is no stored
	 * node, it uploads local progress; otherwise it merges the server copy into local prefs.
	 */
	private void getLastLevelOfUser(final int mode) {
		if (userID == null || mAuth == null || mAuth.getCurrentUser() == null) return;

		// Uses the same node that updateLastLevelToFirebase writes to.
		final com.google.firebase.database.DatabaseReference pointer = FirebaseDatabase.getInstance().getReference("settings/" + userID);

		pointer.addListenerForSingleValueEvent(new DataChangeListener() {
			@Override
			public void onDataChange(com.google.firebase.database.DataSnapshot dataSnapshot) {
				// Stays 1 unless the server holds a positive LastLevel, so ServerLastLevel is
				// never stored below 1 on this path.
				int lastLevel = 1;
				UserSetting setting = null;

				// A missing node means this account has never synced, so local values are
				// uploaded. The local key "Boom" is written as the server child "Bomb", and the
				// leading "/" keys are child paths for updateChildren.
				if (dataSnapshot == null || !dataSnapshot.exists()) {
					Map<String, Object> data = new HashMap<String, Object>();

					int lastLevelLocal = Prefs.getLastLevel(mode);
					data.put("/LastLevel", lastLevelLocal);

					data.put("/Coin", Prefs.getCoin());
					data.put("/Thunder", Prefs.getInt("Thunder"));
					data.put("/Bomb", Prefs.getInt("Boom"));
					data.put("/Color", Prefs.getInt("Color"));

					pointer.updateChildren(data);

					// Recording the uploaded level lets updateLastLevelToFirebase skip any level
					// not above it.
					Prefs.putInt("ServerLastLevel", lastLevelLocal);
					Prefs.flush();
				} else {
					// Children map onto UserSetting's public fields by name; children that are
					// missing stay 0.
					setting = dataSnapshot.getValue(UserSetting.class);

					if (setting != null && setting.LastLevel > 0) {
						Prefs.putInt("LastSavedLevel", setting.LastLevel);
						lastLevel = setting.LastLevel > 1 ? setting.LastLevel : 1;
					}

					int lastLevelLocal = Prefs.getLastLevel(mode);

					if (setting != null) {
						if (setting.LastLevel > lastLevelLocal) {
							// Unlocks every level from the local last level through the server's,
							// inclusive. For example, local 5 and server 8 activate levels 5 to 8,
							// skipping those already active.
							for (int i = lastLevelLocal; i <= setting.LastLevel; i++) {
								if (!Prefs.isActive(mode, i)) {
									Prefs.activate(mode, i);
								}
							}
						}

						// Each count only rises. For example, local Coin 50 with server 30 stays
						// 50, and larger local values are not written back here.
						if (Prefs.getInt("Coin") < setting.Coin) {
							Prefs.putInt("Coin", setting.Coin);
						}

						if (Prefs.getInt("Boom") < setting.Bomb) {
							Prefs.putInt("Boom", setting.Bomb);
						}

						if (Prefs.getInt("Thunder") < setting.Thunder) {
							Prefs.putInt("Thunder", setting.Thunder);
						}

						if (Prefs.getInt("Color") < setting.Color) {
							Prefs.putInt("Color", setting.Color);
						}
					}

					// Stores the server's level even when the local one is higher, so local
					// progress above it can still be pushed by updateLastLevelToFirebase.
					Prefs.putInt("ServerLastLevel", lastLevel);
					Prefs.flush();
				}
			}

			@Override
			public void onCancelled(DataError databaseError) {
			}
		});
	}

	private void submitScore(int mode, int level, int score, int star, int fail, int move) {
		//Key
		int version = Prefs.getIntOr("level_version",1);
		String key_version = String.valueOf(version);
		// Pads the version to two digits and the level to three. For example, version 5 and level
		// 7 in mode 2 give "Average/Mode2/Version05/Level007"; level 42 gives "042" and level 150
		// stays "150".
		if(version < 10) {
			key_version = "0" + version;
		}
		String key_level = String.valueOf(level);
		if(level < 10) {
			key_level = "00" + level;
		}else if(level < 100){
			key_level = "0" + level;
		}
		final com.google.firebase.database.DatabaseReference pointer = FirebaseDatabase.getInstance().getReference("Average/Mode"+mode+"/Version"+key_version+"/Level"+key_level);
		pointer.addListenerForSingleValueEvent(new DataChangeListener() {
			@Override
			public void onDataChange(com.google.firebase.database.DataSnapshot dataSnapshot) {
				boolean writeData = true;
				// These start as the new sample. With no node yet, they are written as-is with
				// Count 1.
				long avgScore = score;
				float avgStar = star;
				float avgFail = fail;
				long avgMove = move;
				long oldCount = 0;
				if (dataSnapshot.exists()) {
					AvgLevel avgLevel = dataSnapshot.getValue(AvgLevel.class);

					// Scores of three times the stored average or more are ignored
					if (score < avgLevel.Score * 3) {
						oldCount = avgLevel.Count;
						// Score and Move use long division and truncate. For example, Count 3,
						// Score 100 and a new 120 give (300 + 120) / 4 = 105, stored with Count 4.
						// Star and Fail are float.
						avgScore = (oldCount * avgLevel.Score + score) / (oldCount + 1);
						avgStar = (oldCount * avgLevel.Star + star) / (oldCount + 1);
						avgFail = (oldCount * avgLevel.Fail + fail) / (oldCount + 1);
						avgMove = (oldCount * avgLevel.Move + move) / (oldCount + 1);
						oldCount += 1;
					} else {
						writeData = false;
					}
				} else {
					oldCount = 1;
				}

				if (writeData) {
					Map<String, Object> data = new HashMap<String, Object>();
					data.put("/Score", avgScore);
					data.put("/Star", avgStar);
					data.put("/Fail", avgFail);
					data.put("/Move", avgMove);
					data.put("/Count", oldCount);

					// Only these five children are written; other children under the node are left
					// as they are.
					pointer.updateChildren(data);
				}
			}
			@Override
			public void onCancelled(DataError databaseError) {
			}
		});
	}

	/**
	 * When mAuth.getCurrentUser() is null, mAuth.signInAnonymously() runs first, and the score is
	 * submitted only if that task succeeds; otherwise the sample is dropped. The listener is tied
	 * to curActivity and is removed if that activity stops first.
	 */
	public void averageLevel(final int mode, final int level, final int score, final int star, final int fail, final int move) {
		// Before init, mAuth is null and the sample is silently dropped.
		if (mAuth != null) {
			if (mAuth.getCurrentUser() == null) {
				mAuth.signInAnonymously()
						.addOnCompleteListener(curActivity, new OnCompleteListener<AuthResult>() {
							@Override
							public void onComplete(Task<AuthResult> task) {
								if (task.isSuccessful()) {
									submitScore(mode, level, score, star, fail, move);
								}
							}
						});
			} else {
				submitScore(mode, level, score, star, fail, move);
			}
		}

	}

	/**
	 * Logs one row per level from 1 to the array's last index for the current level_version.
	 * Levels without data are logged as zeros.
	 */
	public void printStatictis(int mode) {
		int version = Prefs.getIntOr("level_version",1);
		String key_version = String.valueOf(version);
		if(version < 10){
			key_version = "0" + version;
		}
		com.google.firebase.database.Query pointer = FirebaseDatabase.getInstance().getReference("Average/Mode"+mode+"/Version"+key_version);
		int modeMax = 1;
		// For modes other than 1, 521 slots hold levels 1 to 520; higher levels are dropped in
		// statisticData.
		if(mode != 1) modeMax = 521;
		Log.d("MyDatabaseLog","level_version:"+String.format("%02d",version)+"   "+key_version);
		final AvgLevel[] list =new AvgLevel[modeMax];
		pointer.addListenerForSingleValueEvent(new DataChangeListener() {
			@Override
			public void onDataChange(com.google.firebase.database.DataSnapshot dataSnapshot) {
				statisticData(list,dataSnapshot);
				for (int i = 1; i < list.length; i++) {
					if(list[i] != null) {
						Log.d("MyDatabaseLog", i + "\t" + list[i].Move + "\t" + list[i].Score + "\t" + list[i].Star+ "\t" + list[i].Fail+ "\t" + list[i].Count);
					}else{
						Log.d("MyDatabaseLog", i + "\t" + "0\t0\t0\t0\t0");
					}
				}
			}

			@Override
			public void onCancelled(DataError databaseError) {
				Log.d("MyLog","Print Database error:"+databaseError.getMessage()+","+databaseError.getDetails());
			}
		});
	}

	/**
	 * Expects each child key to be "Level" plus digits, so "Level007" becomes 7. A non-numeric key
	 * or a missing field throws out of the callback. Levels at or above list.length are skipped.
	 */
	private void statisticData(AvgLevel[] list, com.google.firebase.database.DataSnapshot dataSnapshot) {
		if (dataSnapshot.exists()) {
			for( Map.Entry<String, Object> entry : ((HashMap<String, Object>) dataSnapshot.getValue()).entrySet() ) {
				int level = Integer.parseInt(entry.getKey().replace("Level",""));
				HashMap<String, Object> map = (HashMap<String, Object>) entry.getValue();
				AvgLevel avg = new AvgLevel();
				avg.Count = ((Number) map.get("Count")).longValue();
				avg.Fail = ((Number) map.get("Fail")).floatValue();
				avg.Move = ((Number) map.get("Move")).intValue();
				avg.Star = ((Number) map.get("Star")).floatValue();
				avg.Score = ((Number) map.get("Score")).intValue();
				if(level < list.length) {
					list[level] = avg;
				}
			}
		}
	}

	/**
	 * Merges every numeric "Version" child of the mode. Count is summed, while the other fields
	 * are summed and later divided by versionCount, giving an unweighted mean of the per-version
	 * averages. For example, Score 100 in one version and 200 in another prints 150.
	 */
	public void printStatictisAll(int mode) {
		com.google.firebase.database.DatabaseReference pointer = FirebaseDatabase.getInstance().getReference("Average/Mode"+mode);
		pointer.addListenerForSingleValueEvent(new DataChangeListener() {
			@Override
			public void onDataChange(com.google.firebase.database.DataSnapshot dataSnapshot) {
				if (dataSnapshot.exists()) {
					AvgLevel[] list = new AvgLevel[521];
					for( Map.Entry<String, Object> entry : ((HashMap<String, Object>) dataSnapshot.getValue()).entrySet() ) {
						String version = entry.getKey().replace("Version","");
						boolean ver = false;
						try{
							Integer.parseInt(version);
							ver = true;
						}catch (Exception e){}
						// Keys whose text after "Version" is not an integer are skipped instead of
						// parsed as level maps.
						if(!ver)continue;
						HashMap<String, Object> data = (HashMap<String, Object>) entry.getValue();
						for (Map.Entry<String, Object> levelEntry : data.entrySet()) {
							int level = Integer.parseInt(levelEntry.getKey().replace("Level", ""));
							HashMap<String, Object> map = (HashMap<String, Object>) levelEntry.getValue();
							AvgLevel avg = new AvgLevel();
							avg.Count = ((Number) map.get("Count")).longValue();
							avg.Fail = ((Number) map.get("Fail")).floatValue();
							avg.Move = ((Number) map.get("Move")).intValue();
							avg.Star = ((Number) map.get("Star")).floatValue();
							avg.Score = ((Number) map.get("Score")).intValue();
							avg.versionCount = 1;
							if (level < list.length) {
								AvgLevel av = list[level];
								if(av == null){
									av = avg;
									list[level] = av;
								}else{
									av.Count += avg.Count;
									av.Fail += avg.Fail;
									av.Move += avg.Move;
									av.Star += avg.Star;
									av.Score += avg.Score;
									av.versionCount += 1;
								}
							}
						}
					}
					for (int i = 1; i < list.length; i++) {
						if (list[i] != null) {
							// Move and Score divide as ints and truncate; Count is the total
							// across versions.
							System.out.println( i+ "\t" + (list[i].Move / list[i].versionCount) + "\t" + (list[i].Score / list[i].versionCount) + "\t" + (list[i].Star / list[i].versionCount) +"\t" +(list[i].Fail / list[i].versionCount) +"\t" + list[i].Count );
						} else {
							System.out.println( i + "\t" + "0\t0\t0\t0\t0");
						}
					}
				}
			}

			@Override
			public void onCancelled(DataError databaseError) {
			}
		});
	}

	/**
	 * Clearing userID first makes both sync methods skip until the new sign-in callback sets it. A
	 * null token leaves sync off.
	 */
	public void setUserID(String idToken, String name)
	{
		userID = null;
		if (idToken != null) {
			firebaseAuthWithPlayGames(idToken,name);
		}
	}

	public void updateLastLevelToFirebase(final int mode, final int level) {
		// Writes only when level is at least the local last level and above ServerLastLevel. For
		// example, with ServerLastLevel 8, level 8 is skipped and 9 is written together with the
		// current counts.
		if (userID == null || mAuth == null || mAuth.getCurrentUser() == null || level < Prefs.getLastLevel(mode)) return;

		if (level <= Prefs.getInt("ServerLastLevel")) return;

		com.google.firebase.database.DatabaseReference pointer = FirebaseDatabase.getInstance().getReference("settings/" + userID);

		Map<String, Object> data = new HashMap<String, Object>();
		data.put("/LastLevel", level);
		data.put("/Coin", Prefs.getCoin());
		data.put("/Thunder", Prefs.getInt("Thunder"));
		data.put("/Bomb", Prefs.getInt("Boom"));
		data.put("/Color", Prefs.getInt("Color"));

		pointer.updateChildren(data);
	}

	private void firebaseAuthWithPlayGames(String idToken, final String name) {
		AuthCredential credential = PlayGamesAuthProvider.getCredential(idToken);

		if (mAuth.getCurrentUser() != null) {
			// If isAnonymous() is true, the credential goes to linkWithCredential. If a non-null name differs
			// from the display name, signOut() is called before mAuth.signInWithCredential(credential).
			// Otherwise the existing getUid() is reused.
			if (mAuth.getCurrentUser().isAnonymous()) {
				mAuth.getCurrentUser().linkWithCredential(credential)
						.addOnCompleteListener(new OnCompleteListener<AuthResult>() {
							@Override
							public void onComplete(Task<AuthResult> task) {
								// Each success path sets userID before calling getLastLevelOfUser,
								// whose guard needs it. A failed task leaves userID null, so no
								// sync happens.
								if (task.isSuccessful()) {
									userID = task.getResult().getUser().getUid();
									getLastLevelOfUser(Prefs.getCurrentMode());
								}
							}
						});
			} else if (name != null && !name.equals(mAuth.getCurrentUser().getDisplayName())) {
				FirebaseAuth.getInstance().signOut();

				mAuth.signInWithCredential(credential)
						.addOnCompleteListener(new OnCompleteListener<AuthResult>() {
							@Override
							public void onComplete(Task<AuthResult> task) {
								if (task.isSuccessful()) {
									userID = task.getResult().getUser().getUid();
									getLastLevelOfUser(Prefs.getCurrentMode());
								}
							}
						});
			} else {
				userID = mAuth.getCurrentUser().getUid();
				getLastLevelOfUser(Prefs.getCurrentMode());
			}
		} else {
			// With mAuth.getCurrentUser() null, mAuth.signInWithCredential(credential) is used directly.
			mAuth.signInWithCredential(credential)
					.addOnCompleteListener(new OnCompleteListener<AuthResult>() {
						@Override
						public void onComplete(Task<AuthResult> task) {
							if (task.isSuccessful()) {
								userID = task.getResult().getUser().getUid();
								getLastLevelOfUser(Prefs.getCurrentMode());
							}
						}
					});
		}
	}
	/**
	 * Field names must match the server children under "settings/<uid>" so that getValue can fill
	 * them; it relies on the implicit no-arg constructor.
	 */
	public static class UserSetting {
		public int LastLevel;
		public int Coin;
		public int Thunder;
		public int Bomb;
		public int Color;
	}
	/**
	 * versionCount is never written by submitScore; it only counts merged versions in
	 * printStatictisAll.
	 */
	public static class AvgLevel{
		public long Count;
		public float Fail;
		public float Star;
		public int Move;
		public int Score;
		public int versionCount;
	}

}
