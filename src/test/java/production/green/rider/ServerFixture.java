package production.green.rider;

import org.junit.After;
import org.junit.Before;

import product.clicklabs.jugnoo.config.Config;
import stub.StubServer;

/**
 * The server stand-in for each test on a loopback port, with its own data, and the app pointed at
 * it.
 */
public abstract class ServerFixture {

    protected StubServer server;

    @Before
    public void startServer() throws Exception {
        server = new StubServer().start();
        Config.setServerUrl(server.url());
    }

    @After
    public void stopServer() {
        server.stop();
    }
}
