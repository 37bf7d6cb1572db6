// Stand-in for Google Play's and Cafe Bazaar's billing service: sells stubs/catalogue.properties,
// owns nothing, answers every purchase unpaid. Tests may subclass it to make it paid.
package host;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Bundle;

import com.android.vending.billing.IInAppBillingService;

import org.robolectric.Shadows;

import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Properties;

public class BillingService extends IInAppBillingService.Stub {
    protected final Properties catalogue = new Properties();

    public BillingService() {
        try (FileReader in = new FileReader("stubs/catalogue.properties")) {
            catalogue.load(in);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Binds it for Google Play's and Bazaar's intents. */
    public static void bind(Application app, BillingService service) {
        String[] stores = {"com.android.vending.billing.InAppBillingService.BIND", "com.android.vending",
                "ir.cafebazaar.pardakht.InAppBillingService.BIND", "com.farsitel.bazaar"};
        for (int i = 0; i < 4; i += 2) {
            Shadows.shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(
                    new Intent(stores[i]).setPackage(stores[i + 1]),
                    new ComponentName(stores[i + 1], "BillingService"), service);
        }
    }

    /**
     * Reports support only for API 3 or higher with type inapp; any other type gets 3.
     */
    @Override
    public int isBillingSupported(int api, String pkg, String type) {
        return api >= 3 && "inapp".equals(type) ? 0 : 3;
    }

    /**
     * Details carry only productId, type and price, fewer fields than the store returns; SKUs
     * missing from the catalogue are dropped.
     */
    @Override
    public Bundle getSkuDetails(int api, String pkg, String type, Bundle skus) {
        ArrayList<String> details = new ArrayList<>();
        for (String sku : skus.getStringArrayList("ITEM_ID_LIST")) {
            if (catalogue.containsKey(sku)) {
                details.add("{\"productId\":\"" + sku + "\",\"type\":\"inapp\",\"price\":\""
                        + catalogue.getProperty(sku) + "\"}");
            }
        }
        Bundle b = response(0);
        b.putStringArrayList("DETAILS_LIST", details);
        return b;
    }

    /**
     * Returns code 1 and no BUY_INTENT, so no purchase screen can open.
     */
    @Override
    public Bundle getBuyIntent(int api, String pkg, String sku, String type, String payload) {
        System.out.println("billing: buy " + sku + " unpaid");
        return response(1);
    }

    @Override
    public Bundle getPurchases(int api, String pkg, String type, String token) {
        Bundle b = response(0);
        b.putStringArrayList("INAPP_PURCHASE_ITEM_LIST", new ArrayList<>());
        b.putStringArrayList("INAPP_PURCHASE_DATA_LIST", new ArrayList<>());
        b.putStringArrayList("INAPP_DATA_SIGNATURE_LIST", new ArrayList<>());
        return b;
    }

    @Override
    public int consumePurchase(int api, String pkg, String token) {
        return 8;
    }

    protected static Bundle response(int code) {
        Bundle b = new Bundle();
        b.putInt("RESPONSE_CODE", code);
        return b;
    }
}
