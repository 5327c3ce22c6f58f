/*
 * Stand-in: the part of the app's backend for the home tab, the lucky wheel, the product tab and the shop pages.
 * It answers the routes it owns from the shared state of AppBackend and the "app" seed.
 */
package standin;

import org.json.JSONObject;

class HomeBackend extends AppPart {

    HomeBackend(AppBackend app) {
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
