/*
 * Collects the game's stats reporting and a few screen and network helpers. The constructor loads
 * a random player id from the "Update" preferences, or makes and saves one, and reads
 * level_version as versionCode. submitWin and submitWinLevel join their fields with "||", encrypt
 * the ASCII bytes with crypto, URL-encode the Base64 text and send it as a GET query. They send
 * nothing unless isHaveNetwork reports a connection. resizeControls calls initSizeParam first and
 * then scales each view by the shared displayScale.
 */
package com.cyrira.util;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.badlogic.gdx.Gdx;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLEncoder;
import java.util.List;
import java.util.Random;

import game.grid.Prefs;

public class GameHelper{
	/**
	 * Shared by every caller. It stays 0 until initSizeParam runs and is read by resizeControls.
	 */
	public static float displayScale;
	private String userName = "";
	private Crypto crypto = null;
	/**
	 * Sent as the first "||" field of every stats payload.
	 */
	private static int GAME_ID = 22;
	private static int UPDATE_DAY = 1;
	private final String GAME_URL = "http://stats.example/";
	private int versionCode = 1;
	/**
	 * Holds 62 letters and digits, matching the bound passed to nextInt(62) in randomString, so
	 * every index is in range.
	 */
	private static String character = "abcdefghijklmnopqrstuvwxyz1234567890ABCDEFGHIJKLMNOPQRSTUVWXYZ";

	/**
	 * An empty stored value means no id yet. commit() writes synchronously, so the new id is on
	 * disk before the constructor returns and later instances reuse it.
	 */
	public GameHelper(Context context) {
		crypto = new Crypto();
		SharedPreferences prefs = context.getSharedPreferences("Update", Context.MODE_PRIVATE);
		userName = prefs.getString("userName","");
		if (userName.equals(""))
		{
			userName = randomString();
			SharedPreferences.Editor editor = prefs.edit();
			editor.putString("userName", userName);
			editor.commit();
		}

		// Read once, so a level_version change after construction is not reflected in submissions
		// from this instance.
		versionCode = Prefs.getIntOr("level_version",1);
	}

    /**
     * Returns the body with line breaks removed, because readLine drops terminators and lines are
     * appended directly. A non-200 status or any exception gives "", so an empty body and a
     * failure look the same. Connect waits up to 2 s and each read up to 1.5 s.
     */
    public static String getHttpContent(String url){
        try
        {
            URL updateURL = new URL(url);
            // The cast assumes an http or https URL. Any other scheme throws ClassCastException,
            // which the catch turns into "".
            URLConnection conn = updateURL.openConnection();
            ((HttpURLConnection) conn).setReadTimeout(1500);
            ((HttpURLConnection) conn).setConnectTimeout(2000);
            ((HttpURLConnection) conn).setRequestMethod("GET");
            ((HttpURLConnection) conn).setDoInput(true);
            ((HttpURLConnection) conn).connect();
            int responseCode;
            responseCode = ((HttpURLConnection) conn).getResponseCode();
            if (responseCode==HttpURLConnection.HTTP_OK){
                InputStreamReader isr=new InputStreamReader(conn.getInputStream());
                BufferedReader br = new BufferedReader(isr);
                String tmp;
                StringBuffer sb = new StringBuffer();
                while (( tmp = br.readLine()) != null){
                    sb = sb.append(tmp);
                }
                br.close();
                return sb.toString();
            }
        }
        catch(Exception e)
        {
            e.printStackTrace();
        }
        return "";
    }


	/**
	 * Fits a 640x960 layout on the screen by taking the smaller of the two axis ratios. For
	 * example, 1080x1920 gives 1080/640 = 1.6875 and 1920/960 = 2.0, so displayScale is 1.6875.
	 */
	public static  void initSizeParam(Activity activity) {
		int displayHeight = Gdx.graphics.getHeight();
		int displayWidth = Gdx.graphics.getWidth();

		// Multiplying by 1f forces float division. With int division 1080/640 would truncate to 1.
		displayScale = 1f*displayWidth/640;

		if(displayScale>1f*displayHeight/960){
			displayScale = 1f*displayHeight/960;
		}
	}

