/*
 * Editing screen where the user previews filters on an image received through ACTION_SEND and
 * commits them as layers. mUris is an undo stack of image URIs, with the original at the bottom
 * and each committed layer's file pushed above it; an undo pops the top entry and loads the one
 * below as the render background. Committing a layer and finishing both call the renderer's
 * saveFiltered with this activity as SaveObserver, and onSuccess then either writes a 700x700 copy
 * and opens ActivityDone or installs the bitmap as the background and writes a layer copy through
 * AsyncSaveBitmap. The top bar, editor, bottom bar, selectors and opacity seek bar share one
 * FrameLayout and call back through IActivityFilter.
 */
package com.zenronix.android.filtermania2.filter;

import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.DisplayMetrics;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.Toast;

import com.crashlytics.android.Crashlytics;
import com.zenronix.andgfxlib.FilterModal;
import com.zenronix.andgfxlib.LayerModal;
import com.zenronix.andgfxlib.SaveObserver;
import com.zenronix.android.filtermania2.BindedActivity;
import com.zenronix.android.filtermania2.Category;
import com.zenronix.android.filtermania2.Filter;
import com.zenronix.android.filtermania2.FilterEditAbstractFragment;
import com.zenronix.android.filtermania2.FilterEditSingleFragment;
import com.zenronix.android.filtermania2.Helper;
import com.zenronix.android.filtermania2.HelperFiles;
import com.zenronix.android.filtermania2.R;
import com.zenronix.android.filtermania2.database.FMDataSource;
import com.zenronix.android.filtermania2.done.ActivityDone;
import com.zenronix.android.filtermania2.market.ActivityFilterMarket;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Stack;

public class ActivityFilter extends BindedActivity implements SaveObserver, IActivityFilter{

	static final String TAG = "ActivityFilter";

	private FrameLayout mMainLayout;

	private static final String FRAGMENT_CATEGORY = "CategorySelector";
	private static final String FRAGMENT_FILTERS = "FilterSelector";
	private static final String FRAGMENT_OPACITY = "Opacity";

	private FilterEditAbstractFragment mFilterEditFragment;
	private FilterSelectorFragment mFilterSelectorFragment;
	private FilterBottomFragment mFilterBottomFragment;
	
	private Uri mUriOriginal;
	private Uri mUriFiltered;
	/**
	 * True from onFilterSelected until the preview is committed, undone, or dropped by a category
	 * toggle or a resume; opacity changes, the seek bar and addFilterLayer only act while it is
	 * true.
	 */
	private boolean mIsFilterSelected;

	private ArrayList<Filter> mAvailableFilters;


	private ArrayList<Category> mAvailableCategories;

	/**
	 * done() sets this before saveFiltered so that onSuccess takes the finish branch; onResume
	 * resets it, so after coming back from ActivityDone later saves add layers again.
	 */
	private boolean mIsDone;


	private Stack<Uri> mUris;
	private ContentResolver mContentResolver;

	private Context mContext;

