package com.brivivia.sleep.adapter;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.brivivia.sleep.DefaultActivity;
import com.brivivia.sleep.entity.MainListItem;

import java.util.List;

/**
 * One row a saved range: its start, end and comment. It shows the list it is given, not a copy.
 */
public class TimeRecordAdapter extends ArrayAdapter<MainListItem> {

    public TimeRecordAdapter(DefaultActivity ac, List<MainListItem> items) {
        super(ac, android.R.layout.simple_list_item_1, items);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        TextView view = (TextView) super.getView(position, convertView, parent);
        MainListItem item = getItem(position);
        view.setText(item.getStartTime() + " - " + item.getEndTime() + "    " + item.getComment());
        return view;
    }
}
