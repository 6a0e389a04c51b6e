package android.support.v4.app;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

/**
 * Stand-in for the support library's TaskStackBuilder, which no reachable registry serves as a
 * plain jar: each call is handed on to the platform's android.app.TaskStackBuilder.
 */
public class TaskStackBuilder {
	private android.app.TaskStackBuilder mBuilder;

	private TaskStackBuilder(Context context) {
		// Platform class needs API 16, unlike the support library's.
		mBuilder = android.app.TaskStackBuilder.create(context);
	}

	public static TaskStackBuilder create(Context context) {
		return new TaskStackBuilder(context);
	}

	public TaskStackBuilder addParentStack(Class<?> sourceActivityClass) {
		mBuilder.addParentStack(sourceActivityClass);
		return this;
	}

	public TaskStackBuilder addNextIntent(Intent nextIntent) {
		mBuilder.addNextIntent(nextIntent);
		return this;
	}

	public PendingIntent getPendingIntent(int requestCode, int flags) {
		return mBuilder.getPendingIntent(requestCode, flags);
	}
}
