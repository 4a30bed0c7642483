/*
 * Lists Google+ activities in the platform's one-line row, showing each activity's title.
 */
package com.quabevik.apps.plusone.ui.autologin;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.google.api.services.plus.model.Activity;

import java.util.List;

/**
 * One row a Google+ activity, showing its title.
 */
public class ActivityArrayAdapter extends ArrayAdapter<Activity> {

  public ActivityArrayAdapter(Context context, List<Activity> activities) {
    super(context, android.R.layout.simple_list_item_1, activities);
  }

  @Override
  public View getView(int position, View convertView, ViewGroup parent) {
    // super inflates or reuses simple_list_item_1, whose root is a TextView, and fills it with
    // toString(); the title then replaces that text.
    TextView view = (TextView) super.getView(position, convertView, parent);
    view.setText(getItem(position).getTitle());
    return view;
  }
}
