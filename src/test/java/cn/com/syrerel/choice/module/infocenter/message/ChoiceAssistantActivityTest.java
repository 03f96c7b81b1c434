/*
 * Logs in, opens the assistant chat from the drawer's message list, and checks what the chat list
 * and the test server hold after each step. PhoneAlbum puts photos on the device. The album
 * screens are started by hand from the intents the chat asked to start, and handBack passes each
 * screen's result back up the chain. The second test points the upload URL at a page the test
 * server does not serve, so the upload fails. The helpers read the chat adapter from behind the
 * list's header wrapper and read the last message stored for user 10001.
 */
package cn.com.syrerel.choice.module.infocenter.message;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.util.List;

import cn.com.syrerel.choice.AppTest;
import cn.com.syrerel.choice.R;
import cn.com.syrerel.choice.config.Urls;
import cn.com.syrerel.choice.model.AssistantMsgList;
import cn.com.syrerel.choice.module.choice.viewpicture.PictureBean;
import cn.com.syrerel.choice.module.choice.viewpicture.SeePicActivity;
import cn.com.syrerel.choice.module.interaction.InteractionDetailActivity;
import cn.com.syrerel.choice.module.interaction.avatar.PhoneAlbum;
import cn.com.syrerel.choice.module.interaction.avatar.SysAlbumDetailActivity;
import cn.com.syrerel.choice.module.interaction.avatar.SystemAlbumListActivity;
import cn.com.syrerel.choice.module.main.MainActivity;
import cn.com.syrerel.choice.server.Store;

import static cn.com.syrerel.choice.module.interaction.InteractionDetailActivityTest.handBack;
import static cn.com.syrerel.choice.module.interaction.InteractionDetailActivityTest.parcelled;
import static cn.com.syrerel.choice.module.interaction.InteractionDetailActivityTest.tick;
import static cn.com.syrerel.choice.module.interaction.InteractionDetailActivityTest.toasted;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The assistant chat (悦选小助手), from the drawer's messages: the conversation from the server,
 * sending text (at most 150 characters) and a photo, and its link and picture taps.
 */
public class ChoiceAssistantActivityTest extends AppTest {

    @Test
    public void conversationSendsTextAndPhotoAndOpensLinkAndPicture() throws Exception {
        PhoneAlbum.addPhotos(RuntimeEnvironment.getApplication(), "Screenshots", 2);
        // The same credentials log in as user 10001 elsewhere in these tests, and last() reads
        // that user's messages.
        login("lily", "choice123");
        ChoiceAssistantActivity chat = openChat();
        ListView list = chat.findViewById(R.id.plv_content);
        ChoiceAssistantAdapter adapter = adapter(list);
        // Three rows to start: row 0 is the welcome line and rows 1 and 2 come from the server.
        waitFor(() -> adapter.getCount() == 3);
        assertEquals("悦选小助手", ((TextView) chat.findViewById(R.id.tv_normal_title)).getText().toString());
        assertEquals("欢迎来到悦选", row(list, 0, R.id.tv_assistantSystemContent));
        assertEquals("欢迎来到悦选！秋冬口红投票进行中 秋冬口红色号大投票 >", row(list, 1, R.id.tv_assistantSystemContent));

        // Text: past 150 characters the input stops growing; a short one is sent.
        EditText input = chat.findViewById(R.id.et_content);
        // new char[150] holds 150 '\0' characters, each replaced by the same character, giving
        // exactly 150 characters.
        input.setText(new String(new char[150]).replace('\0', '好'));
        input.setSelection(150);
        // One character beyond 150 is refused with a toast, and the text stays at 150.
        input.getText().append("多");
        assertTrue(toasted("最多150个字"));
        assertEquals(150, input.getText().length());
        input.setText("想要面霜试用");
        chat.findViewById(R.id.tv_send).performClick();
        waitFor(() -> adapter.getCount() == 4);
        assertEquals("想要面霜试用", row(list, 3, R.id.tv_assistantUserContent));
        // The sent text is stored on the server with type 2.
        Store.AssistMsg text = last();
        assertEquals(2, text.type);
        assertEquals("想要面霜试用", text.message);

        // Photo: one at most from the album, sent as soon as it is uploaded.
        chat.findViewById(R.id.iv_addPhoto).performClick();
        // Robolectric records the request to start the album but does not launch it, so the test
        // starts the album with the recorded intent, passed through parcelled.
        ShadowActivity.IntentForResult toAlbum = shadowOf(chat).getNextStartedActivityForResult();
        SystemAlbumListActivity album = start(SystemAlbumListActivity.class, parcelled(toAlbum.intent));
        // Once loaded, the album list goes on by itself to a folder's detail screen for a result.
        waitFor(() -> shadowOf(album).peekNextStartedActivityForResult() != null);
        ShadowActivity.IntentForResult toBucket = shadowOf(album).getNextStartedActivityForResult();
        SysAlbumDetailActivity bucket = start(SysAlbumDetailActivity.class, parcelled(toBucket.intent));
        GridView grid = bucket.findViewById(R.id.gv_album);
        waitFor(() -> grid.getAdapter().getCount() == 2);
        assertEquals("发送", ((TextView) bucket.findViewById(R.id.tv_done)).getText().toString());
        // The second tick is refused with a toast, because only one photo can be sent each time.
        tick(grid, 0);
        tick(grid, 1);
        assertTrue(toasted("每次只能发一张图"));
        // Done, then the results are handed back bucket to album and album to chat, in that order;
        // only then does the chat upload and send the photo.
        bucket.findViewById(R.id.llayout_done).performClick();
        handBack(bucket, album, toBucket);
        handBack(album, chat, toAlbum);
        waitFor(() -> adapter.getCount() == 5);
        Store.AssistMsg photo = last();
        // The stored photo message has msgType 2 and an image URL on the upload host.
        assertEquals(2, photo.msgType);
        assertTrue(photo.imageUrl, photo.imageUrl.startsWith("https://upc.portal.example/uploads/"));
        assertEquals(photo.imageUrl, ((AssistantMsgList.AssistantMsg) adapter.getItem(4)).getImageUrl());

        // The assistant's link opens its activity, its picture the picture viewer.
        adapter.getView(1, null, list).findViewById(R.id.tv_assistantSystemContent).performClick();
        InteractionDetailActivity page = next(chat, InteractionDetailActivity.class);
        assertEquals("2001", page.getIntent().getStringExtra("activityID"));
        assertEquals(1, page.getIntent().getIntExtra("type", 0));
        // The picture in row 2 opens the viewer, whose first image is the assistant's picture.
        adapter.getView(2, null, list).findViewById(R.id.iv_assistantSystemImage).performClick();
        SeePicActivity picture = next(chat, SeePicActivity.class);
        PictureBean bean = (PictureBean) picture.getIntent().getSerializableExtra("pictureBean");
        assertEquals("https://img.cdn.example/img/assistant-welcome.jpg", bean.getImageList().get(0));
    }

