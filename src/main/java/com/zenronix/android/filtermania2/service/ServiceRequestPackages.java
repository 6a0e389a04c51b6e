/*
 * Downloads and installs package zips for the categories passed in that still need one.
 * doRequest() points the inherited network request at each such category in turn. The stream
 * handler then saves the zip, checks its size, extracts it and records the category as available.
 * The IProgress callbacks drive a single progress notification built in that handler.
 */
package com.zenronix.android.filtermania2.service;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.TaskStackBuilder;
import android.util.Log;

import com.zenronix.android.filtermania2.Category;
import com.zenronix.android.filtermania2.Helper;
import com.zenronix.android.filtermania2.HelperFiles;
import com.zenronix.android.filtermania2.HelperUrl;
import com.zenronix.android.filtermania2.R;
import com.zenronix.android.filtermania2.camera.ActivityCamera;
import com.zenronix.android.filtermania2.database.FMDataSource;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.List;

import org.xmlpull.v1.XmlPullParserException;

public class ServiceRequestPackages extends ServiceRequestNetworkObject implements IProgress {
    private List<Category> mCategories;
    private FMDataSource mDatasource;

    private NotificationCompat.Builder mNotificationBuilder;
    private NotificationManager mNotificationManager;

    public ServiceRequestPackages(Context context, ServiceCallback cb, String requestMethod, FMDataSource datasource, List<Category> ownCategories) {
        super(cb, context, null, requestMethod);

        mNotificationManager = (NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);

        mDatasource = datasource;
        mCategories = ownCategories;
    }

    @Override
    public void doRequest() {
        for(Category category : mCategories) {
            // Skip packages that are already available and fully downloaded
            if (category.isAvailable() == false || category.getLength() == 0 || HelperFiles.getPackageZipFilePath(getContext(), category).length() != category.getLength()) {

                // The URL and category are set just before each inherited call, so getCategory()
                // in the stream handler and the notification callbacks refers to the category
                // being fetched now.
                setUrl(HelperUrl.getPackageUrl(category));
                setCategory(category);
                
                super.doRequest();
            }
        }
    }

    /**
     * Receives the response body and its expected byte count for the current category. A fresh
     * builder is made on each call, so progress shown for an earlier package does not carry over.
     */
    @Override
    public void doRequest(InputStream in, Long length) {

        String title = getContext().getString(R.string.notification_retriving_packages);

        mNotificationBuilder = new NotificationCompat.Builder(getContext())
                .setSmallIcon(R.drawable.ic_stat_notify)
                .setContentTitle(title)
                .setContentText("");

        Intent resultIntent = new Intent(getContext(), ActivityCamera.class);

        resultIntent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);

        TaskStackBuilder stackBuilder = TaskStackBuilder.create(getContext());

        stackBuilder.addParentStack(ActivityCamera.class);

        stackBuilder.addNextIntent(resultIntent);

        // Request code 0 with FLAG_UPDATE_CURRENT reuses one PendingIntent across downloads and
        // updates it instead of adding new ones.
        PendingIntent resultPendingIntent = stackBuilder.getPendingIntent(0, PendingIntent.FLAG_UPDATE_CURRENT);

        mNotificationBuilder.setContentIntent(resultPendingIntent);

        try {
            File filePath = HelperFiles.getPackageZipFilePath(getContext(), getCategory());
            Log.v("B", String.valueOf(filePath.length()));

            // File.length() is 0 for a missing file, so a new or partial zip is downloaded. A
            // complete one, e.g. 5000 bytes on disk with length 5000, is reused without reading
            // the stream.
            if(filePath.length() != length) {
                HelperFiles.saveFileWithProgress(getContext(), in, length, filePath, this);
            }

            // A size that still differs after saving marks an incomplete download. Deleting it
            // makes the next run fetch the whole file instead of extracting a broken zip.
            if(length != filePath.length()) {
                filePath.delete();
            }
            else {
                InputStream oIn = new FileInputStream(filePath);

                try {
                    Helper.extractPackageZip(oIn, getContext());
                } finally {
                    oIn.close();
                }

                mDatasource.update_available(getCategory().getFcid(), false, length, true);
                if(mCategories != null && !mCategories.isEmpty()) {
                    for(Category cat : mCategories) {
                        // Keeps the caller's category objects in step with the database after the
                        // install.
                        if(cat.getFcid()== getCategory().getFcid() ) {
                            cat.setAvailable(true);
                            break;
                        }
                    }
                }
            }
        } catch (IOException e) {
            // Errors are only printed, so the category stays unmarked and no exception leaves this
            // method.
            e.printStackTrace();
        } catch (XmlPullParserException e) {
            e.printStackTrace();
        }

    }

    public void setNotificationBuilder(NotificationCompat.Builder builder)
    {
        mNotificationBuilder = builder;
    }

    public NotificationManager  getNotificationManager()
    {
        return mNotificationManager;
    }

    @Override
    public void onProgress(int percent) {
        // instanceof is false for null, so progress is ignored until a builder exists.
        if (mNotificationBuilder instanceof NotificationCompat.Builder) {
            mNotificationBuilder.setProgress(100, percent, false);
            // Id 5 is shared with onComplete(), so each update replaces the same notification
            // instead of stacking new ones.
            mNotificationManager.notify(5, mNotificationBuilder.build());
        }
    }

    @Override
    public void onComplete() {
        String titleDone = getContext().getString(R.string.notification_package_retrivied);
        // Replaces the progress text with the finished message and titles the notification with
        // the category alias.
        mNotificationBuilder.setContentText(titleDone);
        mNotificationBuilder.setContentTitle(getCategory().getAlias());
        mNotificationManager.notify(5, mNotificationBuilder.build());
    }

    @Override
    public void onStart() {
        String title = getContext().getString(R.string.notification_retriving_packages);

        // This uses the same null guard as onProgress(). Only the text and title change here, and
        // nothing is posted until the next notify.
        if (mNotificationBuilder instanceof NotificationCompat.Builder) {
            mNotificationBuilder.setContentText(title);
            mNotificationBuilder.setContentTitle(getCategory().getAlias());
        }
    }

}
