/*
 * Shows a list of ImportSource entries as rows with an icon, a name and a type label, for a view
 * that browses folders and config files. getView reuses the recycled row when the list supplies
 * one and only inflates the layout otherwise. getItem, itemAt and getView all read from the one
 * list passed to the constructor, which the ArrayAdapter superclass also holds.
 */
package kpn.soft.dev.kpntunnel.config;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.List;

import phiexpe.ivan.vpn.R;

@SuppressLint("DefaultLocale")
public class ImportListAdapter extends ArrayAdapter {
	private Context context;
	private int layoutResId;
	private List items;

	public ImportListAdapter(Context context, int layoutResourceId, List objects) {
		super(context, layoutResourceId, objects);
		this.context = context;
		this.layoutResId = layoutResourceId;
		this.items = objects;
	}

	/**
	 * Casts without a check, so an entry of another type throws ClassCastException, and a position
	 * outside the list throws IndexOutOfBoundsException.
	 */
	public ImportSource itemAt(int pos) {
		return (ImportSource) this.items.get(pos);
	}

	@Override
	public Object getItem(int position) {
		return itemAt(position);
	}

	@Override
	public View getView(int position, View view, ViewGroup parent) {
		View row = view;
		if (row == null) {
			LayoutInflater inflater = (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			row = inflater.inflate(this.layoutResId, null);
		}
		ImportSource item = (ImportSource) this.items.get(position);
		if (item != null) {
			ImageView fileViewIcon = row.findViewById(R.id.file_view_icon);
			TextView fileViewTitle = row.findViewById(R.id.file_view_title);
			TextView fileViewFormat = row.findViewById(R.id.file_view_format);
			// "folder" and "parent directory" both get the folder icon, matched without regard to
			// case; every other type, config files included, gets the config icon.
			if (item.getType().equalsIgnoreCase("folder")) {
				fileViewIcon.setImageResource(R.mipmap.ic_folder);
			}else if(item.getType().equalsIgnoreCase("parent directory")){
				fileViewIcon.setImageResource(R.mipmap.ic_folder);
			} else {
				fileViewIcon.setImageResource(R.mipmap.ic_config);
			}
			// The title and format views are null-checked, so a row layout without them still
			// renders.
			if(fileViewTitle!=null){
				fileViewTitle.setText(item.getName());
			}
			if(fileViewFormat!=null){
				fileViewFormat.setText(item.getType());
			}
		}
		return row;
	}
}
