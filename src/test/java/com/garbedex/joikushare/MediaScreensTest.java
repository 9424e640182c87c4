/*
 * Tests the music list and the video grid against rows in a fake media store, which holds three
 * audio and three video rows. Each test opens its screen through open(), which first checks that
 * the screen is empty at flag status 0 and then reopens it at status 0xFFFF. Sharing goes through
 * share(), which ticks the first two items and picks a dialog choice. The tests read the results
 * either from the running LocalServer as a logged-in guest or directly from the media provider
 * with a friends scope. tearDown stops the server and resets the flag status, so the next test
 * starts empty.
 */
package com.garbedex.joikushare;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.garbedex.joikushare.auth.ShareScope;
import com.garbedex.joikushare.core.Provider;
import com.garbedex.joikushare.core.ProviderRegistry;
import com.garbedex.joikushare.database.MediaStoreRows;
import com.garbedex.joikushare.features.FeatureFlags;
import com.garbedex.joikushare.webservice.LocalServer;

import java.io.File;
import java.io.FileOutputStream;
import java.util.HashMap;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.util.concurrent.InlineExecutorService;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

/** The music list and the video grid; run under flock /tmp/joikushare-server.lock (one test serves). */
@RunWith(RobolectricTestRunner.class)
public class MediaScreensTest {
	/**
	 * There is one client per test: only tests that call start() run it, and tearDown always calls
	 * stop().
	 */
	private final LocalServer server = new LocalServer();

	@Before
	public void setUp() {
		// Running async tasks inline makes each load finish within the call that starts it.
		ShadowPausedAsyncTask.overrideExecutor(new InlineExecutorService());
		MediaStoreRows.register();
		// Ids 1 to 3 give each screen three items, and every track has album_id 5, which the
		// artwork test points at its image.
		for (long id = 1; id <= 3; id++) {
			MediaStoreRows.add("audio", "_id", id, "_display_name", "t" + id + ".mp3", "date_modified", 1700000000L,
					"mime_type", "audio/mpeg", "_size", 3L, "_data", "/sdcard/Music/t" + id + ".mp3",
					"title", "Song " + id, "artist", "<Band>", "album", "Album " + id, "album_id", 5L);
			MediaStoreRows.add("video", "_id", id, "_display_name", "v" + id + ".mp4", "date_modified", 1700000000L,
					"mime_type", "video/mp4", "_size", 4L, "_data", "/sdcard/Movies/v" + id + ".mp4");
		}
	}

	@After
	public void tearDown() {
		server.stop();
		FeatureFlags.getInstance().setStatus(0);
	}

