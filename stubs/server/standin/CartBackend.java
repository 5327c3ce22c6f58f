/*
 * Stand-in: the part of the app's backend for the carts, cart details, checkout, vouchers and the address book.
 * It answers the routes it owns from the shared state of AppBackend and the "app" seed.
 */
package standin;

import org.json.JSONObject;

class CartBackend extends AppPart {

    private final OrderBackend orders;

    CartBackend(AppBackend app, OrderBackend orders) {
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
