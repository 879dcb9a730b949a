// Stand-in for the DataTower analytics SDK (not served on Maven Central): in-app purchase reports,
// kept where a test can read them; reports before DT.initSDK are dropped.
package ai.datatower.iap;

import ai.datatower.analytics.DT;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DTIAPReport {
    private static final List<Map<String, Object>> reports = new ArrayList<>();

    public static void reportPurchaseSuccess(String orderId, String productId, double price, String currency,
            Map<String, Object> extProperties) {
        if (!DT.isInitialized()) return;
        Map<String, Object> report = new HashMap<>();
        if (extProperties != null) report.putAll(extProperties);
        report.put("orderId", orderId);
        report.put("productId", productId);
        report.put("price", price);
        report.put("currency", currency);
        reports.add(report);
    }

    /** Purchase reports sent so far (for tests). */
    public static List<Map<String, Object>> getReports() {
        return reports;
    }
}
