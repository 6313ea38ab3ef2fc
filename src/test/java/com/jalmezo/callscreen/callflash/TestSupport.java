package com.jalmezo.callscreen.callflash;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.io.File;
import java.util.concurrent.Callable;

import standin.StandInServer;

/** Shared by the tests: the stand-in server on a free loopback port, and waiting for work on other threads. */
public final class TestSupport {

    private TestSupport() {
    }

    /** Starts the stand-in server over the given data folder and points the app's server setting at it. */
    public static StandInServer startServer(File dataDir) throws Exception {
        StandInServer server = StandInServer.start(0, dataDir);
        System.setProperty("callflash.server", "http://127.0.0.1:" + server.port());
        return server;
    }

    public static StandInServer startServer() throws Exception {
        return startServer(new File("stubs/server-data"));
    }

    /** Runs the main looper until the condition holds (network and pool threads post back to it). */
    public static void waitFor(Callable<Boolean> condition) throws Exception {
        for (int i = 0; i < 500; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call()) return;
            Thread.sleep(10);
        }
        fail("condition not met in 5 s");
    }
}
