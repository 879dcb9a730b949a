// Stand-in for the payment part of the SDK maker's backend, which can't be had: the pay types for an
// order, an H5 pay page and order queries. Orders stay unpaid until the H5 page's "Pay" link pays
// them.
package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.HashMap;
import java.util.Map;
import java.util.function.Function;

public abstract class PayRoutes {
    private String otherPayType = "";
    private final JsonArray payTypes = new JsonArray();
    /** orderNo -> paid */
    private final Map<String, Boolean> orders = new HashMap<>();

    public abstract String url();

    /** Fails with code 1001 unless uid and token are of a signed-in player. */
    abstract Object signedIn(Map<String, String> p);

    public synchronized void setOtherPayType(String type) {
        otherPayType = type;
    }

    public synchronized void addPayType(String showName, String params) {
        JsonObject t = new JsonObject();
        t.addProperty("showName", showName);
        t.addProperty("params", params);
        payTypes.add(t);
    }

    void addPayRoutes(Map<String, Function<Map<String, String>, String>> routes) {
        routes.put("/v1/auth/jianchaLayLx", p -> {
            signedIn(p);
            StandInServer.need(p, "goodsId");
            double amount;
            try {
                amount = Double.parseDouble(StandInServer.need(p, "amount"));
            } catch (NumberFormatException e) {
                amount = -1;
            }
            if (!(amount > 0)) throw new StandInServer.Fail(1005, "invalid amount");
            JsonObject d = new JsonObject();
            d.addProperty("othpy_type", otherPayType);
            d.addProperty("firstPy", payTypes.toString());
            d.addProperty("apiUrlH5", url() + "/pay/h5");
            return StandInServer.ok(d);
        });
        // CheckOrderStatusService: 200 paid, 202 not yet (it asks again), 201 no such order.
        routes.put("/v1/auth/queryOrder", p -> {
            Boolean paid = orders.get(p.getOrDefault("orderNo", ""));
            JsonObject d = new JsonObject();
            d.addProperty("resultCode", paid == null ? 201 : paid ? 200 : 202);
            return StandInServer.ok(d);
        });
        routes.put("/pay/h5", p -> {
            String orderNo = StandInServer.need(p, "orderNo");
            orders.putIfAbsent(orderNo, false);
            StringBuilder sent = new StringBuilder();
            p.forEach((k, v) -> sent.append("<li>").append(StandInServer.html(k)).append(" = ")
                    .append(StandInServer.html(v)).append("</li>"));
            String o = StandInServer.html(orderNo);
            return "<!DOCTYPE html><html><body><h1>Order " + o + "</h1><ul>" + sent
                    + "</ul><a href=\"/pay/h5/paid?orderNo=" + java.net.URLEncoder.encode(orderNo,
                    java.nio.charset.StandardCharsets.UTF_8) + "\">Pay</a></body></html>";
        });
        routes.put("/pay/h5/paid", p -> {
            String orderNo = StandInServer.need(p, "orderNo");
            orders.put(orderNo, true);
            return "<!DOCTYPE html><html><body><h1>Order " + StandInServer.html(orderNo)
                    + " paid</h1></body></html>";
        });
    }
}
