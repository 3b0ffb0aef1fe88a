/*
 * Robolectric tests for the picture screens: a pager of remote pictures, a tall picture handed to
 * an outside viewer, the camera-or-album photo dialog on the register, application and publish
 * screens, the device album list, and a file message that is downloaded and then opened. Each test
 * serves its files from the WebApiStandIn that setUp gets, builds one activity, and uses
 * TestSupport.waitFor to run main-looper and background work until a condition holds. The photo
 * helpers must be called in order: choose opens the dialog and returns the request it started,
 * then camera or album writes a PNG and delivers the result back to the activity. Media is a
 * content provider for the "media" authority that answers every query with the same two rows.
 */
package com.easemob.chatuidemo;

import static com.easemob.chatuidemo.TestSupport.lastUrl;
import static com.easemob.chatuidemo.TestSupport.nextStarted;
import static com.easemob.chatuidemo.TestSupport.waitFor;
import static com.easemob.chatuidemo.TestSupport.webView;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.ProviderInfo;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.easemob.chat.FileMessageBody;
import com.easemob.chatuidemo.activity.ApplyFailed;
import com.easemob.chatuidemo.activity.PublishedActivity2;
import com.easemob.chatuidemo.activity.RegisterUserActivity;
import com.easemob.chatuidemo.activity.ShowNormalFileActivity;
import com.easemob.chatuidemo.activity.ShowPicture;
import com.easemob.chatuidemo.photo.Item;
import com.easemob.chatuidemo.photo.PhotoAlbumActivity;
import com.easemob.chatuidemo.utils.ZoomImageView;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.TreeSet;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import standin.WebApiStandIn;

@RunWith(RobolectricTestRunner.class)
public class PicturesTest {

	/**
	 * Comes from TestSupport.server(), which resets ChatServerStandIn first; putFile(path, bytes,
	 * type) registers the bytes the app's requests will fetch.
	 */
	private WebApiStandIn server;
	/**
	 * The Robolectric application of the current test, used to build intents, find the files
	 * directory and read string resources.
	 */
	private Application app;

	@Before
	public void setUp() {
		server = TestSupport.server();
		app = RuntimeEnvironment.getApplication();
		// the image loader is static: it outlives each test's application, and its caches with it
		ImageLoader.getInstance().clearMemoryCache();
		ImageLoader.getInstance().clearDiscCache();
	}

	/**
	 * The "index" extra is the string "1", not an int, and the counter is one-based, so it starts
	 * at "2/3". The three pictures have different sizes, so the set of shown sizes proves each
	 * page decoded its own file whatever order the pages loaded in; that is why a TreeSet is used
	 * instead of checking by position.
	 */
	@Test
	public void showPictureLoadsThePagesAndCountsThem() throws Exception {
		String[] urls = { "http://img.example/files/p1.png", "http://img.example/files/p2.png",
				"http://img.example/files/p3.png" };
		server.putFile("/files/p1.png", png(20, 20), "image/png");
		server.putFile("/files/p2.png", png(30, 20), "image/png");
		server.putFile("/files/p3.png", png(20, 39), "image/png");
		ShowPicture activity = Robolectric.buildActivity(ShowPicture.class,
				new Intent(app, ShowPicture.class).putExtra("DATA", urls).putExtra("index", "1")).setup().get();
		TextView count = (TextView) activity.findViewById(R.id.tv);
		assertEquals("2/3", count.getText().toString());
		ViewPager pager = (ViewPager) activity.findViewById(R.id.id_viewpager);
		// With the current page at index 1 and ViewPager's default of one offscreen page on each
		// side, all three pages become children once their images load.
		waitFor(() -> pager.getChildCount() == 3);
		TreeSet<String> sizes = new TreeSet<String>();
		for (int i = 0; i < 3; i++) {
			// Both casts fail if a page is not a ZoomImageView showing a decoded bitmap, so a
			// wrong view type shows up here as a ClassCastException.
			Bitmap shown = ((BitmapDrawable) ((ZoomImageView) pager.getChildAt(i)).getDrawable()).getBitmap();
			sizes.add(shown.getWidth() + "x" + shown.getHeight());
		}
		assertEquals(new TreeSet<String>(Arrays.asList("20x20", "30x20", "20x39")), sizes);
		// Moving to the last page must update the counter to "3/3".
		pager.setCurrentItem(2);
		assertEquals("3/3", count.getText().toString());
	}

	@Test
	public void showPictureHandsATallPictureToTheViewer() throws Exception {
		String url = "http://img.example/files/tall.png";
		byte[] tall = png(20, 40);
		server.putFile("/files/tall.png", tall, "image/png");
		ShowPicture activity = Robolectric.buildActivity(ShowPicture.class, new Intent(app, ShowPicture.class)
				.putExtra("DATA", new String[] { url }).putExtra("index", "0")).setup().get();
		waitFor(activity::isFinishing);
		Intent view = nextStarted(activity);
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		assertEquals("image/*", view.getType());
		// The intent's data is a file URI, so its path is the copy on disk; an exact byte match
		// means the served file was saved unchanged.
		assertArrayEquals(tall, Files.readAllBytes(new File(view.getData().getPath()).toPath()));
	}

