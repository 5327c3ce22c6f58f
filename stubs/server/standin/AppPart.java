/*
 * Stand-in: one part of the app's backend (see AppBackend). A part owns some routes ("dir/name.json"
 * under a json_* base) and answers them for the signed-in account; a request without a token this
 * stand-in handed out gets errcode 42001. All parts share AppBackend's state and lock.
 */
package standin;

import org.json.JSONObject;

abstract class AppPart implements StandInServer.Routes {

    final AppBackend app;
    /** The "app" object of stubs/server/seed.json. */
    final JSONObject seed;

    AppPart(AppBackend app) {
        this.app = app;
        this.seed = app.seed;
    }

    /** Whether this part answers the route ("dir/name.json"). */
    abstract boolean owns(String route);

    /** The reply to a request of an owned route from the signed-in account. */
    abstract JSONObject answer(String route, JSONObject account, StandInServer.Request r) throws Exception;

    @Override
    public StandInServer.Response answer(StandInServer.Request r) throws Exception {
        String route = AppBackend.route(r);
        if (route == null || !owns(route)) {
            return null;
        }
        synchronized (app) {
            JSONObject a = app.account(r);
            return StandInServer.Response.json(a == null ? AppBackend.expired() : answer(route, a, r));
        }
    }
}
