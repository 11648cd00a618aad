/*
 * Holds static helpers for streams, cached bitmap loading, opening store pages, install and
 * preference checks, and view resizing. getBitmapFromUrl first tries decodeFile on a cache file
 * named from the URL's hash; on a miss it downloads with CopyStream and decodes the saved file.
 * The gotoApp and moreApp methods try a market: intent through MyStartActivity and fall back to an
 * https store page. initSizeParam fills the static display fields once, and resizeControls reads
 * them.
 */
package com.cyrira.util;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Point;
import android.net.Uri;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.Toast;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.util.List;

public class Helper {
	public static final String EMPTY_STRING = "";
	public static final String ERROR = "Error";
	/**
	 * displayScale is the density multiplier, for example 3.0 on a 480 dpi screen. displayHeight
	 * and displayWidth are the longer and shorter screen sides. All three stay 0 until
	 * initSizeParam.
	 */
	public static float displayScale;
	public static String rslt = "";
	public static int displayHeight = 0;
	public static int displayWidth = 0;
	/**
	 * Copies in 1 KB chunks until end of stream. A read or write error reaches the caller, and
	 * neither stream is closed here.
	 */
	public static void CopyStream(InputStream is, OutputStream os) throws IOException
	{
		final int buffer_size=1024;
		byte[] bytes=new byte[buffer_size];
		for(;;)
		{
			int count=is.read(bytes, 0, buffer_size);
			if(count==-1)
				break;
			// Only count bytes are written, since a read can fill part of the buffer.
			os.write(bytes, 0, count);
		}
	}

	/**
	 * Returns false only when no activity can handle the intent. Any other exception from
	 * startActivity propagates.
	 */
	private static boolean MyStartActivity(Intent aIntent, Activity activity) {
		try
		{
			activity.startActivity(aIntent);
			return true;
		}
		catch (ActivityNotFoundException e)
		{
			return false;
		}
	}

	/**
	 * densityDpi/160 is the density factor. For example, at 480 dpi a 300 px length becomes 300 /
	 * 3 = 100 dp.
	 */
	public static float convertPixelsToDp(float px, Context context){
		Resources resources = context.getResources();
		DisplayMetrics metrics = resources.getDisplayMetrics();
		float dp = px / (metrics.densityDpi / 160f);
		return dp;
	}

	/**
	 * Returns null when the file is missing or unreadable, because IOException is caught.
	 * BitmapFactory also gives null for non-image data. inScaled = false keeps the decoded size
	 * equal to the file's pixel size.
	 */
	public static Bitmap decodeFile(File f){
		try {
			//Decode image size
			BitmapFactory.Options o = new BitmapFactory.Options();
			// With inJustDecodeBounds set, the first pass fills only outWidth and outHeight and
			// allocates no pixels.
			o.inJustDecodeBounds = true;
			o.inScaled = false;
			try (FileInputStream in = new FileInputStream(f)) {
				BitmapFactory.decodeStream(in,null,o);
			}

			final int REQUIRED_SIZE=70;

			// Halves the bounds until one side would drop below REQUIRED_SIZE; the result is not used
			int width_tmp=o.outWidth, height_tmp=o.outHeight;
			while(true){
				if(width_tmp/2<REQUIRED_SIZE || height_tmp/2<REQUIRED_SIZE)
					break;
				width_tmp/=2;
				height_tmp/=2;
			}

			//Decode at full size
			BitmapFactory.Options o2 = new BitmapFactory.Options();
			o2.inScaled = false;
			try (FileInputStream in = new FileInputStream(f)) {
				return BitmapFactory.decodeStream(in, null, o2);
			}
		} catch (IOException e) {}
		return null;
	}

	/**
	 * Names the cache file by the URL's decimal hashCode with the minus sign removed. For example,
	 * -12345 becomes "12345", so URLs whose hashes differ only in sign, or collide, share one
	 * file.
	 */
	public static Bitmap getBitmapFromUrl(File dir, String urlstring) {
		String imageurl = String.valueOf(urlstring.hashCode());
		if(imageurl!=null){
			if(imageurl.contains("-")){
				imageurl = imageurl.substring(1);
			}
		}
		File f= new File(dir, imageurl);

		//from SD cache
		Bitmap b = decodeFile(f);
		if(b != null)
			return b;

		//from web
		try {
			// Downloads into the cache file and then decodes it from disk. Any failure returns
			// null and deletes the partial file.
			try (InputStream is = new URL(urlstring).openStream(); OutputStream os = new FileOutputStream(f)) {
				CopyStream(is, os);
			}
			// Decoding from disk means a fresh download goes through the same path as a cache hit,
			// and a file that will not decode gives null.
			return decodeFile(f);
		} catch (Exception ex){
			ex.printStackTrace();
			f.delete();
			return null;
		}
	}

