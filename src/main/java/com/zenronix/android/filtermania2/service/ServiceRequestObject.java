/*
 * Base for service requests: it holds a callback and an Android Context that subclasses read
 * through the getters, and leaves the actual work to doRequest().
 */
package com.zenronix.android.filtermania2.service;

import android.content.Context;

public abstract class ServiceRequestObject {
    private ServiceCallback cb;
    private Context context;

    public ServiceRequestObject(ServiceCallback cb, Context context)
    {
        this.cb = cb;
        this.context = context;
    }

    public ServiceCallback getCb() {
        return cb;
    }

    public void setCb(ServiceCallback cb) {
        this.cb = cb;
    }

    public Context getContext() {
        return context;
    }

    public void setContext(Context context) {
        this.context = context;
    }

    /**
     * Subclasses perform their whole request here, using the stored callback and context.
     */
    public abstract void doRequest();
}
