/*
 * Stand-in: the part of the app's backend for changing orders: modify, split, ship from a shop, return, borrow to buy, swap.
 * It answers the routes it owns from the shared state of AppBackend and the "app" seed.
 */
package standin;

import org.json.JSONObject;

class OrderActionsBackend extends AppPart {

    private final OrderBackend orders;

    OrderActionsBackend(AppBackend app, OrderBackend orders) {
        super(app);
        this.orders = orders;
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
