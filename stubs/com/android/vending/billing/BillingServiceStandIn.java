// Stand-in for Google Play's billing service (bound with "com.android.vending.billing.InAppBillingService.BIND"):
// there is no store here, so it answers every purchase query unpaid, with no owned items.
package com.android.vending.billing;

import android.app.Service;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;

import java.util.ArrayList;

public class BillingServiceStandIn extends Service {
    @Override
    public IBinder onBind(Intent intent) {
        return new IInAppBillingService.Stub() {
            @Override
            public Bundle getPurchases(int apiVersion, String packageName, String type, String continuationToken) {
                Bundle purchases = new Bundle();
                purchases.putInt("RESPONSE_CODE", 0);
                purchases.putStringArrayList("INAPP_PURCHASE_ITEM_LIST", new ArrayList<String>());
                purchases.putStringArrayList("INAPP_PURCHASE_DATA_LIST", new ArrayList<String>());
                purchases.putStringArrayList("INAPP_DATA_SIGNATURE_LIST", new ArrayList<String>());
                return purchases;
            }
        };
    }
}