	@Test
	public void listsTracksAndPlaysTheTappedOne() {
		JoikuShareMusicsActivity a = open(JoikuShareMusicsActivity.class, R.id.musics_list);
		ListView list = (ListView) a.findViewById(R.id.musics_list);
		assertEquals(3, list.getAdapter().getCount());
		View row = a.adapter.getView(1, null, list);
		assertEquals("Song 2", ((TextView) row.findViewById(R.id.sharedItemTitle)).getText().toString());
		// The subtitle joins artist and album with ": ", and the stored artist "<Band>" is shown
		// as "Band".
		assertEquals("Band: Album 2", ((TextView) row.findViewById(R.id.sharedItemSubTitle)).getText().toString());

		list.performItemClick(row, 1, 1);
		Intent play = shadowOf(a).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, play.getAction());
		assertEquals("file:///sdcard/Music/t2.mp3", play.getDataString());
		assertEquals("audio/*", play.getType());
	}

	@Test
	public void sharesTwoTracksWithFriendsAndUnsharesThem() throws Exception {
		server.start();
		// Logging in with the controller's pin lets friendsSee read the friends listing.
		server.login("guest", server.controller.getPin());
		JoikuShareMusicsActivity a = open(JoikuShareMusicsActivity.class, R.id.musics_list);
		AdapterView list = (AdapterView) a.findViewById(R.id.musics_list);
		assertEquals(0, friendsSee("audio"));

		share(list, JoikuShareMusicsActivity.shareButton, R.id.sharefriendsButton);
		// Two of the three tracks are now shared, so the listing holds two entries and row 0 shows
		// the share mark.
		assertEquals(2, friendsSee("audio"));
		assertEquals(View.VISIBLE, a.adapter.getView(0, null, list).findViewById(R.id.musicshareImage).getVisibility());

		share(list, JoikuShareMusicsActivity.shareButton, R.id.unshareButton);
		assertEquals(0, friendsSee("audio"));
	}

	@Test
	public void showsVideosAndSharesTwoWithFriendsAndUnsharesThem() {
		JoikuShareVideosActivity a = open(JoikuShareVideosActivity.class, R.id.videos_grid);
		AdapterView grid = (AdapterView) a.findViewById(R.id.videos_grid);
		assertEquals(3, grid.getAdapter().getCount());
		View cell = a.adapter.getView(0, null, grid);
		ImageView image = (ImageView) cell.findViewById(R.id.sharedItemImage);
		Object shown = image.getDrawable();
		// Binding the same position again into its own view keeps the same drawable instance.
		a.adapter.getView(0, cell, grid);
		assertSame("the same video bound again keeps its image", shown, image.getDrawable());

		share(grid, JoikuShareVideosActivity.selectionView, R.id.sharefriendsButton);
		Provider media = ProviderRegistry.openProvider("media", RuntimeEnvironment.getApplication());
		// The provider is read directly because this test does not start the server.
		assertEquals(2, media.listEntries("/video/", new HashMap(), new ShareScope("friends")).size());
		assertEquals(View.VISIBLE, a.adapter.getView(1, null, grid).findViewById(R.id.shareImage).getVisibility());

		share(grid, JoikuShareVideosActivity.selectionView, R.id.unshareButton);
		assertEquals(0, media.listEntries("/video/", new HashMap(), new ShareScope("friends")).size());
		// Closes the provider opened above.
		media.release();
	}

	@Test
	public void listsArtworkSampledDownAndClosesItsFile() throws Exception {
		File art = new File(RuntimeEnvironment.getApplication().getCacheDir(), "art.png");
		FileOutputStream out = new FileOutputStream(art);
		Bitmap.createBitmap(400, 400, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 90, out);
		out.close();
		// Album 5 is the album of every track, and its art is a 400 by 400 PNG.
		MediaStoreRows.add("albums", "_id", 5L, "album_art", art.getPath());
		JoikuShareMusicsActivity a = open(JoikuShareMusicsActivity.class, R.id.musics_list);
		View row = a.adapter.getView(0, null, (ListView) a.findViewById(R.id.musics_list));
		// Idling the main looper delivers the loaded image to the row.
		shadowOf(Looper.getMainLooper()).idle();
		ImageView image = (ImageView) row.findViewById(R.id.sharedItemImage);
		// The 400-pixel art is shown 80 pixels wide.
		assertEquals(80, ((BitmapDrawable) image.getDrawable()).getBitmap().getWidth());
		// Once the image is shown, no open descriptor of this process still points at the art
		// file.
		for (File fd : new File("/proc/self/fd").listFiles()) {
			assertNotEquals(art.getCanonicalPath(), fd.getCanonicalPath());
		}
	}

	@Test
	public void closedScreensQuitTheirLoaderThreads() throws Exception {
		ActivityController<JoikuShareMusicsActivity> music = Robolectric.buildActivity(JoikuShareMusicsActivity.class).setup();
		ActivityController<JoikuShareVideosActivity> videos = Robolectric.buildActivity(JoikuShareVideosActivity.class).setup();
		// The loader threads are read before destroy, since the screens are gone afterwards.
		Thread[] loaders = { ((MusicShareAdapter) music.get().adapter).loaderThread,
				((VideoGridAdapter) videos.get().adapter).loaderThread };
		music.destroy();
		videos.destroy();
		for (Thread loader : loaders) {
			// Each loader thread must end within 5000 ms of its screen being destroyed.
			loader.join(5000);
			assertFalse(loader.isAlive());
		}
	}

	/** Opens the screen in the free edition (an empty list), then again in the paid one. */
	private <T extends Activity> T open(Class<T> screen, int list) {
		ActivityController<T> free = Robolectric.buildActivity(screen).setup();
		assertEquals(0, ((AdapterView) free.get().findViewById(list)).getAdapter().getCount());
		// The free-edition screen is destroyed before the status changes.
		free.destroy();
		FeatureFlags.getInstance().setStatus(0xFFFF);
		return Robolectric.buildActivity(screen).setup().get();
	}

	/** Checks the first two items, then picks a choice of the share dialog. */
	private void share(AdapterView list, View shareButton, int choice) {
		for (int i = 0; i < 2; i++) {
			list.getAdapter().getView(i, null, list).findViewById(R.id.shareitemStatus).performClick();
		}
		// Idling lets the ticks show the share button before it is clicked.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(View.VISIBLE, shareButton.getVisibility());
		shareButton.performClick();
		ShadowDialog.getLatestDialog().findViewById(choice).performClick();
		// The second idle runs the work of the chosen dialog action.
		shadowOf(Looper.getMainLooper()).idle();
	}

	private int friendsSee(String folder) throws Exception {
		// The length of the collection's entry array is the number of items visible to the
		// logged-in guest.
		return new JSONObject(LocalServer.text(server.get("/filesys/files/media/" + folder + "/")))
				.getJSONObject("collection").getJSONArray("entry").length();
	}
}
