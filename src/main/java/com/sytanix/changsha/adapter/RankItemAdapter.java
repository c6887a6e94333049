/*
 * Lists rankings as text rows numbered from 1, each with group name and total credit, and no
 * footer row.
 */
package com.sytanix.changsha.adapter;

import android.content.Context;

import com.sytanix.changsha.bean.RankInfo;

import java.util.ArrayList;

public class RankItemAdapter extends TextRowAdapter<RankInfo> {

    public RankItemAdapter(Context context) {
        super(context, new ArrayList<RankInfo>(), false);
    }

    @Override
    String rowText(RankInfo item, int position) {
        // Position 0 is shown as rank 1.
        return (position + 1) + "  " + item.getGroupName() + "    " + item.getTotalCredit();
    }
}
