/*
 * Drives the picture viewer end to end: tapping the background image of the quote row starts
 * SeePicActivity, the pager must render the quote and its author, and the save button must write a
 * non-empty file into Env.userPic. The saved path is read back from the toast text, so the test
 * depends on that toast being the fixed prefix followed directly by the file path.
 */
package cn.com.syrerel.choice.module.choice.viewpicture;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

import cn.com.syrerel.choice.AppTest;
import cn.com.syrerel.choice.R;
import cn.com.syrerel.choice.config.Env;
import cn.com.syrerel.choice.module.main.MainActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * The picture viewer (SeePicActivity + PhotoAdapter) opened from the feed's quote row.
 */
public class SeePicActivityTest extends AppTest {

    @Test
    public void quoteRowOpensTheQuotePictureAndSaveWritesTheFile() {
        MainActivity main = start(MainActivity.class, new Intent());
        feedRow(main, "优雅不是被注意").findViewById(R.id.img_background).performClick();
        SeePicActivity pictures = next(main, SeePicActivity.class);

        ViewPager pager = pictures.findViewById(R.id.pic_viewPage);
        // Pages appear only once the pager has laid out a child, so the text check waits for at
        // least one child first.
        waitFor(() -> pager.getChildCount() > 0);
        String shown = texts(pager);
        assertTrue(shown, shown.contains("优雅不是被注意，而是被记住。") && shown.contains("可可·香奈儿"));
        assertEquals(View.GONE, pictures.findViewById(R.id.tv_index).getVisibility());

        pictures.findViewById(R.id.bt_save_pic).performClick();
        // Saving reports back later, so the test polls until the latest toast carries the saved-to
        // prefix; a null toast means none has shown yet.
        waitFor(() -> ShadowToast.getTextOfLatestToast() != null && ShadowToast.getTextOfLatestToast().startsWith("文件已保存到"));
        // Everything after the prefix is taken as the path: for the prefix followed by /a/b.png
        // the file is /a/b.png.
        File saved = new File(ShadowToast.getTextOfLatestToast().substring("文件已保存到".length()));
        assertEquals(Env.userPic, saved.getParentFile());
        assertTrue(saved.length() > 0);
    }

}
