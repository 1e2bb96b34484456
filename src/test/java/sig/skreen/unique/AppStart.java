package sig.skreen.unique;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import org.junit.Test;
import org.robolectric.annotation.Config;

import java.io.FileOutputStream;

import sig.skreen.unique.activities.MainActivity;

/**
 * The app's start (README), not part of the suite: launches the manifest's application and
 * launcher activity against the server stand-in serving -Dcatalogue, waits through the first
 * launch's sync until MainActivity shows, and writes a picture of it to -Dpicture.
 */
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class AppStart extends AppTestBase {
    @Test
    public void start() throws Exception {
        MainActivity main = startApp();
        long end = System.currentTimeMillis() + 3000;
        waitFor("the images to load", () -> System.currentTimeMillis() > end);

        View screen = main.getWindow().getDecorView();
        Bitmap picture = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(picture));
        try (FileOutputStream out = new FileOutputStream(System.getProperty("picture", "target/start.png"))) {
            picture.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