    @Test
    public void photoTheUploadHostRefusesGetsMessageAndIsNotSent() throws Exception {
        String path = PhoneAlbum.addPhotos(RuntimeEnvironment.getApplication(), "Camera", 1).get(0);
        login("lily", "choice123");
        ChoiceAssistantActivity chat = openChat();
        // Stored messages are counted first, so the later check proves that none was added.
        int before = server.state().messagesOf("10001").size();
        // The server's messages and the app's own welcome line.
        waitFor(() -> adapter(chat.findViewById(R.id.plv_content)).getCount() == before + 1);
        String upload = Urls.UPLOAD_TO_UPC;
        // Urls.UPLOAD_TO_UPC is static, so it is restored in finally even when the wait fails, and
        // later tests see the usual URL.
        Urls.UPLOAD_TO_UPC = server.url() + "/no_such_upload.jsp";
        try {
            chat.findViewById(R.id.iv_addPhoto).performClick();
            ShadowActivity.IntentForResult toAlbum = shadowOf(chat).getNextStartedActivityForResult();
            // What the album hands back once the photo is picked.
            Intent picked = new Intent().putExtra("isDone", true)
                    .putStringArrayListExtra("selectedImages", new java.util.ArrayList<>(java.util.Arrays.asList(path)));
            // Skips the album screens and delivers the result they would send: the
            // SEL_PHOTO_FROM_SYS code, isDone and the one picked path.
            shadowOf(chat).receiveResult(toAlbum.intent, SysAlbumDetailActivity.SEL_PHOTO_FROM_SYS, picked);
            waitFor(() -> toasted("图片发送失败，请重新发送"));
        } finally {
            Urls.UPLOAD_TO_UPC = upload;
        }
        // After the failed upload, no message is stored and no row is added.
        assertEquals(before, server.state().messagesOf("10001").size());
        assertEquals(before + 1, adapter(chat.findViewById(R.id.plv_content)).getCount());
    }

    /** Drawer → 我的消息 → its header. */
    private static ChoiceAssistantActivity openChat() {
        MainActivity main = start(MainActivity.class, new Intent());
        // The drawer must be open before its messages row can be tapped.
        openDrawer(main);
        main.findViewById(R.id.rlayout_news).performClick();
        UserMessageActivity messages = next(main, UserMessageActivity.class);
        ListView list = messages.findViewById(R.id.plv_content);
        ((HeaderViewListAdapter) list.getAdapter()).getView(2, null, list).performClick();
        return next(messages, ChoiceAssistantActivity.class);
    }

    private static ChoiceAssistantAdapter adapter(ListView list) {
        // Unwrapping the HeaderViewListAdapter gives positions without headers, so row 0 is the
        // first message.
        return (ChoiceAssistantAdapter) ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
    }

    private static String row(ListView list, int position, int id) {
        // Builds a new row for the position instead of reading a laid-out child, so rows off
        // screen can be read too.
        View row = adapter(list).getView(position, null, list);
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    private static Store.AssistMsg last() {
        List<Store.AssistMsg> all = server.state().messagesOf("10001");
        // When the user has no stored messages, index -1 makes get throw.
        return all.get(all.size() - 1);
    }
}
