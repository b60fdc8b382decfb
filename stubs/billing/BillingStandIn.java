/*
 * Stand-in for the app store's billing, which is not rebuilt here. Every purchase is answered
 * unpaid; only a test's own call to setPaidForTest makes the next purchases complete, with the
 * restore-at time it gives.
 */
package billing;

public class BillingStandIn {

    public interface PurchaseListener {
        /**
         * @param restoreAtTimestampInUtc when the purchased premium version ends, in milliseconds
         */
        void onPurchaseCompleted(long restoreAtTimestampInUtc);

        void onPurchaseNotPaid(String message);
    }

    private static long paidRestoreAtTimestampInUtc = 0;

    public static void setPaidForTest(long restoreAtTimestampInUtc) {
        paidRestoreAtTimestampInUtc = restoreAtTimestampInUtc;
    }

    public static void purchasePremiumVersion(PurchaseListener listener) {
        if (paidRestoreAtTimestampInUtc > 0) {
            listener.onPurchaseCompleted(paidRestoreAtTimestampInUtc);
        } else {
            listener.onPurchaseNotPaid("The purchase was not paid");
        }
    }
}
