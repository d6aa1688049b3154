package com.fenlato;

import static org.junit.Assert.assertTrue;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.fenlato.Activity.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;


/**
 * The start: the backend replacement, then the app by its launcher intent. The home screen loads
 * today's devotional; a picture of the screen goes to target/start-screen.png and its texts are
 * printed. Run alone with: mvn -B test -Dtest=AppStartTest
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h740dp-xhdpi")
public class AppStartTest {

    @Test
    public void homeScreenShowsTodaysDevotional() throws Exception {
        Application app = AppHost.prepare();
        Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        MainActivity activity = AppHost.start(MainActivity.class, launcher);
        TextView devotionalTitle = activity.findViewById(R.id.text_desc_title);
        // The devotional title is filled from the backend's answer, so wait for it before drawing.
        assertTrue(AppHost.waitUntil(() -> devotionalTitle.getText().length() > 0));

        // the screen under the first-run tutorial, which overlays the window
        View root = activity.findViewById(android.R.id.content);
        // The size follows the @Config qualifiers: 360 dp at xhdpi (2×) is 720 px wide.
        Bitmap picture = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(picture));
        File out = new File("target/start-screen.png");
        // The path is relative to the working directory, which under Maven is the module root, so
        // the file lands in target/.
        try (FileOutputStream stream = new FileOutputStream(out)) {
            // PNG is lossless, so the quality value 100 has no effect.
            picture.compress(Bitmap.CompressFormat.PNG, 100, stream);
        }
        System.out.println("Screen picture: " + out.getAbsolutePath());
        printTexts(root);
    }

    /**
     * Prints every non-empty text in the visible tree, depth first; a hidden view is skipped along
     * with all its children.
     */
    private static void printTexts(View view) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        // Buttons are TextViews too, so their labels are printed as well.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("  " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                printTexts(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