	/**
	 * Dialog item 0 is the camera, which returns a 40x30 picture, and item 1 is the album, which
	 * returns 24x24; the widths 40 and then 24 show the ImageView takes each new source.
	 */
	@Test
	public void registerShowsTheAvatarFromCameraAndAlbum() throws Exception {
		RegisterUserActivity activity = Robolectric.buildActivity(RegisterUserActivity.class).setup().get();
		ImageView photo = (ImageView) activity.findViewById(R.id.iv_photo);
		camera(activity, choose(activity, photo, 0), 40, 30);
		assertEquals(40, ((BitmapDrawable) photo.getDrawable()).getBitmap().getWidth());
		album(activity, choose(activity, photo, 1), 24, 24);
		assertEquals(24, ((BitmapDrawable) photo.getDrawable()).getBitmap().getWidth());
	}

	/**
	 * The album result is used first and the camera result second, and each must set the card
	 * button's label to "上传成功".
	 */
	@Test
	public void applyFailedTakesTheCardPhotoFromCameraAndAlbum() throws Exception {
		ApplyFailed activity = Robolectric.buildActivity(ApplyFailed.class).setup().get();
		Button card = (Button) activity.findViewById(R.id.et_shenfen2);
		album(activity, choose(activity, card, 1), 24, 24);
		assertEquals("上传成功", card.getText().toString());
		// Clearing the label makes the second assertion depend only on the camera result and not
		// on text left over from the album.
		card.setText("");
		camera(activity, choose(activity, card, 0), 40, 30);
		assertEquals("上传成功", card.getText().toString());
	}

	@Test
	public void publishedSendsTheCameraPhotoToThePage() throws Exception {
		PublishedActivity2 activity = Robolectric.buildActivity(PublishedActivity2.class,
				new Intent().putExtra("id", "5")).setup().get();
		TestSupport.bridge(webView(activity), "selectPhoto", "{\"requestId\":\"9\"}");
		camera(activity, choose(activity, null, 0), 40, 30);
		String answer = lastUrl(webView(activity));
		String head = "javascript:bridgeCallbackFunc('selectPhoto','9','data:image/jpg;base64,";
		// The answer is a javascript: URL that calls bridgeCallbackFunc with the action, the
		// request id "9" and a data URL holding the JPEG in base64.
		assertTrue(answer, answer.startsWith(head) && answer.endsWith("')"));
		// The slice drops the fixed head and the last two characters, the closing quote and
		// parenthesis, leaving just the base64 text.
		byte[] jpg = Base64.getDecoder().decode(answer.substring(head.length(), answer.length() - 2));
		// A width of 40 shows the camera's 40x30 picture, re-encoded as JPEG, is what reached the
		// page.
		assertEquals(40, BitmapFactory.decodeByteArray(jpg, 0, jpg.length).getWidth());
	}

	/**
	 * The provider is created under the authority "media", which MediaStore URIs use, so the
	 * album's query gets Media's two fixed rows.
	 */
	@Test
	public void albumListsTheDevicePicturesAndReturnsThePickedOne() throws Exception {
		ProviderInfo info = new ProviderInfo();
		info.authority = "media";
		Robolectric.buildContentProvider(Media.class).create(info);
		PhotoAlbumActivity activity = Robolectric.buildActivity(PhotoAlbumActivity.class).setup().get();
		ListView list = (ListView) activity.findViewById(R.id.album_list);
		assertEquals(2, list.getAdapter().getCount());
		// Position 1 is the second row, so the result must carry b.jpg and its _id of 8.
		list.performItemClick(null, 1, 1);
		assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
		ArrayList<Item> picked = shadowOf(activity).getResultIntent().getParcelableArrayListExtra("fileNames");
		// The assertion relies on Item's toString giving its path, so a one-item list prints as
		// "[path]".
		assertEquals("[/sdcard/DCIM/b.jpg]", picked.toString());
		assertEquals(8, picked.get(0).getPhotoID());
		assertTrue(activity.isFinishing());
	}

	/**
	 * The 20000 bytes of 'p' are served as application/pdf; the local path lies in a "chat" folder
	 * the test never creates.
	 */
	@Test
	public void normalFileIsDownloadedAndOpened() throws Exception {
		byte[] pdf = new byte[20000];
		Arrays.fill(pdf, (byte) 'p');
		server.putFile("/files/doc.pdf", pdf, "application/pdf");
		File local = new File(app.getFilesDir(), "chat/doc.pdf");
		ShowNormalFileActivity activity = openFile(local, "http://chat.example/files/doc.pdf");
		ProgressBar bar = (ProgressBar) activity.findViewById(R.id.progressBar);
		// Full progress, a byte-exact file and an ACTION_VIEW with the file URI and the served
		// MIME type together show the download completed and the file was opened.
		assertEquals(100, bar.getProgress());
		assertArrayEquals(pdf, Files.readAllBytes(local.toPath()));
		Intent view = nextStarted(activity);
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		assertEquals(Uri.fromFile(local), view.getData());
		assertEquals("application/pdf", view.getType());
	}