	private FMDataSource mDataSource;	

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.filter_activity);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

		DisplayMetrics metrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(metrics);
		
		// The status bar is hidden only on screens shorter than 1000 px.
		if (metrics.heightPixels < 1000){
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
		}

		mContext = getBaseContext();
		mDataSource = new FMDataSource(mContext);
		mUris = new Stack<Uri>();
		mContentResolver = getContentResolver();
		mMainLayout = (FrameLayout)findViewById(R.id.frameLayoutTransForm);   

		Intent intent = getIntent();
		String action = intent.getAction();
		String type = intent.getType();

		if (Intent.ACTION_SEND.equals(action) && type != null) {
			if (type.startsWith("image/")) {
				handleSendImage(intent); // Handle single image being sent
			}
		}

		// After a recreation the system has restored the fragments, and the undo stack is read
		// back.
		if (savedInstanceState != null) {
			// The saved list holds the stack from bottom to top, so addAll restores the same
			// order, and the restored fragments are looked up by tag instead of being created
			// again.
			mUris.addAll(savedInstanceState.<Uri>getParcelableArrayList("uris"));
			mFilterEditFragment = (FilterEditAbstractFragment) getFragmentManager().findFragmentByTag("filterEditFragment");
			mFilterBottomFragment = (FilterBottomFragment) getFragmentManager().findFragmentByTag("filterBottomFragment");
			// mFilterBottomFragment must be found before returning, because onResume calls it.
			return;
		}

		// The original is the bottom of the undo stack, and undoFilter never pops when only one
		// entry is left, so it stays.
		mUris.add(mUriOriginal);

		addTopFragment();
		addFilterEditFragment(metrics.widthPixels);

		// This is created before onResume runs, because onResume calls setCategoryNFilterToggle on
		// it.
		mFilterBottomFragment = new FilterBottomFragment();
		addFilterBottomFragment();

	}

	private void addTopFragment(){
		FilterTopFragment frag = new FilterTopFragment();
		FragmentManager fragmentManager = getFragmentManager();
		fragmentManager.beginTransaction().add(mMainLayout.getId(),frag,"filterTopFragment").commit();
	}

	private void addFilterBottomFragment(){
		FragmentManager fragmentManager = getFragmentManager();
		fragmentManager.beginTransaction().add(mMainLayout.getId(),mFilterBottomFragment,"filterBottomFragment").commit();
	}

	// Both screen size branches currently use FilterEditSingleFragment.
	private void addFilterEditFragment(int widthPixels){

		if (widthPixels > 1000 ){
			mFilterEditFragment = new FilterEditSingleFragment();
			Bundle bundle = new Bundle();
			bundle.putParcelable("originalBitmap", mUriOriginal);
			mFilterEditFragment.setArguments(bundle);
		}
		else{
			mFilterEditFragment = new FilterEditSingleFragment();
			Bundle bundle = new Bundle();
			bundle.putParcelable("originalBitmap", mUriOriginal);
			mFilterEditFragment.setArguments(bundle);
		}
		getFragmentManager().beginTransaction().add(mMainLayout.getId(),mFilterEditFragment, "filterEditFragment").commit();		

	}

	/**
	 * The casts require the data source to return ArrayList instances; any other List type throws
	 * ClassCastException.
	 */
	private void loadCategories(FMDataSource dataSource) {      
		mAvailableCategories = (ArrayList<Category>) dataSource.getAllAvailableCategories();
		mAvailableFilters = (ArrayList<Filter>) dataSource.getAllAvailableFilters();
	}

	@Override
	protected void afterServiceConnection() {    	
	}

	@Override
	protected void afterServiceDisconnected() {

	}

	/**
	 * A send without an EXTRA_STREAM URI finishes the activity.
	 */
	private void handleSendImage(Intent intent) {
		Uri imageUri = intent.getParcelableExtra(Intent.EXTRA_STREAM);
		if (imageUri != null) {
			mUriOriginal = imageUri;
		}
		else{
			finish();	
		}
	}



	/**
	 * Does nothing when no seek bar is shown.
	 */
	private void removeSeekBar(){
		FragmentManager fm = getFragmentManager();
		Fragment frag = getFragmentManager().findFragmentByTag(FRAGMENT_OPACITY);  

		if(frag != null){
			fm.beginTransaction().remove(frag).commit();

		}
	}

	private void toggleSeekBar(){
		FragmentManager fm = getFragmentManager();
		Fragment frag = getFragmentManager().findFragmentByTag(FRAGMENT_OPACITY);  

		if(frag == null){
			FilterOpacityFragment opacity = FilterOpacityFragment.newInstance();
			getFragmentManager().beginTransaction().add(mMainLayout.getId(),opacity,FRAGMENT_OPACITY).commit();	
		}
		else{
			fm.beginTransaction().remove(frag).commit();
		}

	}



	/**
	 * Does nothing unless a filter is being previewed. The flag is cleared first, and the render
	 * is then saved asynchronously; its result comes back in onSuccess with mIsDone false, which
	 * pushes the new layer's URI.
	 */
	private void addFilterLayer(){

		if(mIsFilterSelected){
			mIsFilterSelected = false;

			//save temporary copy of the layer file to the disk, to save app ram.
			//keep filtered image as a background, to be able to undo.
			mFilterEditFragment.mFilterEdit.mSurfaceView.render.saveFiltered(this);

			//fix position, in case filter was selected from the categories.
			mFilterSelectorFragment.setFilterInLayers();
			mFilterSelectorFragment.unSetFilterSelected();
		}
	}

	/**
	 * requestClear drops the renderer's preview in both branches. When a filter is being
	 * previewed, only the selection is undone and the stack is left alone. Otherwise, with a stack
	 * of [orig, L1, L2], L2 is popped, L1 is loaded as the background, and mUriFiltered becomes
	 * L1; with only [orig], nothing else happens.
	 */
	private synchronized void undoFilter(){

		mFilterEditFragment.mFilterEdit.mSurfaceView.render.requestClear();

		if(mIsFilterSelected){
			mFilterSelectorFragment.unSetFilterSelected();
			mIsFilterSelected = false;
		}else{
			if(mUris.size() >1){
				mUris.pop();
				try{
					Uri undoUri  = mUris.peek();
					// If the previous image can't be read, the exception is logged and the
					// activity finishes.
					Bitmap undoBitmap = MediaStore.Images.Media.getBitmap(mContentResolver,undoUri);				
					mFilterEditFragment.mFilterEdit.mSurfaceView.render.setBackground(undoBitmap);
					mUriFiltered = undoUri;
				} catch (IOException e) {
					Crashlytics.logException(e);
					finish();
					//Activity quit
				}


			}
		}
	}

	private void done(){
		mIsDone = true;
		mFilterEditFragment.mFilterEdit.mSurfaceView.render.saveFiltered(this);
	}


	@Override
	protected void onResume() {
		super.onResume();
		mIsDone = false;
		// Categories and filters are read again from the database on every resume, so changes made
		// while another activity was in front appear.
		loadCategories(mDataSource);
		
		// A new filter selector is added each time the activity resumes, in place of the filter or
		// category list shown before.
		mFilterSelectorFragment = FilterSelectorFragment.newInstance(mAvailableFilters, null);
		FragmentTransaction ft = getFragmentManager().beginTransaction();
		// Whichever selector is present is removed in the same transaction that adds the new list,
		// so only one selector stays in the layout.
		for (String tag : new String[] { FRAGMENT_FILTERS, FRAGMENT_CATEGORY }) {
			Fragment frag = getFragmentManager().findFragmentByTag(tag);
			if (frag != null) ft.remove(frag);
		}
		ft.add(mMainLayout.getId(),mFilterSelectorFragment,FRAGMENT_FILTERS).commit();		
		mFilterBottomFragment.setCategoryNFilterToggle(2);
		mIsFilterSelected = false;
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		// The restored editor shows the top of the undo stack, which is kept with the state.
		mFilterEditFragment.getArguments().putParcelable("filteredBitmap", mUris.peek());
		// The stack is copied bottom to top into an ArrayList, matching the addAll in onCreate.
		outState.putParcelableArrayList("uris", new ArrayList<Uri>(mUris));
		super.onSaveInstanceState(outState);
	}


	@Override
	public void onFail(String error) {
	}

	//Save observer callback:
	@Override
	public void onSuccess(final Bitmap bitmap) {

		this.runOnUiThread(new Runnable() {
		
			@Override
			public void run() {  		
				String originalFileName = mUriOriginal.getLastPathSegment();

				 // Example: "img.png" becomes "img-filtered.png", and with 2 undo entries the
				 // layer name is "img-filtered.png.tmp.2". A name without ".png", such as "7",
				 // becomes "7-filtered.png".
				 String filteredFileName = originalFileName.replace(".png","") + "-filtered.png";
				 String filteredLayerName = originalFileName.replace(".png","") + "-filtered.png.tmp."+mUris.size();

				if (mIsDone) {
					// The final image is scaled to 700x700 whatever the source aspect ratio, using
					// bilinear filtering.
					Bitmap resizedbitmap = Bitmap.createScaledBitmap(bitmap, 700, 700, true);

					try {
						mUriFiltered =  HelperFiles.savePictureToFile(mContext, resizedbitmap, filteredFileName);
					} catch (FileNotFoundException e) {
						Crashlytics.log("ActivityFilterOnSuccess:FileNotFoundException");
						finish();
						return;
					}catch (IOException e) {
						Crashlytics.log("ActivityFilterOnSuccess:IOException");
						finish();
						return;
					}
					
					// Pushing the final URI makes it the top entry that onSaveInstanceState
					// stores.
					mUris.add(mUriFiltered);
					//Need notify android media scaner to be able to share with the Instagramm and others
					Helper.notifyMediaScanner(mUriFiltered, ActivityFilter.this);

					// ActivityDone parses both strings back into URIs.
					Intent intent = new Intent(ActivityFilter.this, ActivityDone.class);
					intent.putExtra("uriOriginal", mUriOriginal.toString());
					intent.putExtra("uriFiltered", mUriFiltered.toString());
					startActivity(intent);
				} else {
					//create Bitmmap Copy
					Bitmap bitmapCopy = Bitmap.createBitmap(bitmap);

					mFilterEditFragment.mFilterEdit.mSurfaceView.render.requestClear();
					mFilterEditFragment.mFilterEdit.mSurfaceView.render.setBackground(bitmap);
					// The layer's URI is pushed now, so an undo before the write finishes pops this
					// layer; a failed save drops it again.
					final Uri layerUri = Uri.fromFile(new File(new File(HelperFiles.getAppPath(mContext), "tmp"), filteredLayerName));
					mUriFiltered = layerUri;
					mUris.add(layerUri);
					// save the copy in the background
					new AsyncSaveBitmap(mContext, new AsyncSaveBitmap.IAsyncSaveBitmap() {
						@Override
						public void onBitmapSaved(Uri uri) {
							// A null URI means AsyncSaveBitmap hit an IOException. remove deletes
							// the first matching entry, so if an undo has already popped this
							// layer, nothing changes.
							if (uri == null) {
								mUris.remove(layerUri);
							}
						}
					},filteredLayerName,"tmp").execute(bitmapCopy);
				}
			}

		});

	}

	@Override
	public void onOpacitySelected(float value) {
		// The opacity only affects a filter that is being previewed.
		if (mIsFilterSelected){
			mFilterEditFragment.mFilterEdit.mSurfaceView.render.setAlpha(value);
		}
	}

	@Override
	public synchronized void onFilterSelected(Filter filter) {

		// packagePath stays null for local categories; for a remote category with alias "retro",
		// it is the package directory's "retro.zip".
		String packagePath = null;
		String categoryAlias = filter.getCategoryAlias();
		Category category = mDataSource.getCategoryByAlias(categoryAlias);
		List<LayerModal> layers = mDataSource.getLayersByFid(filter.getFid());
		// When no layers are found, the problem is only logged, and mIsFilterSelected keeps its
		// previous value.
		if (layers == null){
			Crashlytics.log("can't find layers for filter name:"+filter.getName()+" fid" 
		   + filter.getFid()+ " in category" + filter.getCategoryAlias() );
		}else{
			if (!category.isLocal()){
				File path = HelperFiles.getPackagePath(mContext);
				File package_file = new File(path, categoryAlias+".zip");
				packagePath = package_file.getPath();
			}        

			//Create a filter modal.
			FilterModal filterModal = new FilterModal();
			filterModal.name = filter.getName();
			filterModal.setLayers(layers);
			filterModal.category = categoryAlias;

			//Store reference to the filter modal.
			filter.setFilterModal(filterModal);        
			// The preview request goes out first and the default opacity is set right after it; a
			// failure in setAlpha is logged and does not cancel the selection.
			mFilterEditFragment.mFilterEdit.mSurfaceView.render.requestFilter(filter.getFilterModal(),packagePath);     
			//set default opacity
			try{
				mFilterEditFragment.mFilterEdit.mSurfaceView.render.setAlpha(0.5f);
			}catch (Exception e){
				Crashlytics.log(e.toString());
			}

			mIsFilterSelected = true;

		}		
	}

	@Override
	protected void afterGBServiceConnection() {

	}

	@Override
	protected void afterGBServiceDisconnected() {

	}

	@Override
	public void onFilterOpacityFragmentDone() {
		removeSeekBar();
	}

	@Override
	public void onFilterMarketSelected() {
		ConnectivityManager connMgr = (ConnectivityManager) 
				getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo networkInfo = connMgr.getActiveNetworkInfo();
		// The market opens only when an active network is connected; otherwise a toast is shown.
		if (networkInfo != null && networkInfo.isConnected()) {		  
			Intent intent = new Intent(this, ActivityFilterMarket.class);
			startActivity(intent);
		} 
		else {
			Toast.makeText(this, "Internet Not Available", Toast.LENGTH_LONG).show();

		}
	}


	@Override
	public void onCategorySelected(long categoryId) {

		Fragment frag = getFragmentManager().findFragmentByTag(FRAGMENT_CATEGORY);

		// categoryId is used as a position in mAvailableCategories, not as a database id.
		Category category = mAvailableCategories.get((int)categoryId);
		ArrayList<Filter> availableFilters = (ArrayList<Filter>) mDataSource.getAvailableFiltersInCategory(category.getFcid());

		mFilterSelectorFragment= FilterSelectorFragment.newInstance(availableFilters, category.getAlias());        
		getFragmentManager().beginTransaction().remove(frag).add(mMainLayout.getId(),mFilterSelectorFragment,FRAGMENT_FILTERS).commit();
		mFilterBottomFragment.setCategoryNFilterToggle(2);


	}

	@Override
	public void onFilterUndo() {
		// The selector's layer position is cleared before the stack or the preview changes.
		mFilterSelectorFragment.unSetPositionInLayers();
		undoFilter();
		removeSeekBar();
	}

	@Override
	public void onFilterAdd() {
		addFilterLayer();
	}

	@Override
	public void onToggleCategories() {

		// An open seek bar is closed before the selector is swapped.
		Fragment frag = getFragmentManager().findFragmentByTag(FRAGMENT_OPACITY);
		if (frag != null){
			mFilterSelectorFragment.unSetPositionInLayers();
			mFilterBottomFragment.setCategoryNFilterToggle(0);
			getFragmentManager().beginTransaction().remove(frag).commit();	

		}
		
		// Leaving the current list ends any pending selection, so opacity and add no longer act on
		// it.
		mIsFilterSelected = false;

		// A shown filter list is swapped for the category list, and a shown category list is
		// swapped for the full filter list; if neither is shown, nothing changes.
		frag = getFragmentManager().findFragmentByTag(FRAGMENT_FILTERS);
		if (frag != null){		
			getFragmentManager().beginTransaction().remove(frag).add(mMainLayout.getId(),CategorySelectorFragment.newInstance(mAvailableCategories),FRAGMENT_CATEGORY).commit();
		}else{
			frag = getFragmentManager().findFragmentByTag(FRAGMENT_CATEGORY);
			if(frag != null){
				mFilterSelectorFragment= FilterSelectorFragment.newInstance(mAvailableFilters, null);        
				getFragmentManager().beginTransaction().remove(frag).add(mMainLayout.getId(),mFilterSelectorFragment,FRAGMENT_FILTERS).commit();

				mFilterBottomFragment.setCategoryNFilterToggle(2);
			}

		}

	}

	@Override
	public void onToggleOpacity() {
		// The seek bar is toggled only while a filter is being previewed.
		if(mIsFilterSelected){
			toggleSeekBar();
		}
	}

	@Override
	public void onNext() {
		done();
	}



}
