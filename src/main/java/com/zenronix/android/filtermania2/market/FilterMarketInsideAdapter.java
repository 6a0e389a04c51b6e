/*
 * Turns a category's filters into grid cells, each showing a preview image and a title cut to 12
 * characters. The entry named "Original" loads the original preview image, and every other entry
 * loads its own filter preview, both found by filter id. Cells are reused through a view holder
 * stored in the view's tag. The context must be an Activity, because inflation goes through its
 * layout inflater.
 */
package com.zenronix.android.filtermania2.market;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.zenronix.android.filtermania2.Filter;
import com.zenronix.android.filtermania2.HelperFiles;
import com.zenronix.android.filtermania2.R;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.List;

public class FilterMarketInsideAdapter extends BaseAdapter {
	protected static final String TAG = "ImageAdapter";
	private Context mContext;
	List<Filter> mFilters;

	public FilterMarketInsideAdapter(Context c, List<Filter> filters) {
		mContext = c;
		mFilters = filters;
	}

	@Override
	public int getCount() {
		return mFilters.size();
	}

	@Override
	public Object getItem(int position) {
		return mFilters.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Filters have no stable id here, so the position is used.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Filter filter = (Filter) getItem(position);

		// For example, "Sepia Sunset Glow" (17 characters) is shown as "Sepia Sunset".
		String name = (filter.getName().length() <= 12) ? filter.getName() : filter.getName().substring(0, 12);

		View row = convertView;
		RecordHolder holder = null;

		if (row == null) {
			// A non-Activity context would throw ClassCastException here.
			LayoutInflater inflater = ((Activity) mContext).getLayoutInflater();
			row = inflater.inflate(R.layout.filter_market_inside_row_grid, parent, false);

			holder = new RecordHolder();
			holder.textTitle = (TextView) row.findViewById(R.id.item_text);
			holder.imageItem = (ImageView) row.findViewById(R.id.item_image);

			row.setTag(holder);
		} else {
			holder = (RecordHolder) row.getTag();
		}

		// Default image first, so a reused cell shows it when the preview file is missing or fails
		// to decode.
		holder.imageItem.setImageResource(R.drawable.button_category);

		File file;
		// Picks the file by name, so a real filter named exactly "Original" would also get the
		// original preview.
		if (filter.getName().contentEquals("Original")) {
			file = HelperFiles.getCategoryInsidePreviewOriginalFilePath(mContext, filter.getFid());
		} else {
			file = HelperFiles.getCategoryInsidePreviewFilePath(mContext, filter.getFid());
		}
		
		if (file.exists()) {
			try {
				Bitmap bMap = MediaStore.Images.Media.getBitmap(mContext.getContentResolver(), Uri.fromFile(file));
				holder.imageItem.setImageBitmap(bMap);
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}

		holder.imageItem.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
		holder.textTitle.setText(name);

		return row;
	}

	static class RecordHolder {
		TextView textTitle;
		ImageView imageItem;
	}
}
