/*
 * Parses the server's JSON into Category and Filter lists and reads bundled JSON assets. Both list
 * parsers expect the shape {"response":{"list":[...]}}. A missing key or a non-object list entry
 * throws JSONException instead of being skipped.
 */
package com.zenronix.android.filtermania2;

import android.content.Context;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HelperJSON {
	public static List<Category> getCategoriesFromJSON(JSONObject jsonObject, boolean isLocal, boolean isAvailable)
	        throws JSONException {
	    List<Category> tmpList = new ArrayList<Category>();

	    JSONArray jArray = jsonObject.getJSONObject("response").getJSONArray("list");
	    for (int i = 0; i < jArray.length(); i++) {
	        JSONObject jCatObject = jArray.getJSONObject(i);
	        // Every category in one response gets the same isLocal and isAvailable flags from the
	        // caller. An empty list yields an empty result.
	        Category category = new Category(jCatObject, isLocal, isAvailable);
	        tmpList.add(category);
	    }
	    return tmpList;
	}

	public static List<Filter> getFiltersFromJSON(JSONObject jsonObject) throws JSONException {
	    List<Filter> tmpList = new ArrayList<Filter>();
	    
	    JSONArray jArray = jsonObject.getJSONObject("response").getJSONArray("list");
	    for (int i = 0; i < jArray.length(); i++) {
	        JSONObject jFilter = jArray.getJSONObject(i);
	        tmpList.add(new Filter(jFilter));
	    }
	    
	    return tmpList;
	}

	public static JSONObject getJSONFromAssets(Context context, String filename) throws IOException, JSONException {
	    	InputStream is = context.getAssets().open(filename);
	        ByteArrayOutputStream out = new ByteArrayOutputStream();
	        
	        byte[] buffer = new byte[1024];
	
	        // read to the end: available() and a single read may give less than the whole file
	        for (int size; (size = is.read(buffer)) != -1;) {
	            out.write(buffer, 0, size);
	        }
	
	        is.close();
	
	        // Decodes with the platform default charset, which is UTF-8 on Android.
	        String bufferString = new String(out.toByteArray());
	        
	    	return new JSONObject(bufferString);
    }
}
