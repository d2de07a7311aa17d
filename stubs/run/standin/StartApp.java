// The start command: runs the app in Robolectric (its host here) from the manifest's launcher, with the stand-ins serving.
package standin;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import com.lanratra.ibraceletplus.sport8.SplashActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.time.Duration;

import static org.robolectric.Shadows.shadowOf;

/** Run with: mvn -q test -Dtest=StartApp. The app's data is kept in target/start-state between runs. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "h1900dp") // tall enough to show the whole main screen
public class StartApp {
    private static final File STATE = new File("target/start-state");
    private static final File SCREENS = new File("target/screens");

    @Test
    public void start() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        File data = app.getDataDir();
        copy(STATE, data);
        Server.start();
        Bracelet.install("C0:FF:EE:00:00:01");

        Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Class<?> screen = Class.forName(intent.getComponent().getClassName());
        SCREENS.mkdirs();
        for (int n = 1; screen != null && n <= 5; n++) {
            Activity activity = Robolectric.buildActivity(screen.asSubclass(Activity.class), intent).setup().get();
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
            File png = new File(SCREENS, n + "-" + screen.getSimpleName() + ".png");
            save(activity.getWindow().getDecorView(), png);
            System.out.println("screen: " + screen.getName() + " -> " + png);
            intent = shadowOf(activity).getNextStartedActivity();
            screen = intent == null ? null : Class.forName(intent.getComponent().getClassName());
        }
        copy(data, STATE);
        Server.stop();
    }

    static void save(View view, File png) throws IOException {
        Bitmap bitmap = Bitmap.createBitmap(Math.max(view.getWidth(), 1), Math.max(view.getHeight(), 1), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    private static void copy(File from, File to) throws IOException {
        for (String dir : new String[]{"shared_prefs", "databases"}) {
            File[] files = new File(from, dir).listFiles();
            if (files == null) continue;
            new File(to, dir).mkdirs();
            for (File f : files) Files.copy(f.toPath(), new File(new File(to, dir), f.getName()).toPath(), StandardCopyOption.REPLACE_EXISTING);
        }
    }
}
