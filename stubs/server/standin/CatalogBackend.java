/*
 * Stand-in: the part of the app's backend for search, product details, the category tree, adding to the cart, the inventory and points exchange.
 * It answers the routes it owns from the shared state of AppBackend and the "app" seed.
 */
package standin;

import org.json.JSONObject;

class CatalogBackend extends AppPart {

    CatalogBackend(AppBackend app) {
        super(app);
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
