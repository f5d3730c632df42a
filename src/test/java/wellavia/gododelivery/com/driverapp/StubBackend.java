package wellavia.gododelivery.com.driverapp;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.function.BooleanSupplier;

import stubserver.StubServer;

/**
 * One stub server for the tests, started before the app reads its server settings; each test
 * loads its own seed into it.
 */
public final class StubBackend {

    private static StubServer server;

    private StubBackend() {
    }

    public static synchronized StubServer load(String seedJson) throws IOException {
        Path seed = Files.createTempFile("seed", ".json");
        Files.write(seed, seedJson.getBytes(StandardCharsets.UTF_8));
        if (server == null) {
            server = StubServer.start(seed, 0);
            System.setProperty("delivery.server", server.baseUrl());
            System.setProperty("peoples.server", server.baseUrl());
        } else {
            server.load(seed);
        }
        return server;
    }

    /** Runs the main looper until the condition holds, as answers from the server arrive. */
    public static void waitFor(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 500; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            Thread.sleep(20);
        }
        throw new AssertionError("timed out waiting for the app");
    }
}
