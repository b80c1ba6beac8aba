/*
 * Stand-in for the app store's billing (the store is not rebuilt): a purchase answers unpaid.
 * Only a test's own call to setPaid makes it answer paid.
 */
package billing;

public class Store {

    public interface PurchaseListener {
        void onPurchaseResult(boolean paid);
    }

    private static boolean paid;

    /**
     * For tests only.
     */
    public static void setPaid(boolean answer) {
        paid = answer;
    }

    public static void purchase(PurchaseListener listener) {
        listener.onPurchaseResult(paid);
    }
}
