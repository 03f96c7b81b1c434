package cn.com.syrerel.choice.widget.cropphoto;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import cn.com.pc.framwork.utils.app.ToastUtils;
import cn.com.syrerel.choice.R;
import cn.com.syrerel.choice.base.BaseActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * The app's crop screen (action CropPhotoUtils.ACTION_CROP_IMAGE): shows the centred square of the
 * picture at image_uri; "完成" saves it as a JPEG under path/name and returns RESULT_OK with its
 * file Uri under CROP_IMAGE_URI, "取消" returns RESULT_CANCELED.
 */
public class CropPhotoActivity extends BaseActivity implements View.OnClickListener {

    /** Longest side of the saved square, so an avatar stays well under the upload limit. */
    private static final int MAX_SIZE = 640;

    private ImageView iv_crop;
    private Uri imageUri;
    private String dirPath;
    private String name;
    private Bitmap cropped;

    @Override
    protected void getBundleData(Intent intent) {
        imageUri = intent.getParcelableExtra(CropPhotoUtils.IMAGE_URI);
        dirPath = intent.getStringExtra(CropPhotoUtils.CROP_PHOTO_DIR_PATH);
        name = intent.getStringExtra(CropPhotoUtils.CROP_PHOTO_NAME);
    }

    @Override
    protected void loadViewLayout() {
        setContentView(R.layout.activity_crop_photo);
    }

    @Override
    protected void findViewById() {
        iv_crop = (ImageView) findViewById(R.id.iv_crop);
    }

    @Override
    protected void setListener() {
        findViewById(R.id.tv_cancel).setOnClickListener(this);
        findViewById(R.id.tv_ok).setOnClickListener(this);
    }

    @Override
    protected void init() {
        Bitmap photo = imageUri == null ? null : CropPhotoUtils.getBitmap(this, imageUri);
        if (photo == null) {
            ToastUtils.show(this, "图片读取失败", Toast.LENGTH_SHORT);
            setResult(RESULT_CANCELED);
            finish();
            return;
        }
        cropped = centreSquare(photo);
        iv_crop.setImageBitmap(cropped);
    }

    /** The largest centred square of the picture, scaled down to MAX_SIZE at most. */
    static Bitmap centreSquare(Bitmap photo) {
        int side = Math.min(photo.getWidth(), photo.getHeight());
        Bitmap square = Bitmap.createBitmap(photo, (photo.getWidth() - side) / 2,
                (photo.getHeight() - side) / 2, side, side);
        return side > MAX_SIZE ? Bitmap.createScaledBitmap(square, MAX_SIZE, MAX_SIZE, true) : square;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_ok:
                Uri saved = save();
                if (saved == null) {
                    ToastUtils.show(this, "图片保存失败", Toast.LENGTH_SHORT);
                    return;
                }
                Intent data = new Intent();
                data.putExtra(CropPhotoUtils.CROP_IMAGE_URI, saved);
                setResult(RESULT_OK, data);
                finish();
                break;
            case R.id.tv_cancel:
                setResult(RESULT_CANCELED);
                finish();
                break;
            default:
                break;
        }
    }

    /** Writes the square under path/name (CropPhotoUtils names it); null when that fails. */
    private Uri save() {
        File dir = new File(dirPath == null ? getCacheDir().getPath() : dirPath);
        if (!dir.isDirectory() && !dir.mkdirs()) {
            return null;
        }
        File file = CropPhotoUtils.getCropPhoto(dir, name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            if (!cropped.compress(Bitmap.CompressFormat.JPEG, 90, out)) {
                return null;
            }
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
        return Uri.fromFile(file);
    }
}
