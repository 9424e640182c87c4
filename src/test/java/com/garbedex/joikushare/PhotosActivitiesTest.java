/*
 * Tests the photo grid, the public photo collection, and the screen that receives photos sent by
 * other apps. The fixtures are two small PNG photos written under DCIM, each with a JPEG thumbnail
 * registered in the fake media store. Thumbnails load in AsyncTasks off the main thread, so
 * await() alternates idling the main looper with short sleeps until a condition holds or 10
 * seconds pass. Results are checked through the LocalServer's friends and public listings, through
 * providers opened directly, or through toasts. tearDown stops the server and resets the flag
 * status to 0, under which the photo screens list nothing.
 */
package com.garbedex.joikushare;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.ImageView;

import com.garbedex.joikushare.auth.ShareScope;
import com.garbedex.joikushare.core.Provider;
import com.garbedex.joikushare.core.ProviderRegistry;
import com.garbedex.joikushare.database.MediaStoreRows;
import com.garbedex.joikushare.features.FeatureFlags;
import com.garbedex.joikushare.webservice.LocalServer;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.concurrent.Callable;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class PhotosActivitiesTest {
	/**
	 * Started only where a test needs a server listing, and stopped after every test.
	 */
	private final LocalServer server = new LocalServer();
	/**
	 * The two photo files, kept so that tests can compare intent data with their paths.
	 */
	private final File[] photos = new File[2];

	@Before
	public void setUp() throws Exception {
		MediaStoreRows.register();
		File dir = new File(Environment.getExternalStorageDirectory(), "DCIM");
		dir.mkdirs();
		for (int i = 0; i < 2; i++) {
			// Photos are 80 wide and thumbnails 40 wide, so a 40-pixel image in the grid shows
			// that the thumbnail was used.
			photos[i] = write(new File(dir, "p" + i + ".png"), 80, Bitmap.CompressFormat.PNG);
			File thumb = write(new File(dir, "t" + i + ".jpg"), 40, Bitmap.CompressFormat.JPEG);
			MediaStoreRows.add("images", "_id", i + 1L, "_display_name", photos[i].getName(), "date_modified",
					1700000000L, "mime_type", "image/png", "_size", photos[i].length(), "_data", photos[i].getPath());
			// Kind 1 rows are linked to the image that has the same id.
			MediaStoreRows.add("thumbnails", "image_id", i + 1L, "kind", 1, "_data", thumb.getPath());
		}
		// BitmapLoadTask sizes thumbnails by the home screen's display
		JoikushareActivity.instance = Robolectric.buildActivity(JoikushareActivity.class).get();
	}

	@After
	public void tearDown() {
		server.stop();
		FeatureFlags.getInstance().setStatus(0);
	}

	@Test
	public void gridShowsPhotosAndTapAsksToViewOne() throws Exception {
		// At flag status 0 the grid is empty.
		assertEquals(0, open(null).adapter.getCount());

		FeatureFlags.getInstance().setStatus(0xFFFF);
		JoikuSharePhotosActivity activity = open(null);
		GridView grid = (GridView) activity.findViewById(R.id.photos_grid);
		assertEquals(2, grid.getAdapter().getCount());
		ImageView image = (ImageView) cell(activity.adapter, 0).findViewById(R.id.sharedItemImage);
		// The placeholder drawable stays in the cell until its load task finishes.
		await(() -> !(image.getDrawable() instanceof PhotoAsyncDrawable));
		Drawable shown = image.getDrawable();
		// A width of 40 means the thumbnail is shown, not the 80-wide photo.
		assertEquals(40, ((BitmapDrawable) shown).getBitmap().getWidth());

		// Position 1 is the second photo, so the intent points at its file.
		grid.performItemClick(null, 1, 1);
		Intent view = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		assertEquals("image/*", view.getType());
		assertEquals("file://" + photos[1].getPath(), view.getDataString());
	}

	@Test
	public void sharesTwoPhotosWithFriendsThenUnshares() throws Exception {
		server.start();
		// Logging in lets friendsImages read the friends listing.
		server.login("guest", server.controller.getPin());
		assertEquals(0, friendsImages());

		FeatureFlags.getInstance().setStatus(0xFFFF);
		JoikuSharePhotosActivity activity = open(null);
		share(activity, R.id.sharefriendsButton);
		assertEquals(2, friendsImages());
		share(activity, R.id.unshareButton);
		assertEquals(0, friendsImages());
	}

	@Test
	public void addsTwoPhotosToPublicCollectionAndRemovesOne() throws Exception {
		// The add button starts the photo picker, and its intent is passed to open() so the picker
		// runs in that mode.
		JoikuSharePublicPhotosActivity pub = Robolectric.buildActivity(JoikuSharePublicPhotosActivity.class).setup().get();
		pub.findViewById(R.id.public_photos_add_button).performClick();
		// At status 0 the picker lists nothing.
		assertEquals(0, open(shadowOf(pub).getNextStartedActivity()).adapter.getCount());

		FeatureFlags.getInstance().setStatus(0xFFFF);
		pub.findViewById(R.id.public_photos_add_button).performClick();
		JoikuSharePhotosActivity activity = open(shadowOf(pub).getNextStartedActivity());
		check(activity.adapter, 0);
		check(activity.adapter, 1);
		// In picker mode the share button adds the checked photos to the public collection and
		// finishes the picker.
		activity.shareButton.performClick();
		await(() -> activity.isFinishing());
		assertEquals(2, pub.adapter.getCount());
		server.start();
		// publicEntries reads the listing without a cookie, as an anonymous visitor.
		assertEquals(2, publicEntries());
		((GridView) pub.findViewById(R.id.public_photos_grid)).performItemClick(null, 0, 0);
		// Tapping a public photo starts a view intent whose path is an existing file.
		assertTrue(new File(shadowOf(pub).getNextStartedActivity().getData().getPath()).isFile());

		check(pub.adapter, 0);
		// Checking an item shows the selection panel that holds the remove button.
		assertEquals(View.VISIBLE, pub.selectionPanel.getVisibility());
		pub.findViewById(R.id.public_photos_remove_button).performClick();
		// Idling runs the removal, so both the adapter and the public listing drop to one entry.
		idle();
		assertEquals(1, pub.adapter.getCount());
		assertEquals(1, publicEntries());
	}

	@Test
	public void photosSentFromAnotherAppGoPublicOrToFriends() throws Exception {
		// A single photo arrives as a file URI in EXTRA_STREAM.
		Intent send = new Intent(Intent.ACTION_SEND).setType("image/png")
				.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(photos[0]));
		JoikuShareSystemPhotosActivity activity = Robolectric.buildActivity(JoikuShareSystemPhotosActivity.class, send).setup().get();
		activity.findViewById(R.id.addpublicButton).performClick();
		// Adding it to public finishes the screen and adds one public entry.
		assertTrue(activity.isFinishing());
		assertEquals(1, count("public", "/", null));

		ArrayList<Uri> uris = new ArrayList<Uri>();
		// Media id 2 is the second registered photo.
		uris.add(Uri.parse("content://media/external/images/media/2"));
		Intent sendMany = new Intent(Intent.ACTION_SEND_MULTIPLE).setType("image/*")
				.putParcelableArrayListExtra(Intent.EXTRA_STREAM, uris);
		Robolectric.buildActivity(JoikuShareSystemPhotosActivity.class, sendMany).setup().get()
				.findViewById(R.id.sharefriendsButton).performClick();
		// At status 0, sharing to friends fails with a toast starting "Failed"; at status 0xFFFF
		// the same intent adds one image.
		assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Failed"));

		FeatureFlags.getInstance().setStatus(0xFFFF);
		Robolectric.buildActivity(JoikuShareSystemPhotosActivity.class, sendMany).setup().get()
				.findViewById(R.id.sharefriendsButton).performClick();
		assertEquals(1, count("media", "/images/", new HashMap()));
	}

	@Test
	public void thumbnailFileIsClosedAndTheLoaderQuitsWithTheScreen() throws Exception {
		FeatureFlags.getInstance().setStatus(0xFFFF);
		ActivityController<JoikuSharePhotosActivity> screen = Robolectric.buildActivity(JoikuSharePhotosActivity.class).setup();
		ImageView image = (ImageView) cell(screen.get().adapter, 0).findViewById(R.id.sharedItemImage);
		await(() -> !(image.getDrawable() instanceof PhotoAsyncDrawable));
		CountDownLatch done = new CountDownLatch(1);
		// The serial executor runs tasks in order, so once this task counts down, the tasks queued
		// before it have finished.
		AsyncTask.SERIAL_EXECUTOR.execute(done::countDown);
		assertTrue(done.await(10, TimeUnit.SECONDS));
		String thumb = new File(photos[0].getParent(), "t0.jpg").getCanonicalPath();
		// No open descriptor of this process still points at the first thumbnail.
		for (File fd : new File("/proc/self/fd").listFiles()) {
			assertNotEquals(thumb, fd.getCanonicalPath());
		}
		// The loader thread is read before destroy, and it must end within 5000 ms.
		Thread loader = ((PhotoGridAdapter) screen.get().adapter).loader;
		screen.destroy();
		loader.join(5000);
		assertFalse(loader.isAlive());
	}

	/**
	 * A null intent opens the plain grid, while the picker's intent opens it in picker mode.
	 */
	private static JoikuSharePhotosActivity open(Intent intent) {
		return Robolectric.buildActivity(JoikuSharePhotosActivity.class, intent).setup().get();
	}

	private static View cell(android.widget.BaseAdapter adapter, int position) {
		// A throwaway grid serves as the parent, so cells can be built without the screen's own
		// grid.
		return adapter.getView(position, null, new GridView(RuntimeEnvironment.getApplication()));
	}

	private static void check(android.widget.BaseAdapter adapter, int position) {
		((CheckBox) cell(adapter, position).findViewById(R.id.shareitemStatus)).performClick();
		// Idling lets the tick update the panels and buttons that depend on it.
		idle();
	}

	/** Checks both photos, opens the share dialog and waits for ShareTask's answer. */
	private static void share(JoikuSharePhotosActivity activity, int button) throws Exception {
		check(activity.adapter, 0);
		check(activity.adapter, 1);
		assertEquals(View.VISIBLE, activity.shareButton.getVisibility());
		activity.shareButton.performClick();
		int toasts = ShadowToast.shownToastCount();
		ShadowDialog.getLatestDialog().findViewById(button).performClick();
		// Waits until one more toast than before has been shown, and then expects it to read "OK".
		await(() -> ShadowToast.shownToastCount() > toasts);
		assertEquals("OK", ShadowToast.getTextOfLatestToast());
	}

	private int friendsImages() throws Exception {
		return new JSONObject(LocalServer.text(server.get("/filesys/files/media/images/")))
				.getJSONObject("collection").getJSONArray("entry").length();
	}

	private int publicEntries() throws Exception {
		// Clearing the cookie drops the guest login, so the public listing is read anonymously.
		server.cookie = null;
		return new JSONObject(LocalServer.text(server.get("/public/collection")))
				.getJSONObject("collection").getJSONArray("entry").length();
	}

	/**
	 * Counts the entries the named provider lists at the path for a friends scope, and releases
	 * the provider afterwards.
	 */
	private static int count(String provider, String path, HashMap params) {
		Provider p = ProviderRegistry.openProvider(provider, RuntimeEnvironment.getApplication());
		int n = p.listEntries(path, params, new ShareScope("friends")).size();
		p.release();
		return n;
	}

	private static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** AsyncTasks run on background threads: idle the main looper until the condition holds. */
	private static void await(Callable<Boolean> condition) throws Exception {
		// The 10000 ms deadline uses the wall clock, because the tasks run on real threads.
		long end = System.currentTimeMillis() + 10000;
		// Idles once before the first check and again after each failed check, sleeping 20 ms in
		// between.
		for (idle(); !condition.call(); idle()) {
			assertFalse("timed out", System.currentTimeMillis() > end);
			Thread.sleep(20);
		}
	}

	private static File write(File file, int width, Bitmap.CompressFormat format) throws Exception {
		FileOutputStream out = new FileOutputStream(file);
		// Height is three quarters of the width, so 80 wide gives 60 high.
		Bitmap.createBitmap(width, width * 3 / 4, Bitmap.Config.ARGB_8888).compress(format, 90, out);
		out.close();
		return file;
	}
}
