/*
 * Tests how the album enforces a limit on picked photos across its three screens: the album list,
 * which opens a bucket grid by itself, the grid, and the preview. Each screen is started by hand
 * from the intent its caller recorded. Results are handed back with handBack, so the grid sees the
 * preview's changes and the album sees the grid's cancel. The phone album is filled with four
 * photos first, one more than the limit of 3.
 */
package cn.com.syrerel.choice.module.interaction.avatar;

import android.content.Intent;
import android.widget.CheckedTextView;
import android.widget.GridView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import cn.com.syrerel.choice.AppTest;
import cn.com.syrerel.choice.R;

import static cn.com.syrerel.choice.module.interaction.InteractionDetailActivityTest.handBack;
import static cn.com.syrerel.choice.module.interaction.InteractionDetailActivityTest.parcelled;
import static cn.com.syrerel.choice.module.interaction.InteractionDetailActivityTest.tick;
import static cn.com.syrerel.choice.module.interaction.InteractionDetailActivityTest.toasted;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The rules of picking photos for a comment (3 at most): the limit, unticking in the preview and
 * going back to the grid, and cancelling, which hands nothing back.
 */
public class SysAlbumDetailActivityTest extends AppTest {

    @Test
    public void limitPreviewBackAndCancel() throws Exception {
        PhoneAlbum.addPhotos(RuntimeEnvironment.getApplication(), "Camera", 4);
        // As the comment page's photo sheet opens the album.
        Intent open = new Intent(RuntimeEnvironment.getApplication(), SystemAlbumListActivity.class).putExtra("limit", 3);
        SystemAlbumListActivity album = start(SystemAlbumListActivity.class, open);
        // The album list starts the bucket screen for a result once it has loaded; waiting for
        // that recorded intent avoids a race with the loading.
        waitFor(() -> shadowOf(album).peekNextStartedActivityForResult() != null);
        ShadowActivity.IntentForResult toBucket = shadowOf(album).getNextStartedActivityForResult();
        SysAlbumDetailActivity bucket = start(SysAlbumDetailActivity.class, parcelled(toBucket.intent));
        GridView grid = bucket.findViewById(R.id.gv_album);
        waitFor(() -> grid.getAdapter().getCount() == 4);
        TextView selected = bucket.findViewById(R.id.tv_selected_num);

        tick(grid, 0);
        tick(grid, 1);
        tick(grid, 2);
        // The fourth cell is a fresh view from the adapter; its selector tap is the one that goes
        // over the limit.
        android.view.View fourth = grid.getAdapter().getView(3, null, grid);
        fourth.findViewById(R.id.llayout_ctv_selector).performClick();
        assertTrue(toasted("本次最多能选择3张照片"));
        assertFalse(((CheckedTextView) fourth.findViewById(R.id.ctv_selector)).isChecked());
        // The counter stays at 3 because the refused fourth pick is not counted.
        assertEquals("3", selected.getText().toString());

        // In the preview the first photo is unticked; back in the grid two stay picked.
        bucket.findViewById(R.id.tv_preview).performClick();
        ShadowActivity.IntentForResult toPreview = shadowOf(bucket).getNextStartedActivityForResult();
        PhotoPreViewActivity preview = start(PhotoPreViewActivity.class, parcelled(toPreview.intent));
        // The preview opens on the first of the three picks.
        assertEquals("1/3", ((TextView) preview.findViewById(R.id.tv_photo_index)).getText().toString());
        preview.findViewById(R.id.llayout_ctv_selector).performClick();
        assertEquals("2", ((TextView) preview.findViewById(R.id.tv_selectedNum)).getText().toString());
        preview.findViewById(R.id.btn_leftBack).performClick();
        // Delivers the preview's result to the grid, which is how the unticked photo reaches it.
        handBack(preview, bucket, toPreview);
        assertFalse(bucket.isFinishing());
        // Two rather than three shows the grid took the preview's untick.
        assertEquals("2", selected.getText().toString());

        // 取消 closes the album too, and reports nothing picked.
        bucket.findViewById(R.id.tv_right).performClick();
        handBack(bucket, album, toBucket);
        assertTrue(album.isFinishing());
        // The default is true, so this passes only if the result explicitly sets isDone to false.
        assertFalse(shadowOf(album).getResultIntent().getBooleanExtra("isDone", true));
    }
}