	@Test
	public void missingRemoteFileDeletesThePartialFile() throws Exception {
		File local = new File(app.getFilesDir(), "gone.pdf");
		write(local, new byte[] { 1, 2, 3 });
		ShowNormalFileActivity activity = openFile(local, "http://chat.example/files/gone.pdf");
		// On that failure the activity deletes the local file, toasts the failure string with
		// "HTTP 404" appended, and starts no viewer.
		assertFalse(local.exists());
		assertEquals(app.getString(R.string.Failed_to_download_file) + "HTTP 404", ShadowToast.getTextOfLatestToast());
		assertNull(nextStarted(activity));
	}

	/**
	 * The message body carries the local path, the remote URL and "s1"; both the success and the
	 * failure paths end with the activity finishing, which waitFor allows up to 10 seconds for.
	 */
	private ShowNormalFileActivity openFile(File local, String remote) throws Exception {
		Intent intent = new Intent(app, ShowNormalFileActivity.class)
				.putExtra("msgbody", new FileMessageBody(local.getPath(), remote, "s1"));
		ShowNormalFileActivity activity = Robolectric.buildActivity(ShowNormalFileActivity.class, intent)
				.setup().get();
		waitFor(activity::isFinishing);
		return activity;
	}

	/** Clicks the view, checks the photo dialog, picks an item; returns the request it starts. */
	private static IntentForResult choose(Activity activity, View view, int which) {
		// A null view means the dialog was opened some other way, as by a bridge call, so only the
		// dialog is checked.
		if (view != null) {
			view.performClick();
		}
		ShadowAlertDialog dialog = shadowOf(ShadowAlertDialog.getLatestAlertDialog());
		// The dialog must list the camera first and the album second, which is why camera uses
		// item 0 and album uses item 1.
		assertArrayEquals(new CharSequence[] { "拍照", "从手机相册选择" }, dialog.getItems());
		dialog.clickOnItem(which);
		// Idling runs any work the item click posted, so the request is recorded before it is
		// read.
		shadowOf(Looper.getMainLooper()).idle();
		return shadowOf(activity).getNextStartedActivityForResult();
	}

	/**
	 * The request must be ACTION_IMAGE_CAPTURE with an EXTRA_OUTPUT URI; the test acts as the
	 * camera by writing a PNG to that path and returning RESULT_OK with no data.
	 */
	private static void camera(Activity activity, IntentForResult request, int w, int h) throws Exception {
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, request.intent.getAction());
		Uri output = request.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
		write(new File(output.getPath()), png(w, h));
		shadowOf(activity).receiveResult(request.intent, Activity.RESULT_OK, null);
	}

	/**
	 * The request must target PhotoAlbumActivity, and the reply imitates its result: one Item with
	 * id 3 under "fileNames" pointing to a PNG in the files directory. It uses the app field, so
	 * it cannot be static.
	 */
	private void album(Activity activity, IntentForResult request, int w, int h) throws Exception {
		assertEquals(PhotoAlbumActivity.class.getName(), request.intent.getComponent().getClassName());
		File picture = new File(app.getFilesDir(), "album.png");
		write(picture, png(w, h));
		ArrayList<Item> items = new ArrayList<Item>(Arrays.asList(new Item(3, picture.getPath())));
		shadowOf(activity).receiveResult(request.intent, Activity.RESULT_OK,
				new Intent().putParcelableArrayListExtra("fileNames", items));
	}

	/**
	 * A blank ARGB_8888 bitmap of w by h compressed as lossless PNG; the assertions only look at
	 * its dimensions.
	 */
	private static byte[] png(int w, int h) {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
		return out.toByteArray();
	}

	private static void write(File file, byte[] bytes) throws Exception {
		// Creates missing parent folders, such as the one the capture output URI points into,
		// before writing.
		file.getParentFile().mkdirs();
		FileOutputStream out = new FileOutputStream(file);
		out.write(bytes);
		out.close();
	}

	/**
	 * query ignores the URI, projection, selection and order and always returns the same two rows,
	 * (7, a.jpg) and (8, b.jpg); the write methods change nothing. onCreate returns true so the
	 * provider counts as loaded.
	 */
	public static class Media extends ContentProvider {
		@Override
		public boolean onCreate() {
			return true;
		}

		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
			// "_id" and "_data" are the MediaStore column names for a row id and a file path.
			MatrixCursor cursor = new MatrixCursor(new String[] { "_id", "_data" });
			cursor.addRow(new Object[] { 7, "/sdcard/DCIM/a.jpg" });
			cursor.addRow(new Object[] { 8, "/sdcard/DCIM/b.jpg" });
			return cursor;
		}

		@Override
		public String getType(Uri uri) {
			return null;
		}

		@Override
		public Uri insert(Uri uri, ContentValues values) {
			return null;
		}

		@Override
		public int delete(Uri uri, String selection, String[] args) {
			return 0;
		}

		@Override
		public int update(Uri uri, ContentValues values, String selection, String[] args) {
			return 0;
		}
	}
}
