package com.brimetor.ibd;

import java.io.File;
import java.io.IOException;
import java.net.Socket;

/**
 * Starts the platform stand-in (stubs/platform) for the tests, unless one already serves
 * 127.0.0.1:443. Its output goes to target/platform.log.
 */
public class PlatformStandIn {

    public static void start() throws Exception {
        if (serving()) {
            return;
        }
        final Process server = new ProcessBuilder(System.getProperty("java.home") + "/bin/java",
                "stubs/platform/PlatformServer.java", "stubs/platform/apps.txt", "stubs/platform/accounts.txt")
                .redirectErrorStream(true).redirectOutput(new File("target/platform.log")).start();
        // The hook stops the child when the test JVM ends; a server that was already running when
        // start() was called is never stopped here.
        Runtime.getRuntime().addShutdownHook(new Thread(server::destroy));
        while (!serving()) {
            if (!server.isAlive()) {
                throw new IllegalStateException("the platform stand-in ended, see target/platform.log");
            }
            Thread.sleep(200);
        }
    }

    private static boolean serving() {
        try (Socket socket = new Socket("127.0.0.1", 443)) {
            return true;
        } catch (IOException e) {
            return false;
        }
    }
}
