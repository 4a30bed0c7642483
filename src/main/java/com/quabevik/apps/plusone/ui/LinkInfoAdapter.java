/*
 * Fills a cell layout chosen by the caller with a link's title, site and description, reusing a
 * recycled view when the grid passes one and inflating only otherwise.
 */
package com.quabevik.apps.plusone.ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.actionbarsherlock.R;
import com.quabevik.apps.plusone.domain.PlusOneLink;

import java.util.List;

/**
 * One grid cell a link: its title, site and description.
 */
public class LinkInfoAdapter extends ArrayAdapter<PlusOneLink> {
	private final int layout;

	public LinkInfoAdapter(Context context, int layout, List<PlusOneLink> links) {
		super(context, layout, links);
		this.layout = layout;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = convertView;
		if (view == null) {
			// attachToRoot is false because the AdapterView adds the returned view itself and
			// throws if inflation has already attached a child.
			view = LayoutInflater.from(getContext()).inflate(layout, parent, false);
		}
		// The layout must contain linkTitle, linkSite and linkDescription TextViews; a missing one
		// makes findViewById return null and the call on it fail.
		PlusOneLink link = getItem(position);
		((TextView) view.findViewById(R.id.linkTitle)).setText(link.getTitle());
		((TextView) view.findViewById(R.id.linkSite)).setText(link.getSite());
		((TextView) view.findViewById(R.id.linkDescription)).setText(link.getDescription());
		return view;
	}
}
