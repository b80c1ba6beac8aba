/*
 * Stand-in for the app store's billing (the store is not rebuilt): a purchase answers unpaid.
 * Nothing here sets paid; only a test may set the field itself, by reflection.
 */
package billing;

public class Store {

    public interface PurchaseListener {
        void onPurchaseResult(boolean paid);
    }

    private static boolean paid;

    public static void purchase(PurchaseListener listener) {
        listener.onPurchaseResult(paid);
    }
}
