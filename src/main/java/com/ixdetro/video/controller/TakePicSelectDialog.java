/*
 * Lets the user pick a new avatar by camera or gallery, crop it to a square and upload it, all
 * inside one short-lived activity. A click starts the camera, which writes to mCaptureFile, or a
 * gallery pick, which returns a content Uri. onActivityResult sends either image to
 * startPhotoZoom, whose crop writes mAvatarFile. The crop result then starts UploadUserHeadTask
 * with the user id taken from the launch intent. The upload listener stores the returned user and
 * closes the activity, and any result other than RESULT_OK at any stage closes it at once.
 */
package com.ixdetro.video.controller;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixdetro.util.DeviceUtil;
import com.ixdetro.util.LogUtil;
import com.ixdetro.util.StorageUtil;
import com.ixdetro.util.ToastUtil;
import com.ixdetro.video.R;
import com.ixdetro.video.model.UserBean;
import com.ixdetro.video.model.manager.UserManager;
import com.ixdetro.video.task.UploadUserHeadTask;
import com.ixdetro.video.util.UmengAnaUtil;

import java.io.File;
import java.util.HashMap;

public class TakePicSelectDialog extends BaseActivity implements View.OnClickListener {

    public static final String tag = TakePicSelectDialog.class.getSimpleName();

    private TextView mTakePicByCamera;
    private TextView mTakePicGallery;

    /**
     * Request codes for the three chained activities; they must differ so onActivityResult can
     * tell which stage returned.
     */
    private static final int TAKE_PIC_CAMERA = 1;
    private static final int TAKE_PIC_GALLERY = 2;
    private static final int CROP_IMAGE = 3;

    private final File mExtStorageDir = Environment.getExternalStorageDirectory();
    private static final String AVATAR_FILE_NAME = "capture_head.jpg";
    /** The camera output, the source that cropping reads. */
    private final File mCaptureFile = new File(mExtStorageDir, AVATAR_FILE_NAME);
    /**
     * The crop output and the upload source. The camera writes to its own file (mCaptureFile),
     * since cropping deletes this one before it starts.
     */
    private File mAvatarFile = StorageUtil.getAvatarFile();
    /**
     * Read from the "UserId" extra in onCreate and sent as the "uid" upload parameter.
     */
    private String mUserId;

    private View rootView;
    private boolean mShowTitle;

    /**
     * The user id is read from UserManager here, at launch time, so the upload names the user who
     * was current when the chooser opened.
     */
    public static void launch(Context context,boolean show_title) {
        Intent intent = new Intent(context, TakePicSelectDialog.class);
        intent.putExtra("UserId", UserManager.getUserId());
        intent.putExtra("show_title",show_title);
        context.startActivity(intent);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // requestWindowFeature must run before setContentView; a failure is only logged so the
        // layout still loads.
        try {
            requestWindowFeature(Window.FEATURE_NO_TITLE);
        } catch (Exception e) {
            e.printStackTrace();
        }
        setContentView(R.layout.user_pick_select);
        mUserId = getIntent().getStringExtra("UserId");
        mShowTitle = getIntent().getBooleanExtra("show_title",false);

        initView();
        initViewListener();
    }

    private void initView() {
        mTakePicByCamera = (TextView) this.findViewById(R.id.camera_select);
        mTakePicGallery = (TextView) this.findViewById(R.id.gallery_select);
        rootView = findViewById(R.id.select_root);
        mTakePicByCamera.setText(R.string.camera);
        mTakePicGallery.setText(R.string.gallery);

        // With a title the root is given a fixed height of 160 dp, and the title and its divider
        // line are shown.
        if(mShowTitle){
            // The copied params keep the root's current width; only the height is replaced.
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(rootView.getLayoutParams());
            lp.height = DeviceUtil.dip2px(rootView.getContext(),160);
            rootView.setLayoutParams(lp);

            findViewById(R.id.gender_title).setVisibility(View.VISIBLE);
            findViewById(R.id.gender_title_line).setVisibility(View.VISIBLE);
        }

    }

    private void initViewListener() {
        mTakePicByCamera.setOnClickListener(this);
        mTakePicGallery.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.camera_select:
                UmengAnaUtil.anaOtherOp(v.getContext(),"modify_avatar_camera");
                // The capture is written to mCaptureFile, so the camera is only offered while
                // external storage is mounted.
                if (DeviceUtil.isSDCardMounted()) {
                    try {
                        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                        // The parent folder must exist before the camera can write there. Deleting
                        // an old capture makes the exists() check in onActivityResult prove that
                        // this capture was written.
                        if (!mCaptureFile.getParentFile().exists()) {
                            mCaptureFile.getParentFile().mkdirs();
                        }
                        if (mCaptureFile.exists()) {
                            mCaptureFile.delete();
                        }
                        // Because EXTRA_OUTPUT is given, the camera writes the full image to this
                        // file. That is why the camera result is read from the file and not from
                        // the result intent.
                        Uri uri = Uri.fromFile(mCaptureFile);
                        intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
                        startActivityForResult(intent, TAKE_PIC_CAMERA);
                    } catch (Exception e) {
                        e.printStackTrace();
                        ToastUtil.showToast(this, R.string.cannot_open_camera);
                    }
                } else {
                    ToastUtil.showToast(this, R.string.sdcard_no_mount);
                }
                break;
            case R.id.gallery_select:
                UmengAnaUtil.anaOtherOp(v.getContext(), "modify_avatar_gallery");
                try {
                    // The picked image comes back as a Uri in the result intent's data.
                    Intent intent = new Intent(Intent.ACTION_PICK,
                            MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                    startActivityForResult(intent, TAKE_PIC_GALLERY);
                } catch (Exception e) {
                    e.printStackTrace();
                    ToastUtil.showToast(this, R.string.cannot_open_photos);
                }
                break;
        }
    }