    public static void moreApp() {
    }
    public static void gotoApp(Activity activity) {
		// "id=" plus this app's package name opens the app's own store listing.
		gotoApp(activity, "id=" + activity.getPackageName());
    }
    
    /**
     * proKey is appended after "details?", so it must be a query string such as "id=<package>".
     * Both launch attempts failing shows a toast, and any other exception is swallowed.
     */
    public static void gotoApp(Activity activity, String proKey) {
        try {
        	Intent aIntent = new Intent(Intent.ACTION_VIEW);
        	aIntent.setData(Uri.parse("market://details?" + proKey));
            boolean bl = MyStartActivity(aIntent, activity);
            if(!bl){
        		aIntent.setData(Uri.parse("https://play.google.com/store/apps/details?" + proKey));
        		bl = MyStartActivity(aIntent, activity);
                if(!bl){
                	Toast.makeText(activity, "Could not open Android market, please install the market app.", Toast.LENGTH_SHORT).show();
                }
            }
        } 
        catch(Exception e)
        {
        }
    }
    
    /**
     * Unlike gotoApp, this has no try/catch, so exceptions other than ActivityNotFoundException
     * reach the caller.
     */
    public static void moreApp(Activity activity) {
        	Intent aIntent = new Intent(Intent.ACTION_VIEW);
        	aIntent.setData(Uri.parse("market://developer?id=SampleStudio"));
            boolean bl = MyStartActivity(aIntent, activity);
            if(!bl){
        		aIntent.setData(Uri.parse("https://play.google.com/store/apps/developer?id=SampleStudio"));
        		bl = MyStartActivity(aIntent, activity);
                if(!bl){
                	Toast.makeText(activity, "Could not open Android market, please install the market app.", Toast.LENGTH_SHORT).show();
                }
            }
    }

	public static boolean isGameInstalled(Context context, String packagename) {
	     PackageManager pm = context.getPackageManager();

	     try {
	          // Flags 0 asks for no extra package data; the call is only a presence check that
	          // throws NameNotFoundException when the package is absent.
	          pm.getPackageInfo(packagename, 0);
	     } catch (PackageManager.NameNotFoundException e) {
	          // Not installed
	          return false;
	     }
	     // Is installed
	     return true;
	}

	/**
	 * Reads an int stored under pPackage in a preferences file also named pPackage, defaulting to
	 * -1. It returns true only when that count is 0 or less and pPackage does not contain this
	 * app's package name. For example, an unseen package gives -1 and returns true.
	 */
	public static Boolean isPrLinkAvailable(Activity pContext, String pPackage) {
		SharedPreferences aPre = pContext.getSharedPreferences(pPackage,
				Context.MODE_PRIVATE);
		int aCount = aPre.getInt(pPackage, -1);
		return aCount <= 0 && pPackage != null
				&& !pPackage.contains(pContext.getPackageName());
	}

	/**
	 * Width uses displayWidth/600 and height uses displayHeight/1024, each divided by density, and
	 * both products use int arithmetic before the float division. For example, 1080x1920 at
	 * density 3: width 300 becomes 300*1080/600 = 540, then 540/3 = 180; height 200 becomes
	 * 384000/1024 = 375, then 375/3 = 125.
	 */
	public static void resizeControls(List<View> views, Activity activity){
		initSizeParam(activity);

		for (View view : views) {
			ViewGroup.LayoutParams laServiceParams = view.getLayoutParams();

			float width = laServiceParams.width * Helper.displayWidth/600;
			int height = (int)(laServiceParams.height * Helper.displayHeight/1024/Helper.displayScale);

			view.setLayoutParams(new LinearLayout.LayoutParams((int)(width /Helper.displayScale), height));
		}
	}

	@SuppressLint("NewApi")
	public static  void initSizeParam(Activity activity) {
		// Measures only while any cached value is 0, so later calls keep the first measurement.
		// Taking max and min makes displayHeight the longer side in either orientation.
		if (displayHeight == 0 || displayWidth == 0 || displayScale == 0) {
			displayScale = activity.getResources().getDisplayMetrics().density;

			WindowManager wm = (WindowManager)  activity.getSystemService(Context.WINDOW_SERVICE);
			Point point = new Point();
			wm.getDefaultDisplay().getSize(point);
			displayHeight = point.x > point.y ? point.x :point.y;
			displayWidth = point.x < point.y ? point.x :point.y;
		}
	}

}
