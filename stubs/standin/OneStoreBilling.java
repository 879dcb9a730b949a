// Stand-in for OneStore's billing SDK (the ONE store in-app purchase client), which Maven Central
// doesn't serve: product queries and purchases answered on the main thread. A purchase stays unpaid
// (the buyer cancels) unless a test's own setPaid call pays that product; products exist only when a
// test adds them. Consumed purchase tokens are kept where a test can read them.
package standin;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

public class OneStoreBilling {
    public static final int RESULT_OK = 0;
    public static final int RESULT_USER_CANCELED = 1;
    public static final int RESULT_ERROR = 6;

    public interface PurchaseListener {
        void onResult(int code, String message, Purchase purchase);
    }

    public interface ProductListener {
        void onResult(int code, String message, List<Product> products);
    }

    public static final class Product {
        public final String productId;
        public final String price;

        Product(String productId, String price) {
            this.productId = productId;
            this.price = price;
        }
    }

    public static final class Purchase {
        public final String productId;
        public final String developerPayload;
        public final String purchaseToken;

        Purchase(String productId, String developerPayload) {
            this.productId = productId;
            this.developerPayload = developerPayload;
            this.purchaseToken = UUID.randomUUID().toString();
        }
    }

    private static final Map<String, String> products = new LinkedHashMap<>();
    private static final Set<String> paid = new HashSet<>();
    private static final List<String> consumed = new ArrayList<>();

    private final Handler main = new Handler(Looper.getMainLooper());

    // ---- what tests set and read ----

    public static synchronized void addProduct(String productId, String price) {
        products.put(productId, price);
    }

    /** The next purchase of this product is paid. */
    public static synchronized void setPaid(String productId) {
        paid.add(productId);
    }

    public static synchronized List<String> consumedTokens() {
        return new ArrayList<>(consumed);
    }

    public static synchronized void reset() {
        products.clear();
        paid.clear();
        consumed.clear();
    }

    // ---- the client ----

    public void queryProducts(List<String> productIds, ProductListener listener) {
        List<Product> found = new ArrayList<>();
        synchronized (OneStoreBilling.class) {
            for (String id : productIds) {
                if (products.containsKey(id)) found.add(new Product(id, products.get(id)));
            }
        }
        main.post(() -> listener.onResult(RESULT_OK, "", found));
    }

    public void purchase(Activity activity, String productId, String developerPayload, PurchaseListener listener) {
        boolean isPaid;
        synchronized (OneStoreBilling.class) {
            // Whether the purchase is paid depends only on an earlier setPaid for this product,
            // used up here, with no ONE store payment screen as the real client shows.
            isPaid = paid.remove(productId);
        }
        if (productId == null || productId.isEmpty()) {
            main.post(() -> listener.onResult(RESULT_ERROR, "no product to buy", null));
        } else if (isPaid) {
            Purchase p = new Purchase(productId, developerPayload);
            main.post(() -> listener.onResult(RESULT_OK, "", p));
        } else {
            main.post(() -> listener.onResult(RESULT_USER_CANCELED, "purchase not paid", null));
        }
    }

    /**
     * Consumes at once and answers nothing, unlike ONE store's consume, which reports its result
     * to a listener.
     */
    public void consume(Purchase purchase) {
        synchronized (OneStoreBilling.class) {
            consumed.add(purchase.purchaseToken);
        }
    }
}
