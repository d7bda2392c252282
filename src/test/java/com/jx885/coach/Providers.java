package com.jx885.coach;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.ContactsContract;

import org.robolectric.Robolectric;

/** The phone's content providers the app reads (contacts, media store), as a test puts them on the device. */
public final class Providers {

	/** A provider that only answers queries. */
	public abstract static class ReadOnly extends ContentProvider {
		@Override
		public boolean onCreate() {
			return true;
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

	/** The contacts: 张三 (id 7) with the number "139 1111-2222", asked for by argument or in the selection. */
	public static class Contacts extends ReadOnly {
		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
			if (uri.getPath().startsWith("/contacts/")) {
				MatrixCursor c = new MatrixCursor(new String[] { ContactsContract.Contacts.DISPLAY_NAME,
						ContactsContract.Contacts.HAS_PHONE_NUMBER, ContactsContract.Contacts._ID });
				c.addRow(new Object[] { "张三", "1", uri.getLastPathSegment() });
				return c;
			}
			MatrixCursor c = new MatrixCursor(new String[] { ContactsContract.CommonDataKinds.Phone.NUMBER });
			if (args != null ? "7".equals(args[0]) : selection.endsWith("= 7")) c.addRow(new Object[] { "139 1111-2222" });
			return c;
		}
	}

	public static void contacts() {
		Robolectric.setupContentProvider(Contacts.class, ContactsContract.AUTHORITY);
	}

	/** What the contacts picker hands back when 张三 is picked. */
	public static Intent pickedContact() {
		return new Intent().setData(Uri.withAppendedPath(ContactsContract.Contacts.CONTENT_URI, "7"));
	}
}
