/*
 * Exercises the personal-info screen of the test account 10001. Each test starts from
 * personalInfo, which waits until the shown birthday equals the server's, so the profile is loaded
 * before any edit. Pickers are driven through the popup held in the static
 * PersonalInfoPopupWindowUtils.pw_picker, and each edit is confirmed by saved, which waits for the
 * row label and then checks the toast. The avatar test writes a real JPEG, returns it as the album
 * or camera result, runs it through CropPhotoActivity, and decodes the uploaded bytes to check the
 * crop.
 */
package cn.com.syrerel.choice.module.infocenter.setting;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import cn.com.syrerel.choice.R;
import cn.com.syrerel.choice.module.infocenter.login.AccountFlow;
import cn.com.syrerel.choice.module.main.MainActivity;
import cn.com.syrerel.choice.server.Store;
import cn.com.syrerel.choice.widget.cropphoto.CropPhotoActivity;
import cn.com.syrerel.choice.widget.cropphoto.CropPhotoUtils;
import cn.com.syrerel.choice.widget.weelview.WheelView;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * PersonalInfoActivity, from the drawer's avatar: gender, city and birthday pickers, the
 * nickname screen and the avatar through the crop screen, each saved on the server.
 */
public class PersonalInfoActivityTest extends AccountFlow {

    /** lily's personal info, with her profile loaded from the server. */
    private static PersonalInfoActivity personalInfo() {
        login("lily", "choice123");
        MainActivity main = mainScreen();
        openDrawer(main);
        main.findViewById(R.id.iv_author_image).performClick();
        PersonalInfoActivity info = next(main, PersonalInfoActivity.class);
        // The birthday label is filled from the server's profile, so matching the server's value
        // signals that the profile has been loaded.
        waitFor(() -> label(info, R.id.tv_birthday).equals(server.state().user("10001").birthday));
        return info;
    }

    private static String label(PersonalInfoActivity info, int id) {
        return ((TextView) info.findViewById(id)).getText().toString();
    }

    /** The popup PersonalInfoPopupWindowUtils shows now. */
    private static View popup() {
        // pw_picker is static, so this returns whichever popup the last tap opened; the row must
        // be tapped first.
        return PersonalInfoPopupWindowUtils.pw_picker.getContentView();
    }

