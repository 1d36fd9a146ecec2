package com.Solrivo.photoeditor.designs.lite.free1;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;

import static org.robolectric.Shadows.shadowOf;

/**
 * The start: does the host's part as Android would, then shows the main screen. Robolectric has
 * created the manifest's Application; this sets up the manifest's content providers (which
 * Robolectric leaves out), starts the launcher activity, runs its loopers while the stand-in server
 * answers, prints the texts on the screen and writes a screenshot to target/start.png.
 * Without -Dfirebase.stub.dir it fills a new Firebase data folder with two featured designs and
 * community_enable on.
 * Not part of the default test run: mvn test -Dtest=AppStart (README).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {
    @Rule
    public StandInServerRule server = new StandInServerRule();

    @Test
    public void start() throws Exception {
        if (System.getProperty("firebase.stub.dir") == null) {
            System.setProperty("firebase.stub.dir", Files.createTempDirectory("firebase").toString());
            featuredDesigns();
        }
        Context context = RuntimeEnvironment.getApplication();
        // a device has its own id, which Robolectric leaves unset
        Settings.Secure.putString(context.getContentResolver(), Settings.Secure.ANDROID_ID, "start-device");
        PackageManager packageManager = context.getPackageManager();
        for (ProviderInfo provider : packageManager.getPackageInfo(context.getPackageName(),
                PackageManager.GET_PROVIDERS | PackageManager.GET_META_DATA).providers) {
            Robolectric.buildContentProvider(Class.forName(provider.name).asSubclass(ContentProvider.class)).create(provider);
        }
        Intent launch = packageManager.getLaunchIntentForPackage(context.getPackageName());
        Activity activity = Robolectric.buildActivity(Class.forName(launch.getComponent().getClassName())
                .asSubclass(Activity.class), launch).setup().get();
        long end = System.currentTimeMillis() + 5000;
        StandInServerRule.await(() -> System.currentTimeMillis() > end);
        // the host's clock moves on, so that Picasso's fade-in ends
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));

        View screen = activity.getWindow().getDecorView();
        printTexts(screen);
        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream("target/start.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screenshot: target/start.png");
    }

    private static void printTexts(View view) {
        if (view instanceof TextView && view.isShown() && ((TextView) view).getText().length() > 0) {
            System.out.println("Screen text: " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                printTexts(((ViewGroup) view).getChildAt(i));
            }
        }
    }

    /** Two approved, featured designs in the Firestore stand-in, their pictures on the server. */
    private void featuredDesigns() throws Exception {
        StringBuilder json = new StringBuilder("{\"Community\": {");
        int[] colours = {Color.rgb(0x3F, 0x51, 0xB5), Color.rgb(0xFF, 0x98, 0x00)};
        for (int i = 0; i < colours.length; i++) {
            Bitmap picture = Bitmap.createBitmap(200, 200, Bitmap.Config.ARGB_8888);
            picture.eraseColor(colours[i]);
            try (FileOutputStream out = new FileOutputStream(server.file("community/design" + i + ".png"))) {
                picture.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            String url = "http://editor-backend.example/community/design" + i + ".png";
            json.append(i == 0 ? "" : ",").append("\"design").append(i).append("\": {\"Feature\": 1, \"Control\": 1,")
                    .append(" \"Time\": ").append(1_700_000_000_000L + i).append(", \"AccountName\": \"Designer ").append(i)
                    .append("\", \"ThumbImage\": \"").append(url).append("\", \"DownloadUrl\": \"").append(url).append("\"}");
        }
        json.append("}}");
        write("firestore.json", json.toString());
        // the server's Remote Config value that lets the Community button open its screen
        write("remote_config.json", "{\"community_enable\": true}");
    }

    private static void write(String name, String text) throws Exception {
        try (Writer out = new OutputStreamWriter(new FileOutputStream(
                new File(System.getProperty("firebase.stub.dir"), name)), StandardCharsets.UTF_8)) {
            out.write(text);
        }
    }
}
