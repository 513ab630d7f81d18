/*
 * Tests read calls to see which billing requests the app made, in order.
 */
package standin;

import android.os.Bundle;

import com.android.vending.billing.IInAppBillingService;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the Play Store's billing service, for the host to hand to bindService: nothing can
 * be bought here. It owns nothing and answers every purchase with "billing unavailable" (3); only a
 * test's own call to setOwned makes it report an item owned. Every call is kept in calls.
 */
public class UnpaidBillingService extends IInAppBillingService.Stub {
    public final List<String> calls = new ArrayList<>();
    private final ArrayList<String> owned = new ArrayList<>();

    public void setOwned(String sku) {
        owned.add(sku);
    }

    @Override
    public Bundle getPurchases(int apiVersion, String packageName, String type, String continuationToken) {
        calls.add("getPurchases " + type);
        Bundle answer = new Bundle();
        answer.putInt("RESPONSE_CODE", 0);
        // Only the SKU list is filled, where the real service also returns purchase data and
        // signature lists.
        answer.putStringArrayList("INAPP_PURCHASE_ITEM_LIST", new ArrayList<>(owned));
        return answer;
    }

    @Override
    public int consumePurchase(int apiVersion, String packageName, String purchaseToken) {
        calls.add("consumePurchase " + purchaseToken);
        return 8;
    }

    @Override
    public Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type, String developerPayload) {
        calls.add("getBuyIntent " + sku);
        Bundle answer = new Bundle();
        answer.putInt("RESPONSE_CODE", 3);
        return answer;
    }
}