    /**
     * Asks the system crop activity for a 1:1, 400 by 400 JPEG written to mAvatarFile. The result
     * is handled under CROP_IMAGE. If no crop activity exists, a toast is shown and the chooser
     * stays open.
     */
    public void startPhotoZoom(Uri uri) {
        try {
            Intent intent = new Intent("com.android.camera.action.CROP");
            intent.setDataAndType(uri, "image/*");
            // crop=true是设置在开启的Intent中设置显示的view可以剪裁
            intent.putExtra("crop", "true");

            // aspectX aspectY 是宽高的比例，这里设置正方形
            intent.putExtra("aspectX", 1);
            intent.putExtra("aspectY", 1);

            // outputX,outputY 是剪裁图片的宽高
            intent.putExtra("outputX", 400);
            intent.putExtra("outputY", 400);
            // With return-data false the crop is not returned as a bitmap in the result; it is
            // read from the EXTRA_OUTPUT file.
            intent.putExtra("return-data", false);
            intent.putExtra("scale", true);

            if (!mAvatarFile.getParentFile().exists()) {
                mAvatarFile.getParentFile().mkdirs();
            }
            // Removing the previous avatar makes mAvatarFile.exists() after CROP_IMAGE mean that
            // this crop produced output.
            if (mAvatarFile.exists()) {
                mAvatarFile.delete();
            }
            Uri out = Uri.fromFile(mAvatarFile);
            intent.putExtra(MediaStore.EXTRA_OUTPUT, out);
            intent.putExtra("return-data", false);
            // toString of the enum constant gives "JPEG", the format name passed to the crop
            // activity.
            intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
            intent.putExtra("noFaceDetection", true); // no face detection
            startActivityForResult(intent, CROP_IMAGE);
        } catch (Exception e) {
            e.printStackTrace();
            ToastUtil.showToast(this, R.string.system_no_image_crop);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {
            if (requestCode == TAKE_PIC_CAMERA) {
                // Only the file is checked here, since the camera's data intent can be null when
                // EXTRA_OUTPUT is used.
                if (mCaptureFile.exists()) {
                    Uri imageCaptureUri = Uri.fromFile(mCaptureFile);
                    startPhotoZoom(imageCaptureUri);
                } else {
                    ToastUtil.showToast(this, R.string.image_not_exists);
                }
            } else if (requestCode == TAKE_PIC_GALLERY) {
                // A gallery result without data has no Uri to crop, so a toast is shown and the
                // chooser stays open.
                if (data != null) {
                    Uri imageGalleryUri = data.getData();
                    startPhotoZoom(imageGalleryUri);
                } else {
                    ToastUtil.showToast(this, R.string.image_not_exists);
                }
            } else if (requestCode == CROP_IMAGE) {
                // 处理结果 得到剪裁后的结果再显示在界面上
                if (data != null) {
                    if (mAvatarFile.exists()) {
                        // Hiding the chooser stops further taps while the upload runs; the
                        // activity stays until a listener callback finishes it.
                        rootView.setVisibility(View.GONE);
                        String path = mAvatarFile.getPath();
                        HashMap<String, String> params = new HashMap<String, String>();
                        params.put("uid", mUserId);
                        UploadUserHeadTask uploadTask = new UploadUserHeadTask(this, params, path);
                        // On success the response is parsed into a UserBean; a null bean leaves
                        // UserManager unchanged but the success toast still shows. Both callbacks
                        // close the activity unless it is already finishing.
                        uploadTask.setUploadListener(new UploadUserHeadTask.UploadListener() {
                            @Override
                            public void onSuccess(int statsCode, String response) {
                                LogUtil.i(tag, "onSuccess response = " + response);
                                if (getApplicationContext() != null) {
                                    UserBean bean = UserBean.getMetaInfo()
                                            .getItemFromJson(response);
                                    if (bean != null) {
                                        UserManager.setBean(bean);
                                    }
                                    ToastUtil.showToast(getApplicationContext(),
                                            R.string.avatar_image_upload_successed);
                                    if (!isFinishing()) {
                                        finish();
                                    }
                                }
                            }

                            @Override
                            public void onFailure(int statsCode, String response) {
                                if (getApplicationContext() != null) {
                                    ToastUtil.showToast(getApplicationContext(),
                                            R.string.avatar_image_upload_failed);
                                    if (!isFinishing()) {
                                        finish();
                                    }
                                }
                            }
                        });
                        uploadTask.execute();
                    } else {
                        ToastUtil.showToast(this, R.string.image_crop_failed);
                    }
                } else {
                    ToastUtil.showToast(this, R.string.image_not_exists);
                }
            }
        } else {
            // A cancelled camera, gallery or crop step closes the whole chooser.
            finish();
        }
    }
}
