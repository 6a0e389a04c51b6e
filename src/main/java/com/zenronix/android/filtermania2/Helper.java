package com.zenronix.android.filtermania2;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.preference.PreferenceManager;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import org.xmlpull.v1.XmlPullParserException;

public class Helper {
	/**
	 * Preference keys written by AskForDataConnection: whether the question was answered, and the
	 * answer.
	 */
	static final String PREF_ASKED_DATA_CONNECTION = "askedDataConnection";
	static final String PREF_DATA_CONNECTION = "dataConnection";

	/**
	 * Asks the media scanner to index the file, so that the gallery and other apps see it.
	 */
	public static void notifyMediaScanner(Uri uri, Context context) {
		Intent mediaScanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
		mediaScanIntent.setData(uri);
		context.sendBroadcast(mediaScanIntent);
	}

	public static boolean askedDataConnection(Context context) {
		return PreferenceManager.getDefaultSharedPreferences(context).getBoolean(PREF_ASKED_DATA_CONNECTION, false);
	}

	/**
	 * True when the user allowed previews to download over mobile data.
	 */
	public static boolean isDataConnection(Context context) {
		return PreferenceManager.getDefaultSharedPreferences(context).getBoolean(PREF_DATA_CONNECTION, false);
	}

	/**
	 * Images go into the icon folder, category XMLs into the app's private files; other entries
	 * (the .pkm textures) stay in the zip, where the renderer reads them. An entry whose name would
	 * leave its folder fails the extraction with an IOException.
	 */
	public static void extractPackageZip(InputStream in, Context context) throws IOException, XmlPullParserException {
		// After getNextEntry, reading zin returns only that entry's bytes, then -1 at its end.
		ZipInputStream zin = new ZipInputStream(in);
		// The buffer size only changes how many reads a copy takes.
		byte[] buffer = new byte[1024];
		ZipEntry entry;
		try {
			while ((entry = zin.getNextEntry()) != null) {
				String name = entry.getName();
				OutputStream out = null;
				try {
					if (name.endsWith(".jpg") || name.endsWith(".png")) {
						File file = HelperFiles.getFilePathToIcon(context, name);
						out = new FileOutputStream(file);
					} else if (name.endsWith(".xml")) {
						// openFileOutput throws IllegalArgumentException for a name containing a
						// path separator, so XML entries must sit at the zip's root.
						out = context.openFileOutput(name, Context.MODE_PRIVATE);
					}
				} catch (IllegalArgumentException e) {
					// Rethrown as IOException so callers handle a bad entry like any other I/O
					// failure.
					throw new IOException("Invalid entry: " + name, e);
				}
				// Entries of other types are not copied. closeEntry skips past their bytes.
				if (out != null) {
					int count;
					while ((count = zin.read(buffer)) != -1) {
						out.write(buffer, 0, count);
					}
					out.close();
				}
				zin.closeEntry();
			}
		} finally {
			// Closing zin also closes the caller's stream.
			zin.close();
		}
	}
}
