package com.Solrivo.photoeditor.designs.lite.free1;

import android.os.Looper;

import org.junit.rules.ExternalResource;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.function.BooleanSupplier;
import java.util.stream.Stream;

import standin.server.StandInServer;

import static org.robolectric.Shadows.shadowOf;

/**
 * Runs the stand-in server (stubs/standin/server) in this JVM for one test, on a fresh data folder
 * whose settings give the location below. The JVM must carry the settings from build/standin.sh
 * (hosts file, key store, trust store), as surefire's argLine does.
 */
public class StandInServerRule extends ExternalResource {
    public static final String COUNTRY = "Germany", COUNTRY_CODE = "DE", CITY = "Berlin", TIMEZONE = "Europe/Berlin";
    private File dataDir;

    @Override
    protected void before() throws Throwable {
        dataDir = Files.createTempDirectory("standin").toFile();
        write("settings.properties", "country=" + COUNTRY + "\ncountryCode=" + COUNTRY_CODE
                + "\ncity=" + CITY + "\ntimezone=" + TIMEZONE + "\n", false);
        StandInServer.start(dataDir);
    }

    @Override
    protected void after() {
        StandInServer.stop();
        try (Stream<java.nio.file.Path> files = Files.walk(dataDir.toPath())) {
            files.sorted(Comparator.reverseOrder()).forEach(path -> path.toFile().delete());
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
    }

    /** Puts a survey into the server's data file. */
    public void addSurvey(int sid, String saUrl, String saText, String seUrl, String seText) throws IOException {
        String key = "survey." + sid + ".";
        write("state.properties", key + "saUrl=" + saUrl + "\n" + key + "saText=" + saText + "\n"
                + key + "seUrl=" + seUrl + "\n" + key + "seText=" + seText + "\n", true);
    }

    /** A file that the server serves at /path (its folder is made). */
    public File file(String path) {
        File file = new File(dataDir, "files/" + path);
        file.getParentFile().mkdirs();
        return file;
    }

    /** The calls the server answered whose "host/path?query" contains the text. */
    public List<String> requests(String text) {
        List<String> found = new ArrayList<>();
        for (String request : StandInServer.requests()) {
            if (request.contains(text)) {
                found.add(request);
            }
        }
        return found;
    }

    /** Runs the main looper (where Volley and the stand-ins deliver) for 50 ms of the host's clock. */
    public static void idle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
    }

    /** Runs the main looper until the condition holds; fails after 10 s. */
    public static void await(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("Timed out waiting; the server answered " + StandInServer.requests());
            }
            Thread.sleep(20);
            idle();
        }
        idle();
    }

    private void write(String name, String text, boolean append) throws IOException {
        try (Writer out = new OutputStreamWriter(new FileOutputStream(new File(dataDir, name), append), StandardCharsets.UTF_8)) {
            out.write(text);
        }
    }
}
