/*
 * Runs the first start from LauncherActivity to MainActivity against the test server and checks
 * that the day's articles show. After the checks it prints the gathered screen text and renders
 * the decor view into a PNG under target/, which needs the native graphics mode set on the class.
 */
package cn.com.syrerel.choice.module.launcher;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

import cn.com.syrerel.choice.AppTest;
import cn.com.syrerel.choice.R;
import cn.com.syrerel.choice.module.main.MainActivity;

import static org.junit.Assert.assertTrue;

/**
 * The app's start, also the README's start command: the launcher's first-start button leads to
 * the main screen, which lists the day's articles from the server. Prints what the main screen
 * shows and writes target/main-screen.png.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LauncherActivityTest extends AppTest {

    @Test
    public void firstStartLeadsToTheDaysArticles() throws Exception {
        LauncherActivity launcher = start(LauncherActivity.class, new Intent());
        View startButton = launcher.findViewById(R.id.tv_start_main);
        // The start button becomes visible only after a delay, so the test waits for it before
        // tapping.
        waitFor(() -> startButton.getVisibility() == View.VISIBLE);
        startButton.performClick();

        MainActivity main = next(launcher, MainActivity.class);
        View content = main.findViewById(R.id.content);
        // Waits for one known article title to appear, then reads all the text in a single pass
        // for the checks below.
        waitFor(() -> texts(content).contains("干皮冬天的保湿三步"));
        String shown = texts(content);
        assertTrue(shown, shown.contains("精选") && shown.contains("秋冬必备的五支丝绒口红"));

        System.out.println("== main screen\n" + shown);
        View root = main.getWindow().getDecorView();
        // The bitmap takes the decor view's laid-out size, and drawing it gives real pixels
        // because of the native graphics mode.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        // The folder must exist before FileOutputStream opens the file, or the write fails.
        new File("target").mkdirs();
        try (FileOutputStream out = new FileOutputStream("target/main-screen.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
