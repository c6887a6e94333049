/*
 * Renders each book as a two-line text row, name above author, on top of TextRowAdapter, starting
 * from an empty list.
 */
package com.sytanix.changsha.adapter;

import android.content.Context;

import com.sytanix.changsha.bean.BookInfo;

import java.util.ArrayList;

public class BookItemAdapter extends TextRowAdapter<BookInfo> {

    public BookItemAdapter(Context context) {
        super(context, new ArrayList<BookInfo>(), true);
    }

    @Override
    String rowText(BookInfo item, int position) {
        return item.getBookName() + "\n" + item.getAuthor();
    }
}
