/*
 * Tracks whether the single in-app product "donation" has been bought, through a bound Play Store
 * billing service. connect must come first: it binds the service, and when the connection arrives
 * the callback consumes the test purchase, reads the owned items to set the donated flag, and then
 * runs the setup listener. purchaseDonation launches the purchase flow with request code 10001,
 * and the host Activity must pass its result to onActivityResult, which verifies the signature,
 * reads productId and runs the purchase listener. The singleton's fields hold service, activity,
 * listeners and donated across all of these calls.
 */
package jp.bellero.tools;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.os.RemoteException;
import android.util.Base64;
import android.util.Log;

import com.android.vending.billing.IInAppBillingService;

import java.security.InvalidKeyException;
import java.security.KeyFactory;
import java.security.NoSuchAlgorithmException;
import java.security.PublicKey;
import java.security.Signature;
import java.security.SignatureException;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.X509EncodedKeySpec;
import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class BillingManager
{
    private static final String logTag = "a";

    // singleton instance.
    private static BillingManager instance;

    /**
     * donated starts false and is set only by the owned-items query or a verified purchase.
     * Nothing shown clears it.
     */
    private BillingManager() {
        donated = false;
    }

    // fields.
    private final String signatureAlgorithm = "SHA1withRSA";
    private final String keyAlgorithm = "RSA";

    private Runnable purchaseListener;
    private Runnable setupListener;

    private IInAppBillingService service;
    private ServiceConnection serviceConnection;
    private Activity activity;
    private boolean donated;

    /**
     * Returns null if no RSA key factory is available or the decoded bytes are not an X.509 key.
     */
    private PublicKey decodePublicKey(String base64String) {
        PublicKey publicKey = null;

        try {
            byte[] decodedKey = Base64.decode(base64String, Base64.DEFAULT);
            KeyFactory keyFactory = KeyFactory.getInstance(keyAlgorithm);
            publicKey = keyFactory.generatePublic(new X509EncodedKeySpec(decodedKey));
        } catch (NoSuchAlgorithmException e1) {
        } catch (InvalidKeySpecException e2) {
        }

        return publicKey;
    }

    public synchronized static BillingManager getInstance()
    {
        if (instance == null) {
            instance = new BillingManager();
        }
        return instance;
    }

    /**
     * Checks the Base64-decoded sign against the bytes of signedData, encoded with the platform
     * default charset. Any of the caught exceptions yields false instead of throwing.
     */
    private boolean verifySignature(PublicKey publicKey, String signedData, String sign)
    {
        boolean result = false;
        try {
            Signature signature = Signature.getInstance(signatureAlgorithm);
            signature.initVerify(publicKey);
            signature.update(signedData.getBytes());
            if (signature.verify(Base64.decode(sign, Base64.DEFAULT)) == false) {
                return false;
            }
            result = true;
        } catch (InvalidKeyException e1) {
        } catch (NoSuchAlgorithmException e2) {
        } catch (SignatureException e3) {
        }
        return result;
    }

    private void createServiceConnection()
    {
        serviceConnection = new ServiceConnection()
        {
            @Override
            public void onServiceConnected(ComponentName componentName, IBinder iBinder)
            {
                // The binder is wrapped into the billing interface. Every later call goes through
                // this field, so purchaseDonation does nothing until it is set.
                service = IInAppBillingService.Stub.asInterface(iBinder);

                // Consumes the test product each time the service connects, so the test product
                // can be bought again.
                resetTestPurchases();

                try {
                    Bundle ownedItems = service.getPurchases(3, activity.getPackageName(), "inapp", null);
                    // Only response code 0 counts as success, and any other code leaves donated
                    // unchanged.
                    int response = ownedItems.getInt("RESPONSE_CODE");
                    if (response == 0)
                    {
                        ArrayList<String> ownedSkus = ownedItems.getStringArrayList("INAPP_PURCHASE_ITEM_LIST");
                        int max = ownedSkus.size();
                        for(int i = 0; i < max; i++)
                        {
                            // One owned donation is enough, so the loop stops at the first match.
                            if (ownedSkus.get(i).equals("donation")) {
                                donated = true;
                                break;
                            }
                        }
                    }
                } catch (RemoteException e) {
                    e.printStackTrace();
                }

                // The setup listener runs even when the query failed or threw, so it should read
                // hasDonated rather than assume success.
                if (setupListener != null)
                    setupListener.run();
            }

            @Override
            public void onServiceDisconnected(ComponentName componentName)
            {
                // Only service is cleared here. The binding itself stays registered, and the
                // system may call onServiceConnected again.
                service = null;
            }
        };
    }

    private void resetTestPurchases() {
        try {
            // The token is built from the package name and the test product id.
            String token = "inapp:" + activity.getPackageName() + ":android.test.purchased";
            int result = service.consumePurchase(3, activity.getPackageName(), token);
            Log.d(logTag, "resetTestPurchased: " + result);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    /**
     * Must receive the host Activity's result. Only request code 10001, the one purchaseDonation
     * passes, is handled, and other codes are ignored.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        if (requestCode == 10001) {
            int responseCode = data.getIntExtra("RESPONSE_CODE", -1);

            if (resultCode == Activity.RESULT_OK && responseCode == 0) {
                String purchaseData = data.getStringExtra("INAPP_PURCHASE_DATA");
                String dataSignature = data.getStringExtra("INAPP_DATA_SIGNATURE");
                if (purchaseData != null && dataSignature != null
                        && verifySignature(decodePublicKey("YOUR_BASE64_ENCODED_PUBLIC_KEY"), purchaseData, dataSignature))
                {
                    // Stays empty if the JSON cannot be parsed, so the equals check below fails
                    // instead of marking a donation.
                    String purchaseSKU = "";
                    try {
                        JSONObject json = new JSONObject(purchaseData);
                        purchaseSKU = json.optString("productId");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                    // Any other product, or a failed parse, neither changes donated nor runs the
                    // listener.
                    if (purchaseSKU.equals("donation")) {
                        donated = true;
                        if (purchaseListener != null)
                            purchaseListener.run();
                    }
                }
            }
        }
    }

    /**
     * Creates a fresh connection on each call and stores activity. Later billing calls use that
     * activity for the package name and for unbinding. Exceptions from binding are handed to
     * AppLog.
     */
    public void connect(Activity activity, Runnable setupListener) {
        try {
            createServiceConnection();

            this.activity = activity;
            this.setupListener = setupListener;
            Intent intent = new Intent("com.android.vending.billing.InAppBillingService.BIND");
            intent.setPackage("com.android.vending");

            this.activity.bindService(intent, serviceConnection, Context.BIND_AUTO_CREATE);
        }
        catch (Exception ex) {
            AppLog.logTagged(logTag, "ex: " + ex.getMessage());
        }
    }

    public void disconnect()
    {
        // Clearing the connection makes a second disconnect a no-op.
        if (serviceConnection != null) {
            activity.unbindService(serviceConnection);
            serviceConnection = null;
        }
    }

    public void purchaseDonation(Activity activity, Runnable purchaseCallback)
    {
        try {
            if (service != null)
            {
                // The callback is stored only when a service exists, and it runs later from
                // onActivityResult.
                purchaseListener = purchaseCallback;

                Bundle buyIntentBundle = service.getBuyIntent(3, activity.getPackageName(), "donation", "inapp", "");
                int response = buyIntentBundle.getInt("RESPONSE_CODE");
                if (response == 0)
                {
                    PendingIntent pendingIntent = buyIntentBundle.getParcelable("BUY_INTENT");
                    // The three zeros give no fill-in flag mask, no flag values and no extra
                    // flags.
                    activity.startIntentSenderForResult(pendingIntent.getIntentSender(), 10001, new Intent(), Integer.valueOf(0), Integer.valueOf(0), Integer.valueOf(0));
                }
            }
        }
        catch (RemoteException e1) {
            e1.printStackTrace();
        }
        catch (IntentSender.SendIntentException e2) {
            e2.printStackTrace();
        }
    }

    /**
     * Reflects only what this process has learned since startup. It stays false until the
     * connection's query or a verified purchase finds a donation.
     */
    public boolean hasDonated() { return donated; }
}
