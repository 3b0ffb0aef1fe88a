/*
 * Lists device images from the media store, newest first, and returns the one the user taps.
 * loadPhotos fills items before the adapter is attached. A click puts the chosen Item in a
 * one-element list under "fileNames" and finishes with RESULT_OK.
 */
package com.easemob.chatuidemo.photo;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.easemob.chatuidemo.R;

import java.util.ArrayList;

/**
 * 手机相册：列出图片，选中一张后返回（extra "fileNames"）
 */
public class PhotoAlbumActivity extends Activity {
	private final ArrayList<Item> items = new ArrayList<Item>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_photo_album);
		loadPhotos();
		ListView list = (ListView) findViewById(R.id.album_list);
		// Each row shows Item.toString(), which is the file path.
		list.setAdapter(new ArrayAdapter<Item>(this, android.R.layout.simple_list_item_1, items));
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The result is always a list, even for one photo, so callers read it with
				// getParcelableArrayListExtra.
				ArrayList<Item> picked = new ArrayList<Item>();
				picked.add(items.get(position));
				Intent data = new Intent();
				data.putParcelableArrayListExtra("fileNames", picked);
				setResult(RESULT_OK, data);
				finish();
			}
		});
	}

	private void loadPhotos() {
		String[] columns = { MediaStore.Images.Media._ID, MediaStore.Images.Media.DATA };
		Cursor cursor = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, columns,
				null, null, MediaStore.Images.Media.DATE_ADDED + " DESC");
		// The resolver can return null; the list then stays empty.
		if (cursor == null) {
			return;
		}
		// The finally block closes the cursor even if reading a row throws.
		try {
			int idCol = cursor.getColumnIndex(MediaStore.Images.Media._ID);
			int dataCol = cursor.getColumnIndex(MediaStore.Images.Media.DATA);
			while (cursor.moveToNext()) {
				items.add(new Item(cursor.getLong(idCol), cursor.getString(dataCol)));
			}
		} finally {
			cursor.close();
		}
	}
}
