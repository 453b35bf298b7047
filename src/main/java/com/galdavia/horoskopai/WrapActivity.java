/*
 * A base activity for screens that load data on a background thread, with a loading panel and
 * toast and keyboard helpers. Subclasses override loadActivityData, which runs on a new thread,
 * along with updateActivity and failedToLoad, which end the loading state. initRunnables wraps
 * these three in Runnable fields during onCreate, so onCreate must run before startLoadingThread.
 * startLoadingThread shows or inflates the loading panel and starts the thread, and
 * endLoadingThread hides the panel again.
 */
package com.galdavia.horoskopai;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.RelativeLayout;
import android.widget.Toast;

import java.util.Random;

public class WrapActivity extends Activity {
	
	/**
	 * Null until onCreate runs initRunnables; each one only calls the matching overridable method.
	 */
	protected Runnable loadActivityData;
	protected Runnable updateActivity;
	protected Runnable failedToLoad;
	private ProgressDialog loadingDialog = null;
	public String loadingString = "Loading data...";
	public String failedToLoadString = "Failed to load data...";
	RelativeLayout loader = null;
	protected boolean firstLoad = true;
	RelativeLayout splash = null;
	Random randInt = new Random();
	
	
	
	@Override
	public void onCreate(Bundle savedInstanceState) {

		setTheme(android.R.style.Theme_Light_NoTitleBar);
		
		super.onCreate(savedInstanceState);
	
		initRunnables();
		
	}
	
	public void onResume() {

		super.onResume();
	}
	
	public void onPause() {

		super.onPause();
	}
	
	public void toastString(String message) {

		Context context = getApplicationContext();
		CharSequence text = message;
		int duration = Toast.LENGTH_SHORT;

		Toast toast = Toast.makeText(context, text, duration);
		toast.show();
	}
		
	private void initRunnables() {
		
		loadActivityData = new Runnable() {
			public void run() {
				loadActivityData();
			}
		};
		
		failedToLoad = new Runnable() {
			public void run() {
				failedToLoad();
			}
		};
		
		updateActivity = new Runnable() {
			public void run() {
				updateActivity();
			}
		};
				
	}
	
	
	/**
	 * With silent true no panel appears and only the thread starts; with false it behaves like the
	 * no-argument version.
	 */
	public void startLoadingThread(boolean silent) {
		
		if (!silent) {
			
			View v = findViewById(R.id.loadingPanel);
			
			// When no R.id.loadingPanel view exists, dialog_loading is inflated and added at the
			// bottom of R.id.body; if one exists it is just made visible again.
			if (v == null) {
				
				RelativeLayout loader = (RelativeLayout) View.inflate(this, R.layout.dialog_loading, null);
				RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
				// The bottom rule only has effect when R.id.body is a RelativeLayout, because
				// these are RelativeLayout parameters.
				params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, 1);
				loader.setLayoutParams(params);
				
				ViewGroup body = (ViewGroup)findViewById(R.id.body);
				body.addView(loader);
			}
			else {
				v.setVisibility(View.VISIBLE);
			}
			
		}
		// loadActivityData runs off the UI thread, so overrides must not touch views directly.
		Thread thread = new Thread(null, loadActivityData, "MagentoBackground");
		thread.start();
	}
	
	@SuppressLint("InflateParams")
	public void startLoadingThread() {
		
		View v = findViewById(R.id.loadingPanel);
		if (v == null) {
			
			RelativeLayout loader = (RelativeLayout) View.inflate(this, R.layout.dialog_loading, null);
			RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
			params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, 1);
			loader.setLayoutParams(params);
			
			ViewGroup body = (ViewGroup)findViewById(R.id.body);
			body.addView(loader);
		}
		else {
			v.setVisibility(View.VISIBLE);
		}

		Thread thread = new Thread(null, loadActivityData, "MagentoBackground");
		thread.start();
	}
	
	protected void loadActivityData() {
		// Overridden by subclasses; runs on the background loading thread
	}
	
	/**
	 * Touches views, so it has to run on the UI thread.
	 */
	public void endLoadingThread() {
		
		if (loadingDialog != null) {
			
			if (loadingDialog.isShowing()) 
				loadingDialog.dismiss();
			loadingDialog = null;
	    }
		
		View v = findViewById(R.id.loadingPanel);
		if (v != null) {
			v.setVisibility(View.GONE);
		}
	}
	
	/**
	 * The default only ends loading; overrides that refresh the screen should still reach
	 * endLoadingThread.
	 */
	protected void updateActivity() {
		
		endLoadingThread();
	}
	
	/**
	 * Ends loading, then shows failedToLoadString as a short toast.
	 */
	protected void failedToLoad() {
		
		endLoadingThread();
		Context context = getApplicationContext();
		CharSequence text = failedToLoadString;
		int duration = Toast.LENGTH_SHORT;
		Toast toast = Toast.makeText(context, text, duration);
		toast.show();
	}
	
	public void hideKeyboard() {
		// Does nothing when no view has focus, since the window token comes from the focused view.
		if (getCurrentFocus() != null) {
			InputMethodManager imm = (InputMethodManager) getSystemService(Activity.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
		}
		
	}
	
	public void showKeyboard() {
		if (getCurrentFocus() != null) {
			InputMethodManager imm = (InputMethodManager) getSystemService(Activity.INPUT_METHOD_SERVICE);
			imm.showSoftInput(getCurrentFocus(), 0);
		}
		
	}
	

}
