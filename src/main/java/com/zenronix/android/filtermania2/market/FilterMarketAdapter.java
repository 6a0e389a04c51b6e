/*
 * Turns a list of categories into grid cells showing an icon and a title, with a purchased badge
 * over the icon of bought categories. Each cell is inflated once and reused through a view holder
 * kept in the view's tag. Icons are read from the category image file. If the file is missing or
 * unreadable, the cell shows a default drawable. Item ids are category fcids, not positions.
 */
package com.zenronix.android.filtermania2.market;

import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.zenronix.android.filtermania2.Category;
import com.zenronix.android.filtermania2.HelperFiles;
import com.zenronix.android.filtermania2.R;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.List;

public class FilterMarketAdapter extends BaseAdapter {
	protected static final String TAG = "ImageAdapter";
	private Context mContext;
	/**
	 * Holds the caller's list itself, so changes to that list show up on the next redraw.
	 */
	List<Category> mCategories;

	public FilterMarketAdapter(Context c, List<Category> response) {
		mContext = c;

		mCategories = response;
	}

	@Override
	public int getCount() {
		return mCategories.size();
	}

	@Override
	public Object getItem(int position) {
		return mCategories.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Returns the category's fcid, which is what onItemClick's id argument receives.
		return mCategories.get(position).getFcid();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Category filterCategory = (Category) getItem(position);

		String alias = filterCategory.getAlias();
		// Names of 12 characters or fewer are shown as-is. A longer name such as "Black and White
		// Classics" (24) is replaced by the alias.
		String name = (filterCategory.getName().length() <= 12) ? filterCategory.getName() : alias;

		View row = convertView;
		RecordHolder holder = null;

		if (row == null) {
			LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			row = inflater.inflate(R.layout.filter_market_row_grid, parent, false);

			holder = new RecordHolder();
			holder.textTitle = (TextView) row.findViewById(R.id.item_text);
			holder.imageItem = (ImageView) row.findViewById(R.id.item_image);

			row.setTag(holder);
		} else {
			holder = (RecordHolder) row.getTag();
		}

		// Reset first so a reused cell never keeps the previous category's icon when this one has
		// no readable file.
		holder.imageItem.setImageResource(R.drawable.button_category);

		File file = HelperFiles.getCategoryImageFilePath(mContext, filterCategory);
		if (file.exists()) {
			try {
				Bitmap icon = MediaStore.Images.Media.getBitmap(mContext.getContentResolver(), Uri.fromFile(file));

				if (filterCategory.isBought()) {
					AssetManager assetManager = mContext.getAssets();
					InputStream istr = assetManager.open("purchased.png");
					Bitmap badge = BitmapFactory.decodeStream(istr);
					istr.close();
					// The composite is sized to the icon, so a larger badge is clipped to the
					// icon's bounds.
					Bitmap result = Bitmap.createBitmap(icon.getWidth(), icon.getHeight(), Bitmap.Config.ARGB_8888);
					Canvas canvas = new Canvas(result);
					Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
					canvas.drawBitmap(icon, 0, 0, null);
					paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_ATOP));
					// The badge is drawn at the top-left corner, over the icon drawn just before.
					canvas.drawBitmap(badge, 0, 0, null);
					paint.setXfermode(null);
					holder.imageItem.setImageBitmap(result);
				} else {
					holder.imageItem.setImageBitmap(icon);
				}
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

	/**
	 * Cached child views of one cell, stored in the cell's tag to avoid repeated findViewById
	 * calls.
	 */
	static class RecordHolder {
		TextView textTitle;
		ImageView imageItem;
	}
}