    private static void saved(PersonalInfoActivity info, int label, String value) {
        // The toast is read only after the label shows the new value, so it belongs to this save.
        waitFor(() -> label(info, label).equals(value));
        assertEquals("修改成功", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void genderCityAndBirthdayAreSavedOnTheServer() {
        PersonalInfoActivity info = personalInfo();
        assertEquals("1995-06-01", label(info, R.id.tv_birthday));
        assertEquals("女", label(info, R.id.tv_gender));
        // This Store.User is the server's record itself, so later asserts on it see each save
        // without reloading.
        Store.User lily = server.state().user("10001");

        info.findViewById(R.id.rlayout_gender).performClick();
        popup().findViewById(R.id.tv_man).performClick();
        saved(info, R.id.tv_gender, "男");
        // The server keeps gender as a number, and the man option is stored as 1.
        assertEquals(1, lily.sex);

        // the wheels as a user leaves them: 浙江省, then its second city
        info.findViewById(R.id.rlayout_city).performClick();
        View city = popup();
        ((WheelView) city.findViewById(R.id.wv_provine)).setCurrentItem(3);
        ((WheelView) city.findViewById(R.id.wv_city)).setCurrentItem(1);
        // iv_ok reads the wheels' current items, which setCurrentItem moved directly without
        // scrolling. Province index 3 with city index 1 is expected to give 宁波市.
        city.findViewById(R.id.iv_ok).performClick();
        saved(info, R.id.tv_cityName, "宁波市");
        assertEquals("宁波市", lily.city);

        info.findViewById(R.id.rlayout_birthday).performClick();
        View date = popup();
        // The year wheel opens on the stored 1995 at index 95, so index 0 is 1900 and index 90 is
        // 1990.
        assertEquals(95, ((WheelView) date.findViewById(R.id.year)).getCurrentItem());
        ((WheelView) date.findViewById(R.id.year)).setCurrentItem(90);
        ((WheelView) date.findViewById(R.id.month)).setCurrentItem(2);
        ((WheelView) date.findViewById(R.id.day)).setCurrentItem(14);
        // Month index 2 and day index 14 are zero-based, giving March 15, hence 1990-03-15 below.
        date.findViewById(R.id.iv_ok).performClick();
        saved(info, R.id.tv_birthday, "1990-03-15");
        assertEquals("1990-03-15", lily.birthday);
    }

    @Test
    public void theNicknameKeepsToTenCharactersWithoutEmoji() {
        PersonalInfoActivity info = personalInfo();
        info.findViewById(R.id.rlayout_nickName).performClick();
        // The nickname screen is started without an immediate record, so the test waits until the
        // start is recorded before next takes it.
        waitFor(() -> shadowOf(info).peekNextStartedActivity() != null);
        ChangeNameActivity change = next(info, ChangeNameActivity.class);
        EditText name = change.findViewById(R.id.et_nickname);

        // Eleven characters, one over the limit: the field keeps the first ten and shows the limit
        // toast.
        keys(name, "一二三四五六七八九十百");
        assertEquals("昵称不得超过10个字", ShadowToast.getTextOfLatestToast());
        assertEquals("一二三四五六七八九十", name.getText().toString());
        // The emoji is a single code point stored as a surrogate pair. keys inserts both halves in
        // one edit, so the field's filter sees the whole emoji.
        keys(name, "莉莉\uD83D\uDE00");
        assertEquals("不支持emoji表情", ShadowToast.getTextOfLatestToast());

        keys(name, "莉莉酱");
        // keys cleared the field first, so only the valid name is submitted.
        change.findViewById(R.id.bt_commit).performClick();
        waitFor(change::isFinishing);
        assertEquals("修改成功", ShadowToast.getTextOfLatestToast());
        assertEquals("莉莉酱", server.state().user("10001").nickName);
    }

    /** Clears the field and types the text key by key at the cursor, as a keyboard does. */
    private static void keys(EditText field, String text) {
        field.requestFocus();
        field.setText("");
        // Each code point is inserted at the cursor as its own edit, so input filters see one
        // keystroke at a time rather than one setText of the whole string.
        text.codePoints().forEach(c -> field.getText().insert(field.getSelectionStart(), new String(Character.toChars(c))));
    }

    /** A 300x200 picture (red left half, blue right half) as a camera or gallery saves it. */
    private static void writePicture(File file) throws IOException {
        // The colour split falls at x=150. A centred 200x200 square of this picture spans x=50 to
        // 250, half red and half blue.
        Bitmap picture = Bitmap.createBitmap(300, 200, Bitmap.Config.ARGB_8888);
        picture.eraseColor(Color.RED);
        new Canvas(picture).drawRect(150, 0, 300, 200, paint(Color.BLUE));
        // The camera's output path may sit in a directory that does not exist yet, so the parent
        // directories are created first.
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            // JPEG at quality 95 is lossy, so decoded pixels are compared through near rather than
            // exactly.
            picture.compress(Bitmap.CompressFormat.JPEG, 95, out);
        }
    }

    private static Paint paint(int color) {
        Paint paint = new Paint();
        paint.setColor(color);
        return paint;
    }

    /** Crops through the app's crop screen (found by its action) and hands the result back. */
    private static void crop(PersonalInfoActivity info) {
        // Takes the crop request the activity started for a result. The album or camera result
        // must already have been delivered, or this start is not there yet.
        Intent request = shadowOf(info).getNextStartedActivityForResult().intent;
        assertEquals(CropPhotoUtils.ACTION_CROP_IMAGE, request.getAction());
        // Resolving the action through the package manager checks that the manifest routes it to
        // CropPhotoActivity, not only that an intent names it.
        ResolveInfo handler = info.getPackageManager().resolveActivity(request, 0);
        assertEquals(CropPhotoActivity.class.getName(), handler.activityInfo.name);
        // The crop screen gets a copy of the request, with the extras the activity put in.
        CropPhotoActivity cropScreen = start(CropPhotoActivity.class, new Intent(request));
        cropScreen.findViewById(R.id.tv_ok).performClick();
        assertTrue(cropScreen.isFinishing());
        // The crop screen's result is delivered against the original request, which is what lets
        // the activity upload the cropped picture.
        shadowOf(info).receiveResult(request, shadowOf(cropScreen).getResultCode(), shadowOf(cropScreen).getResultIntent());
    }

    /**
     * Native graphics mode is used so that compress, decode and getPixel work on real pixel data.
     */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void anAvatarFromTheAlbumOrCameraIsCroppedAndUploaded() throws IOException {
        PersonalInfoActivity info = personalInfo();
        shadowOf(info.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.CAMERA);
        Store.User lily = server.state().user("10001");

        // from the album
        File album = new File(info.getCacheDir(), "DCIM/album.jpg");
        writePicture(album);
        info.findViewById(R.id.rlayout_avatar).performClick();
        // The popup field is read only after the avatar tap has filled it.
        waitFor(() -> PersonalInfoPopupWindowUtils.pw_picker != null);
        popup().findViewById(R.id.tv_fromSystemAlbum).performClick();
        Intent pick = shadowOf(info).getNextStartedActivityForResult().intent;
        // The album answer carries the picked picture as a file URI in the result intent's data.
        shadowOf(info).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(album)));
        crop(info);
        waitFor(() -> "上传成功".equals(ShadowToast.getTextOfLatestToast()));
        Bitmap uploaded = BitmapFactory.decodeByteArray(lily.avatar, 0, lily.avatar.length);
        // The upload is 200x200 at the same scale as the picture. Its x=20 lies at x=70 of the
        // original (red side), and its x=180 at x=230 (blue side).
        assertEquals(200, uploaded.getWidth());
        assertEquals(200, uploaded.getHeight());
        // the centred square: half red, half blue
        assertEquals(Color.RED, near(uploaded.getPixel(20, 100)));
        assertEquals(Color.BLUE, near(uploaded.getPixel(180, 100)));

