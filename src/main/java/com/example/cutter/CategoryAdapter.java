/*
 * Builds adapter rows that each pair a text label with an icon resource, taking both from parallel
 * arrays at the same position.
 */
package com.example.cutter;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.vstudio99.my.video.editor.cutter.converter.R;

public final class CategoryAdapter extends BaseAdapter {
	Context context;
	LayoutInflater inflater;
	private final String[] labels;
	private final int[] icons;

	public CategoryAdapter(final Context context, final String[] labels,
			final int[] icons) {

		this.context = context;
		this.labels = labels;
		this.icons = icons;
	}

	@Override
	public int getCount() {

		// The count comes from labels alone, so icons must have at least as many entries or
		// getView fails at the last positions.
		return this.labels.length;
	}

	@Override
	public Object getItem(final int position) {

		return null;
	}

	@Override
	public long getItemId(final int position) {

		return 0;
	}

	@Override
	public View getView(final int position, final View convertView,
			final ViewGroup parent) {
		// The inflater is fetched again and a fresh row is inflated on every call, ignoring
		// convertView, so no row is reused and the holder is never stored in a tag. With a null
		// parent, the row root's layout parameters are not applied.
		this.inflater = (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		CategoryViewHolder holder = new CategoryViewHolder();
		View row;
		row = inflater.inflate(R.layout.category_adapter, null);
		holder.titleView = (TextView)row.findViewById(R.id.textview);
		holder.cardView = (LinearLayout)row.findViewById(R.id.card);
		
		holder.iconView = (ImageView)row.findViewById(R.id.imageview);
		holder.titleView.setText(this.labels[position]);
		holder.iconView.setImageResource(this.icons[position]);
		holder.cardView.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

		return row;
	}


	public final class CategoryViewHolder{
		
		TextView titleView;
		ImageView iconView;
		LinearLayout cardView;
	}
}
