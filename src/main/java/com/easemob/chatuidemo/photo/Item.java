/*
 * Immutable photo record, holding a media id and a file path, that can travel between screens
 * inside an Intent as a Parcelable.
 */
package com.easemob.chatuidemo.photo;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 相册中的一张照片
 */
public class Item implements Parcelable {
	private final long photoID;
	private final String photoPath;

	public Item(long photoID, String photoPath) {
		this.photoID = photoID;
		this.photoPath = photoPath;
	}

	public long getPhotoID() {
		return photoID;
	}

	public String getPhotoPath() {
		return photoPath;
	}

	@Override
	public String toString() {
		// ArrayAdapter rows display this, so lists show the file path.
		return photoPath;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// createFromParcel must read in this same order, id first and then path.
		dest.writeLong(photoID);
		dest.writeString(photoPath);
	}

	public static final Parcelable.Creator<Item> CREATOR = new Parcelable.Creator<Item>() {
		@Override
		public Item createFromParcel(Parcel in) {
			// Arguments are evaluated left to right, which matches the write order.
			return new Item(in.readLong(), in.readString());
		}

		@Override
		public Item[] newArray(int size) {
			return new Item[size];
		}
	};
}
