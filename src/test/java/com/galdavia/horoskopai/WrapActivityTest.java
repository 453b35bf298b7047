/*
 * Checks WrapActivity's loading flow through LoadingScreen, whose loadActivityData records the
 * thread it ran on and releases a latch. startLoadingThread puts a loading panel inside the view
 * with id body while loading runs off the main thread. updateActivity and failedToLoad hide the
 * panel, and failedToLoad also shows a toast. A silent load adds no panel.
 */
package com.galdavia.horoskopai;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class WrapActivityTest {

	public static class LoadingScreen extends WrapActivity {

		/**
		 * Released once loading has run, so the test can wait for the background thread with a
		 * timeout.
		 */
		CountDownLatch loaded = new CountDownLatch(1);
		Thread loadingThread;

		@Override
		public void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			RelativeLayout body = new RelativeLayout(this);
			body.setId(R.id.body);
			// The panel goes into the view with id body, so the layout must hold one.
			setContentView(body);
		}

		@Override
		protected void loadActivityData() {
			loadingThread = Thread.currentThread();
			loaded.countDown();
		}
	}

	@Test
	public void theLoadingPanelShowsInTheBodyWhileDataLoadsOffTheUiThread() throws Exception {
		LoadingScreen screen = Robolectric.buildActivity(LoadingScreen.class).setup().get();
		ViewGroup body = screen.findViewById(R.id.body);

		screen.startLoadingThread();
		// Waits at most five seconds; false would mean loadActivityData never ran.
		assertTrue(screen.loaded.await(5, TimeUnit.SECONDS));
		assertNotSame(Looper.getMainLooper().getThread(), screen.loadingThread);
		View panel = body.findViewById(R.id.loadingPanel);
		assertEquals(View.VISIBLE, panel.getVisibility());

		screen.updateActivity.run();
		assertEquals(View.GONE, panel.getVisibility());

		screen.startLoadingThread();
		// A second start reuses the panel already in the body instead of adding another.
		assertEquals(1, body.getChildCount());
		assertEquals(View.VISIBLE, panel.getVisibility());

		screen.failedToLoad.run();
		// Runs what failedToLoad queued on the main looper before the panel and toast are read.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(View.GONE, panel.getVisibility());
		assertEquals(screen.failedToLoadString, ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void aSilentLoadAddsNoPanel() throws Exception {
		LoadingScreen screen = Robolectric.buildActivity(LoadingScreen.class).setup().get();

		screen.startLoadingThread(true);

		assertTrue(screen.loaded.await(5, TimeUnit.SECONDS));
		assertNull(screen.findViewById(R.id.loadingPanel));
	}
}
