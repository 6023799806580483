package com.syvafen.mail.activity;

import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;

/** Stands in for the phone's contacts provider: one contact with an e-mail address. */
public class PhoneContactsProvider extends EmptyProvider {
    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
        MatrixCursor cursor = new MatrixCursor(new String[]{"display_name_alt", "data1"});
        cursor.addRow(new Object[]{"Walter Key", "walter@phone.example"});
        return cursor;
    }
}
