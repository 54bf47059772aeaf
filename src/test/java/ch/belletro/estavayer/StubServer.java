package ch.belletro.estavayer;

import java.io.File;
import java.net.InetSocketAddress;
import java.net.Socket;

/**
 * Starts stubs/server.py, the stand-in for the tourism servers, for the tests of this JVM.
 */
public class StubServer {

    private static Process process;

    public static synchronized void start() throws Exception {
        if (process != null && process.isAlive()) {
            return;
        }
        if (process == null) {
            Runtime.getRuntime().addShutdownHook(new Thread(StubServer::stop));
        }
        process = new ProcessBuilder("python3", new File("stubs/server.py").getAbsolutePath()).inheritIO().start();
        long deadline = System.currentTimeMillis() + 10000;
        while (!listening()) {
            if (!process.isAlive() || System.currentTimeMillis() > deadline) {
                throw new IllegalStateException("stubs/server.py did not start");
            }
            Thread.sleep(50);
        }
    }

    public static synchronized void stop() {
        if (process != null) {
            process.destroy();
            try {
                process.waitFor();
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
    }

    private static boolean listening() {
        try (Socket socket = new Socket()) {
            socket.connect(new InetSocketAddress("127.0.0.1", 80), 200);
            return true;
        } catch (Exception e) {
            return false;
        }
    }
}
