/*
 * Lists messages as two-line text rows, title over creation date, followed by a load-more footer
 * row.
 */
package com.sytanix.changsha.adapter;

import android.content.Context;

import com.sytanix.changsha.bean.MessageContentBean;

import java.util.List;

public class MessageAdapter extends TextRowAdapter<MessageContentBean> {

    public MessageAdapter(Context context, List<MessageContentBean> list) {
        super(context, list, true);
    }

    @Override
    String rowText(MessageContentBean item, int position) {
        return item.getTitle() + "\n" + item.getCreateDate();
    }
}