        // from the camera
        lily.avatar = null;
        info.findViewById(R.id.rlayout_avatar).performClick();
        waitFor(() -> PersonalInfoPopupWindowUtils.pw_picker != null);
        popup().findViewById(R.id.tv_takePhoto).performClick();
        Intent camera = shadowOf(info).getNextStartedActivityForResult().intent;
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        // The camera intent names where the picture must be written. The test writes the picture
        // there and answers RESULT_OK with no data intent.
        Uri output = camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        writePicture(new File(output.getPath()));
        shadowOf(info).receiveResult(camera, Activity.RESULT_OK, null);
        crop(info);
        waitFor(() -> lily.avatar != null);
    }

    /** The pure colour a JPEG pixel is close to, else the pixel itself. */
    private static int near(int pixel) {
        // A pixel counts as the pure colour when each of its red, green and blue channels differs
        // by less than 40. For example, (230, 20, 25) counts as red. Otherwise the pixel is
        // returned unchanged, so a failed assert shows the real value.
        for (int colour : new int[]{Color.RED, Color.BLUE}) {
            if (Math.abs(Color.red(pixel) - Color.red(colour)) < 40 && Math.abs(Color.green(pixel) - Color.green(colour)) < 40
                    && Math.abs(Color.blue(pixel) - Color.blue(colour)) < 40) {
                return colour;
            }
        }
        return pixel;
    }
}