    public static boolean isHaveNetwork(Context context)
	{
		ConnectivityManager connectivityManager = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		// Null means there is no active network, which is reported as false like a network that is
		// not connected.
		NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
		if (activeNetworkInfo != null) {
			return activeNetworkInfo.isConnected();
		}
		return false;
	}

	public static String randomString() {
		// tạo đối tượng random
		Random rnd = new Random();

		// tạo 1 chuỗi sử dụng StringBuilder ( thao tác với các chuỗi có độ dài lớn
		// hiệu quả hơn string)
		StringBuilder sb = new StringBuilder();
		// Each of the 15 characters is drawn independently from the 62-character pool, using a
		// fresh Random per call.
		int length = 15;
		for (int i = 0; i < length; i++) {
			// sử dụng hàm rnd.nextInt(int i) để lấy 1 số random < i
			sb.append(character.charAt(rnd.nextInt(62)));
		}
		return sb.toString();

	}

	/**
	 * Each view must already have layout params. They are replaced with new
	 * LinearLayout.LayoutParams, so margins or weight are dropped. Sizes are truncated, so a 100
	 * px width at scale 1.6875 becomes 168.
	 */
	public static void resizeControls(List<View> views,Activity activity){
		initSizeParam(activity);

		for (View view : views) {
			ViewGroup.LayoutParams laServiceParams = view.getLayoutParams();

			float width = laServiceParams.width * GameHelper.displayScale;
			int height = (int)(laServiceParams.height * GameHelper.displayScale);

			view.setLayoutParams(new LinearLayout.LayoutParams((int)width, height));

		}
	}

	public void submitWin(Context context, int level, int score, int fail, int bonus){
        if (!GameHelper.isHaveNetwork(context)) {
            return;
        }
		// Field order is GAME_ID, level, userName, score, fail, bonus, versionCode. The
		// server-side parse depends on this order.
		String info = GAME_ID + "||" + level + "||" + userName + "||" + score + "||" + fail + "||"  + bonus + "||" + versionCode;
		try{
			String path = "http://stats.example/StatisticS.aspx?info="
					+ URLEncoder.encode(crypto.encryptAsBase64(info.getBytes("ASCII")), "UTF-8");
			URL updateURL = new URL(path);
			// Reading the response code makes the request go out. The body is ignored and any
			// error is only printed.
			URLConnection conn = updateURL.openConnection();
			((HttpURLConnection) conn).setRequestMethod("GET");
			((HttpURLConnection) conn).setDoInput(true);
			((HttpURLConnection) conn).connect();

			((HttpURLConnection) conn).getResponseCode();

		}catch(Exception e){
			e.printStackTrace();
		}
	}

	public void submitWinLevel(Context context, int mode, int level, int score, int fail, int bonus){
        if (!GameHelper.isHaveNetwork(context)) {
            return;
        }
		// The order differs from submitWin: mode comes second and versionCode precedes bonus,
		// matching a different endpoint.
		String info = GAME_ID + "||" + mode + "||" + userName + "||" + level + "||" + score + "||" + fail + "||"  + versionCode + "||" + bonus;
		try{
			String path = "http://stats.example/StatisticMode.aspx?info="
					+ URLEncoder.encode(crypto.encryptAsBase64(info.getBytes("ASCII")), "UTF-8");
			URL updateURL = new URL(path);
			URLConnection conn = updateURL.openConnection();
			((HttpURLConnection) conn).setRequestMethod("GET");
			((HttpURLConnection) conn).setDoInput(true);
			((HttpURLConnection) conn).connect();

			((HttpURLConnection) conn).getResponseCode();

		}catch(Exception e){
			e.printStackTrace();
		}
	}

}
