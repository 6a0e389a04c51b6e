/*
 * Decodes the image whose Uri arrives in EXTRA_STREAM and shows it; a click on the crop button
 * cuts the centred square, scales it to 700 by 700, saves it as a PNG named by the current time
 * and opens ActivityFilter on it, then finishes. An image that cannot be decoded ends the activity
 * in onCreate before the click listener is set, so onClick always has a bitmap.
 */
package com.zenronix.android.filtermania2.crop;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.crashlytics.android.Crashlytics;
import com.zenronix.android.filtermania2.HelperFiles;
import com.zenronix.android.filtermania2.R;
import com.zenronix.android.filtermania2.filter.ActivityFilter;

import java.io.IOException;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.Calendar;

/**
 * Shows a picked image; the crop button takes its centred square as the picture to filter.
 */
public class CropImage extends Activity implements View.OnClickListener {

	private Bitmap mBitmap;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.crop_image);

		Uri uri = getIntent().getParcelableExtra(Intent.EXTRA_STREAM);
		try {
			InputStream is = getContentResolver().openInputStream(uri);
			// decodeStream returns null when the data is not an image it can decode, which the
			// check below handles.
			mBitmap = BitmapFactory.decodeStream(is);
			is.close();
		} catch (IOException e) {
			Crashlytics.logException(e);
		}
		// Nothing to crop when the picked file is not an image that can be read.
		if (mBitmap == null) {
			finish();
			return;
		}

		((ImageView) findViewById(R.id.imageViewCrop)).setImageBitmap(mBitmap);
		findViewById(R.id.buttonCrop).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		int width = mBitmap.getWidth();
		int height = mBitmap.getHeight();
		// The square's side is the shorter edge: for 1200 by 800 it is 800, and the offsets become
		// x (1200 - 800) / 2 = 200 and y 0.
		int size = Math.min(width, height);
		// The centred square, scaled to the size of a camera picture.
		Bitmap cropbitmap = Bitmap.createBitmap(mBitmap, (width - size) / 2, (height - size) / 2, size, size);
		// The filter flag smooths the scaling; a square smaller than 700 is enlarged to fit.
		Bitmap resizedbitmap = Bitmap.createScaledBitmap(cropbitmap, 700, 700, true);

		// The pattern names the file with one field per unit of time, down to the second, and
		// ".png" is added below.
		SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd-HH-mm-ss");
		String formattedDate = df.format(Calendar.getInstance().getTime());

		try {
			// Saved under the "tmp" folder; on failure the error is logged and the screen stays
			// open, so the crop can be tried again.
			Uri uri = HelperFiles.savePictureToFile(getBaseContext(), resizedbitmap, formattedDate + ".png", "tmp");
			openActivityFilter(uri);
		} catch (IOException e) {
			Crashlytics.logException(e);
		}
	}

	private void openActivityFilter(Uri uri) {
		Intent intent = new Intent(this, ActivityFilter.class);
		intent.setType("image/png");
		intent.setAction(Intent.ACTION_SEND);
		intent.putExtra(Intent.EXTRA_STREAM, uri);
		// CLEAR_TOP clears the activities above an ActivityFilter already in the task rather than
		// stacking another on top.
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(intent);

		// Finishing removes the crop screen from the back stack, so going back from the filter
		// screen does not return here.
		finish();
	}
}
