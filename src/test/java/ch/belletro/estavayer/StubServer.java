package ch.belletro.estavayer;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;

import ch.belletro.estavayer.singelton.Manager;

import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * Starts stubs/server.py, the stand-in for the tourism servers, for the tests of this JVM.
 */
public class StubServer {

    /**
     * Stays null until the first start and is never reset by stop, which is how start tells a
     * first launch from a restart.
     */
    private static Process process;

    public static synchronized void start() throws Exception {
        // Returns at once while the process is alive, so every call after the first costs nothing.
        if (process != null && process.isAlive()) {
            return;
        }
        if (process == null) {
            // The hook is added only on the very first start. After a restart, the same hook stops
            // whichever process the field then holds.
            Runtime.getRuntime().addShutdownHook(new Thread(StubServer::stop));
        }
        // stdout and stderr are merged and appended to target/stub-server.log. Both paths are
        // relative to the working directory.
        process = new ProcessBuilder("python3", new File("stubs/server.py").getAbsolutePath()).redirectErrorStream(true)
                .redirectOutput(ProcessBuilder.Redirect.appendTo(new File("target/stub-server.log"))).start();
        // Polls every 50 ms for up to 10 s. It fails as soon as the process has exited rather than
        // waiting out the deadline.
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
                // Waits until the process has ended before returning. If interrupted, it gives up
                // waiting and restores the thread's interrupt flag.
                process.waitFor();
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
    }

    /**
     * Leaves in dataDir what a former launch downloaded: the database the stand-in serves, dated
     * lastModified, and the trails' KMZ and profile files.
     */
    public static void installFormerLaunch(File dataDir, long lastModified) throws Exception {
        // REPLACE_EXISTING lets the install run again over files that an earlier call left behind.
        File database = new File(dataDir, "database.sqlite");
        try (InputStream in = new URL("http://data.tourism.example/estavayer/database.sqlite").openStream()) {
            Files.copy(in, database.toPath(), StandardCopyOption.REPLACE_EXISTING);
        }
        // The caller's time becomes the database file's modification time; buildData passes the
        // current time.
        database.setLastModified(lastModified);
        unzip(Constants.kUrlKMZ, new File(dataDir, "trails/kmz"));
        unzip(Constants.kUrlProfile, new File(dataDir, "trails/profile"));
    }

    /**
     * Copies each entry, read from the zip stream up to that entry's end, into folder under the
     * entry's own name, replacing any file already there.
     */
    private static void unzip(String url, File folder) throws Exception {
        folder.mkdirs();
        try (ZipInputStream zip = new ZipInputStream(new URL(url).openStream())) {
            ZipEntry entry;
            while ((entry = zip.getNextEntry()) != null) {
                Files.copy(zip, new File(folder, entry.getName()).toPath(), StandardCopyOption.REPLACE_EXISTING);
            }
        }
    }

    /**
     * Builds the app's data from a former launch's database, as RootActivity.launch does, once
     * for this JVM, on a phone that stands at the Cheyres beach.
     */
    public static void buildData() throws Exception {
        start();
        Application app = RuntimeEnvironment.getApplication();
        // Set on every call, ahead of the early return, because Robolectric creates the
        // application and its shadows anew for each test while Manager keeps its data.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        Location cheyres = new Location(LocationManager.GPS_PROVIDER);
        cheyres.setLatitude(46.8150);
        cheyres.setLongitude(6.7850);
        LocationManager locationManager = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(locationManager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        shadowOf(locationManager).setLastKnownLocation(LocationManager.GPS_PROVIDER, cheyres);
        if (!Manager.sharedInstance().allTypeDataArray.isEmpty()) {
            return;
        }
        // The files are installed first, so they are in the app's data directory before the two
        // Manager calls run.
        installFormerLaunch(new File(RuntimeEnvironment.getApplication().getApplicationInfo().dataDir), System.currentTimeMillis());
        Manager.sharedInstance().generateAllDataType();
        Manager.sharedInstance().buildAllTypeDataGenericShortArray();
    }

    private static boolean listening() {
        try (Socket socket = new Socket()) {
            // Tries a connection with a 200 ms timeout. Any exception, refused or timed out,
            // counts as not yet listening.
            socket.connect(new InetSocketAddress("127.0.0.1", 80), 200);
            return true;
        } catch (Exception e) {
            return false;
        }
    }
}
