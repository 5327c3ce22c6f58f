/*
 * Stand-in: the part of the app's backend for promotions, the flash sale, lotteries and prizes.
 * It answers the routes it owns from the shared state of AppBackend and the "app" seed.
 */
package standin;

import org.json.JSONObject;

class PromotionBackend extends AppPart {

    private final OrderBackend orders;

    PromotionBackend(AppBackend app, OrderBackend orders) {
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
