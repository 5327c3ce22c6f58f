package start;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.StandInServer;

/** Base of the job tests: each test gets a fresh stand-in server, reached through the JVM's http proxy. */
@RunWith(RobolectricTestRunner.class)
public abstract class StandInJobs {

    protected StandInServer server;

    @Before
    public void startStandIn() throws Exception {
        server = StandInServer.start(0);
        server.useAsProxy();
    }

    @After
    public void stopStandIn() {
        server.stop();
    }

    /** The latest request the app sent to a path ending so; null if none. */
    protected StandInServer.Request last(String path) {
        for (int i = server.requests.size() - 1; i >= 0; i--) {
            if (server.requests.get(i).path.endsWith(path)) {
                return server.requests.get(i);
            }
        }
        return null;
    }
}
