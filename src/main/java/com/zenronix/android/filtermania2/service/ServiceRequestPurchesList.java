/*
 * Asks the Google Play billing service for the user's owned in-app items and reports, through its
 * own callback, the bought categories that are not yet available. It waits briefly for the
 * service, then maps each SKU to a category through the data source and hands the result to
 * onPackageOwnList().
 */
package com.zenronix.android.filtermania2.service;

import android.content.Context;
import android.os.Bundle;
import android.os.RemoteException;

import com.android.vending.billing.IInAppBillingService;
import com.crashlytics.android.Crashlytics;
import com.zenronix.android.filtermania2.Category;
import com.zenronix.android.filtermania2.database.FMDataSource;

import java.util.ArrayList;
import java.util.List;

public class ServiceRequestPurchesList extends ServiceRequestObject {

    private FMDataSource mDataSource;
    private IInAppBillingService mGBService;
    /**
     * This is a separate callback type; the base class is given null for its own callback.
     */
    private ServiceCallbackOwnList cb;

    public ServiceRequestPurchesList(ServiceCallbackOwnList cb, Context context, FMDataSource dataSource, IInAppBillingService gbService) {

        super(null, context);
        mGBService = gbService;
        mDataSource = dataSource;
        this.cb = cb;
    }

    @Override
    public void doRequest() {


        List<Category> tOwnCategoriesList = new ArrayList<>();


        Bundle ownedItems = null;
        int count = 0;

        // Wait for the billing service to be bound
        while(count <3 && mGBService == null)
        {
            try {
                Thread.sleep(3000);
            } catch (InterruptedException e) {

            }
            count++;
        }
        boolean allCategories = false;
        if(mGBService != null)
        {

            try {
                // API version 3, item type "inapp" and a null continuation token ask for the first
                // page of owned in-app items.
                ownedItems = mGBService.getPurchases(3, getContext().getPackageName(), "inapp", null);

                Integer response = ownedItems.getInt("RESPONSE_CODE");
                //response is OK
                if(response == 0)
                {
                    ArrayList<String> ownedSkus =
                            ownedItems.getStringArrayList("INAPP_PURCHASE_ITEM_LIST");
                    ArrayList<String>  purchaseDataList =
                            ownedItems.getStringArrayList("INAPP_PURCHASE_DATA_LIST");
                    ownedItems.getStringArrayList("INAPP_DATA_SIGNATURE");
                    ownedItems.getString("INAPP_CONTINUATION_TOKEN");

                    for (int i = 0; i < purchaseDataList.size(); ++i) {
                        String sku = ownedSkus.get(i);
                        // Strips the prefix to get the alias looked up below, e.g.
                        // "filter_category_portrait" becomes "portrait".
                        String skuAlias = sku.replace("filter_category_", "");

                        if(skuAlias.contentEquals("all"))    {
                            allCategories = true;

                        }else {


                            Category tCat = mDataSource.getCategoryByAlias(skuAlias);


                            if(tCat == null)
                            {
                                // An owned SKU with no matching category is logged and skipped.
                                Crashlytics.log("getCategoryByAlias(" + skuAlias + ")" + "returned null");
                            }
                            else
                            if (tCat.isAvailable() == false)
                            {
                                tOwnCategoriesList.add(tCat);
                            }
                        }
                    }


                    if(allCategories)
                    {
                        // Owning "all" replaces the per-item list with every category the data
                        // source lists as unavailable.
                        cb.onPackageOwnList(mDataSource.getUnAvailableCategories());
                    }
                    else {
                        cb.onPackageOwnList(tOwnCategoriesList);
                    }
                }

            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }



    }

}
