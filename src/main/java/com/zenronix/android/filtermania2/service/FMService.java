/*
 * Background service that fills the local database at start-up and serves later download requests
 * from the app. Each start runs an FMLoader, which calls this class's ILoader methods in a fixed
 * order. Each of those wraps its work in a request object and queues it on one network thread, so
 * the steps run one after another in that order. Calls from bound clients go to a second
 * background thread, so they do not wait behind start-up work. The in-app billing binding queues a
 * purchases request once connected; onPackageOwnList stores the own-category list and queues those
 * packages, and loaderDone's final request waits for that list before stopping the service.
 */
package com.zenronix.android.filtermania2.service;

import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Binder;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.PowerManager;
import android.os.Process;
import android.widget.Toast;

import com.android.vending.billing.IInAppBillingService;
import com.zenronix.android.filtermania2.Category;
import com.zenronix.android.filtermania2.Helper;
import com.zenronix.android.filtermania2.HelperUrl;
import com.zenronix.android.filtermania2.R;
import com.zenronix.android.filtermania2.database.FMDataSource;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

public class FMService extends Service implements ILoader,
		ServiceCallbackOwnList {
	/**
	 * TAG
	 */
	private static final String TAG = "FMService";
	/**
	 * Context of this service
	 */
	private Context mContext;
	/**
	 * Random function
	 */
	private Random mRand;
	/**
	 * Binder to link Bound services
	 */
	private final IBinder mBinder = new MyBinder();
	/**
	 * Loader object which will be run on start up to check and load all
	 * required data for application
	 */
	private FMLoader fmLoader;
	/*
	 * Handlers
	 */
	private Looper mServiceLooper;
	/**
	 * Network queue: start-up requests, posted only while a connection is up.
	 */
	private NetworkServiceHandler mNetworkServiceHandler;
	private Looper mServiceLooperOther;
	/**
	 * User queue: requests from bound clients, run on a separate thread from the start-up work.
	 */
	private ServiceOtherHandler mServiceHandlerOther;
	private PowerManager.WakeLock mWakeLock;
	/*
	 * Data lists
	 */
	private List<Category> mOwnCategoriesList;
	/**
	 * Data access object
	 */
	private FMDataSource mDataSource;
	/**
	 * In-app billing service
	 */
	protected IInAppBillingService mGBSerivce;

	@Override
	public void onCreate() {
		Intent bIntent = new Intent(
				"com.android.vending.billing.InAppBillingService.BIND");
		bIntent.setPackage("com.android.vending");
		// Binding starts here, but onServiceConnected arrives later on the main thread, after
		// onCreate has built the network handler that requestPurchesList posts to.
		bindService(bIntent, mGBServiceConn, Context.BIND_AUTO_CREATE);
		// Two background-priority threads give the two queues separate loopers, so a long start-up
		// download does not hold back a user request.
		HandlerThread thread = new HandlerThread("ServiceStartArguments",
				Process.THREAD_PRIORITY_BACKGROUND);
		thread.start();

		HandlerThread threadOther = new HandlerThread("ServiceStartOther",
				Process.THREAD_PRIORITY_BACKGROUND);
		threadOther.start();

		mContext = getBaseContext();
		mServiceLooper = thread.getLooper();
		mNetworkServiceHandler = new NetworkServiceHandler(mServiceLooper);
		mServiceLooperOther = threadOther.getLooper();
		mServiceHandlerOther = new ServiceOtherHandler(mServiceLooperOther);
		mRand = new Random();
		mDataSource = new FMDataSource(getBaseContext());
		PowerManager powerManager = (PowerManager) getSystemService(Context.POWER_SERVICE);
		// A partial wake lock keeps the CPU running while queued downloads proceed with the screen
		// off.
		mWakeLock = powerManager.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK,
				TAG);
		mWakeLock.setReferenceCounted(false);
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// Acquired on every start and bind; not reference counted, so the one release in onDestroy
		// frees it.
		mWakeLock.acquire();
		fmLoader = new FMLoader(mContext, this);
		fmLoader.start();
		// If the process is killed, the system does not restart the service on its own; the next
		// explicit start runs the whole load again.
		return Service.START_NOT_STICKY;
	}

	@Override
	public IBinder onBind(Intent intent) {
		// A client bind alone also keeps the CPU awake until the service is destroyed.
		mWakeLock.acquire();
		return mBinder;
	}

	/**
	 * Service handle messages on a separate thread
	 * 
	 * 
	 */
	private final class ServiceOtherHandler extends Handler {

		public ServiceOtherHandler(Looper looper) {
			super(looper);
		}

		@Override
		public void handleMessage(Message msg) {
			if (msg instanceof Message) {
				// Only addToUserQueue posts to this handler, and it always sets obj to a request
				// object.
				ServiceRequestObject sro = (ServiceRequestObject) msg.obj;
				sro.doRequest();
			}
		}
	}

	/**
	 * Return instance of this service as binder
	 * 
	 * 
	 */
	public class MyBinder extends Binder {
		public FMService getService() {
			return FMService.this;
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Quitting the loopers ends both threads and drops any requests still waiting in them.
		mServiceLooper.quit();
		mServiceLooperOther.quit();
		mWakeLock.release();
		if (mGBServiceConn != null) {
			unbindService(mGBServiceConn);
		}
	}

	/*
	 * Public API section. These methods are calling from users.
	 */

	public void getFilterPreview(Category category, ServiceCallback callBack) {
		// Runs on the user queue without a connectivity check; passing a callback makes
		// ServiceRequestFiltersPreviews save to the user zip path.
		ServiceRequestFiltersPreviews serviceRequest = new ServiceRequestFiltersPreviews(
				mContext, callBack, mDataSource, category);
		addToUserQueue(serviceRequest);
	}

	/**
	 * Add sent ServiceRequestObject (command) to initial processing queue if a
	 * network connection is available, otherwise notify the user and stop
	 */
	public void addToInitQueue(ServiceRequestObject serviceRequest) {
		ConnectivityManager connMgr = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo networkInfo = connMgr.getActiveNetworkInfo();
		// Offline, the request is dropped, the user is told and the service stops itself; later
		// steps queued while offline take the same branch and show their own toast.
		if (networkInfo != null && networkInfo.isConnected()) {
			Message msg = mNetworkServiceHandler.obtainMessage();
			// arg1 gets a random number; neither handler in this service reads it.
			msg.arg1 = mRand.nextInt();
			msg.obj = serviceRequest;
			mNetworkServiceHandler.sendMessage(msg);
		} else {
			String toastMsg = mContext.getString(R.string.toast_no_internet);
			Toast.makeText(this, toastMsg, Toast.LENGTH_LONG).show();
			stopSelf();
		}
	}

	/**
	 * Add sent ServiceRequestObject (command) to user processing queue
	 */
	public void addToUserQueue(ServiceRequestObject serviceRequest) {
		Message msg = mServiceHandlerOther.obtainMessage();
		msg.arg1 = mRand.nextInt();
		msg.obj = serviceRequest;
		mServiceHandlerOther.sendMessage(msg);
	}

	/*
	 * This section is implementation of ILoader interface. These methods are
	 * called by {@link FMLoader}
	 */

	@Override
	public void initDataBase() {
		ServiceRequestInitalDatabase sro = new ServiceRequestInitalDatabase(
				null, mContext, mDataSource);
		addToInitQueue(sro);
	}

	@Override
	public void requestCategoriesList() {
		ServiceRequestCategoriesList serviceRequest = new ServiceRequestCategoriesList(
				mContext, HelperUrl.getCategoryListUrl(), "GET", mDataSource);
		addToInitQueue(serviceRequest);
	}

	@Override
	public void requestFiltersList() {
		ServiceRequestFiltersList serviceRequest = new ServiceRequestFiltersList(
				mContext, HelperUrl.getFilterListUrl(), "GET", mDataSource);
		addToInitQueue(serviceRequest);
	}

	@Override
	public void requestCategoriesPreviews() {
		String urlToFile = HelperUrl.getCategoryZipImageUrl();
		ServiceRequesCategoriesPreviews srObject = new ServiceRequesCategoriesPreviews(
				mContext, urlToFile, "GET", null, mDataSource);
		addToInitQueue(srObject);
	}

	@Override
	public void requestPurchesList() {
		ServiceRequestPurchesList serviceRequestPurchesList = new ServiceRequestPurchesList(
				this, mContext, mDataSource, mGBSerivce);
		addToInitQueue(serviceRequestPurchesList);
	}

	@Override
	public void requestPackages() {
		// Without an own-category list there is nothing to download yet, so nothing is queued.
		if (mOwnCategoriesList != null) {
			ServiceRequestPackages serviceRequest = new ServiceRequestPackages(
					mContext, null, "GET", mDataSource, mOwnCategoriesList);
			addToInitQueue(serviceRequest);
		}
	}

	/**
	 * Download all packages that are not available on device
	 */
	public void downloadAllCategories() {
		// User queue, so this runs without the connectivity check in addToInitQueue.
		List<Category> categories = mDataSource.getUnAvailableCategories();
		ServiceRequestPackages serviceRequest = new ServiceRequestPackages(
				mContext, null, "GET", mDataSource, categories);
		addToUserQueue(serviceRequest);
	}

	/**
	 * Download the package of the given category
	 */
	public void downloadCategory(Category category) {
		// A one-item list lets the same package request handle a single category.
		List<Category> categories = new ArrayList<Category>();
		categories.add(category);
		ServiceRequestPackages serviceRequest = new ServiceRequestPackages(
				mContext, null, "GET", mDataSource, categories);
		addToUserQueue(serviceRequest);
	}

	@Override
	public void requestFiltersPreviews() {
		ConnectivityManager connectivityManager = (ConnectivityManager) mContext
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
		if (networkInfo != null && networkInfo.isConnected()) {
			// Previews are fetched over Wi-Fi, or over another connection only when
			// Helper.isDataConnection allows it; otherwise this step is skipped without notice.
			if ((networkInfo.getType() == ConnectivityManager.TYPE_WIFI)
					|| (Helper.isDataConnection(mContext))) {
				ServiceRequestFiltersPreviews serviceRequest = new ServiceRequestFiltersPreviews(
						mContext, null, mDataSource);
				addToInitQueue(serviceRequest);
			}
		}
	}

	@Override
	public void loaderDone() {
		ServiceRequestObject sro = new ServiceRequestObject(null, mContext) {

			@Override
			public void doRequest() {
				// Queued last on the network queue, so it runs after every earlier start-up
				// request. It then polls every 2 s for the own-category list: at most 10 counted
				// tries, about 20 s, before stopSelf. An interrupted sleep is not counted as a
				// try.
				int retries = 0;
				while ((mOwnCategoriesList == null) && (retries < 10)) {
					try {
						Thread.sleep(2000);
						retries++;
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}
				// The service stops whether or not the list arrived.
				stopSelf();
			}
		};
		addToInitQueue(sro);
	}

	@Override
	public void onPackageOwnList(List<Category> categories) {
		mOwnCategoriesList = categories;
		// The list is stored first because requestPackages queues nothing while it is null.
		requestPackages();
	}

	private ServiceConnection mGBServiceConn = new ServiceConnection() {
		@Override
		public void onServiceDisconnected(ComponentName name) {
			mGBSerivce = null;
		}

		@Override
		public void onServiceConnected(ComponentName name, IBinder service) {
			// Stub.asInterface turns the raw binder into the billing interface, and the purchases
			// request is queued right away.
			mGBSerivce = IInAppBillingService.Stub.asInterface(service);
			requestPurchesList();
		}
	};
}
