/*
 * Stand-in: the part of the app's backend for the orders of both grades: lists, details, linked orders,
 * logistics, the plain order actions and e-signing an order. It keeps every order; the parts that make
 * orders (checkout, the flash sale, splits, returns, swaps) make them through create().
 */
package standin;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

class OrderBackend extends AppPart {

    /** Every order, as the order screens read it; each names its account by "userName". */
    final List<JSONObject> orders = new ArrayList<>();
    private int lastId;

    OrderBackend(AppBackend app) {
        super(app);
    }

    /**
     * A new order of the account from lines, each {"product": the product's JSON, "number": n}, and fields
     * (address, remark, saleType, ...) that the order keeps; later lists and details show it.
     */
    JSONObject create(JSONObject account, JSONArray lines, JSONObject fields) throws Exception {
        JSONObject order = new JSONObject(fields.toString()).put("id", ++lastId)
                .put("userName", account.getString("userName")).put("items", lines);
        orders.add(0, order);
        return order;
    }

    @Override
    boolean owns(String route) {
        return false;
    }

    @Override
    JSONObject answer(String route, JSONObject a, StandInServer.Request r) throws Exception {
        return null;
    }
}
