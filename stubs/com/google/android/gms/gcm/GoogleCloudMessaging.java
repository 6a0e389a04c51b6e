package com.google.android.gms.gcm;

/**
 * Stand-in for the Google Cloud Messaging client of Play services, which no reachable registry
 * serves. The app only declares a field of this type, so the class is empty.
 */
public class GoogleCloudMessaging {
}
