/*
 * Drives an avatar change from start to finish. The user centre opens TakePicSelectDialog, which
 * takes an image from the gallery or the camera, sends it to the crop screen, then uploads the
 * cropped file to the local service's /user/update. The tests play the other apps by reading the
 * intents the chooser starts and feeding back results through Robolectric shadows, then check the
 * stored bytes, the request fields, the avatar URL and the toast.
 */
package com.ixdetro.video;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;

import com.ixdetro.video.controller.TakePicSelectDialog;
import com.ixdetro.video.controller.UserActivity;
import com.ixdetro.video.model.manager.UserManager;
import com.ixdetro.video.task.UploadUserHeadTask;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.Map;

import videoservice.VideoService;

/** Change the avatar from the user centre (pick, crop, upload). */
public class AvatarChangeTest extends AppTestBase {

    /**
     * Fixed bytes used as the image contents; the tests compare what the service stored with them.
     */
    private static final byte[] JPEG = {(byte) 0xff, (byte) 0xd8, (byte) 0xff, (byte) 0xe0, 0, 16, 'J', 'F', 'I', 'F', 0};

    /** Logs in and taps the avatar in the user centre; returns the chooser that opens. */
    private TakePicSelectDialog openChooser() {
        UserActivity user = Robolectric.buildActivity(UserActivity.class).setup().get();
        // The tap is made only after UserManager reports a logged-in user.
        waitFor(UserManager::isUserLogin);
        user.findViewById(R.id.user_avatar_iv).performClick();
        Intent intent = shadowOf(user).getNextStartedActivity();
        // The intent the tap started is used to build the chooser for real, and the user centre's
        // queue is cleared so nothing from it is left over.
        shadowOf(user).clearNextStartedActivities();
        return Robolectric.buildActivity(TakePicSelectDialog.class, intent).setup().get();
    }

    /** Plays the crop screen: crops its source (a file, or a gallery image) into the file it was given. */
    private static void crop(TakePicSelectDialog chooser, Uri source, boolean writes) throws Exception {
        // The crop intent must target the source, and its EXTRA_OUTPUT names the file the chooser
        // will read.
        Intent crop = shadowOf(chooser).getNextStartedActivityForResult().intent;
        assertEquals("com.android.camera.action.CROP", crop.getAction());
        assertEquals(source, crop.getData());
        Uri out = crop.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        if (writes) {
            // A file source, such as the camera shot, is copied byte for byte; a content source
            // has no file here, so JPEG is written. With writes false the output stays empty,
            // which plays a crop that produced nothing but still returns OK.
            byte[] image = "file".equals(source.getScheme()) ? Files.readAllBytes(new File(source.getPath()).toPath()) : JPEG;
            Files.write(new File(out.getPath()).toPath(), image);
        }
        // The result data is empty, so the chooser has to find the image in its own output file.
        shadowOf(chooser).receiveResult(crop, Activity.RESULT_OK, new Intent());
    }

    /** The media provider that a capture intent's file output is scanned into (the camera writes there). */
    public static class MediaStandIn extends ContentProvider {
        /**
         * Static, so the test can read the path after the provider instance has handled the call.
         */
        static String scanned;
        @Override public Bundle call(String method, String arg, Bundle extras) {
            // arg is the path of the file the camera is to write; the reply is a fixed content URI
            // under EXTRA_STREAM.
            scanned = arg;
            Bundle out = new Bundle();
            out.putParcelable(Intent.EXTRA_STREAM, Uri.parse("content://media/external/file/1"));
            return out;
        }
        @Override public boolean onCreate() { return true; }
        @Override public Cursor query(Uri u, String[] p, String s, String[] a, String o) { return null; }
        @Override public String getType(Uri uri) { return null; }
        @Override public Uri insert(Uri uri, ContentValues values) { return null; }
        @Override public int delete(Uri uri, String s, String[] a) { return 0; }
        @Override public int update(Uri uri, ContentValues v, String s, String[] a) { return 0; }
    }

    @Test
    public void galleryPickIsCroppedUploadedAndStored() throws Exception {
        TakePicSelectDialog chooser = openChooser();
        assertEquals(View.VISIBLE, chooser.findViewById(R.id.gender_title).getVisibility());
        // The service's record for this uid, read again after the upload to check the stored
        // bytes.
        VideoService.User u = service.userByUid(UserManager.getUserId());

        chooser.findViewById(R.id.gallery_select).performClick();
        Intent pick = shadowOf(chooser).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        Uri picked = Uri.parse("content://media/external/images/media/7");
        shadowOf(chooser).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(picked));
        crop(chooser, picked, true);
        assertEquals(View.GONE, chooser.findViewById(R.id.select_root).getVisibility());

        // The chooser finishes when the upload completes, so finishing marks the end of the
        // background work.
        waitFor(chooser::isFinishing);
        assertArrayEquals(JPEG, u.avatar);
        assertEquals(u.uid, service.lastParams("/user/update").get("uid"));
        assertEquals(service.url() + "/avatar/" + u.uid + "?v=1", UserManager.getAvatarUrl());
        assertEquals(chooser.getString(R.string.avatar_image_upload_successed), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void noStorageNoImageNoCropOrACancelStopsBeforeUpload() throws Exception {
        TakePicSelectDialog chooser = openChooser();
        // Storage is not mounted in this setup unless a test sets it, so the camera option only
        // toasts and starts nothing.
        chooser.findViewById(R.id.camera_select).performClick();
        assertEquals(chooser.getString(R.string.sdcard_no_mount), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(chooser).getNextStartedActivity());

        View gallery = chooser.findViewById(R.id.gallery_select);
        gallery.performClick();
        // OK with no data means no image URI.
        shadowOf(chooser).receiveResult(shadowOf(chooser).getNextStartedActivityForResult().intent, Activity.RESULT_OK, null);
        assertEquals(chooser.getString(R.string.image_not_exists), ShadowToast.getTextOfLatestToast());

        gallery.performClick();
        Uri picked = Uri.parse("content://media/external/images/media/7");
        shadowOf(chooser).receiveResult(shadowOf(chooser).getNextStartedActivityForResult().intent,
                Activity.RESULT_OK, new Intent().setData(picked));
        crop(chooser, picked, false);
        assertEquals(chooser.getString(R.string.image_crop_failed), ShadowToast.getTextOfLatestToast());
        // After a crop that wrote nothing, the chooser stays open for another try.
        assertFalse(chooser.isFinishing());

        gallery.performClick();
        shadowOf(chooser).receiveResult(shadowOf(chooser).getNextStartedActivityForResult().intent, Activity.RESULT_CANCELED, null);
        assertTrue(chooser.isFinishing());
        // None of the four stops reached the server.
        assertEquals(0, service.hits("/user/update"));
    }

    @Test
    public void cameraShotIsCroppedAndAFailedUploadKeepsTheOldAvatar() throws Exception {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        MediaStandIn.scanned = null;
        Robolectric.buildContentProvider(MediaStandIn.class).create(MediaStore.AUTHORITY);
        TakePicSelectDialog chooser = openChooser();
        String oldAvatar = UserManager.getAvatarUrl();

        chooser.findViewById(R.id.camera_select).performClick();
        Intent shoot = shadowOf(chooser).getNextStartedActivityForResult().intent;
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, shoot.getAction());
        // The path handed to the provider is where the camera would save; writing JPEG there plays
        // the shot.
        File shot = new File(MediaStandIn.scanned);
        Files.write(shot.toPath(), JPEG);
        // Set before the capture result, so the upload that follows fails.
        service.failAll = true;
        shadowOf(chooser).receiveResult(shoot, Activity.RESULT_OK, null);
        crop(chooser, Uri.fromFile(shot), true);

        waitFor(chooser::isFinishing);
        // The upload is tried exactly once, and the avatar URL stays as it was.
        assertEquals(1, service.hits("/user/update"));
        assertEquals(chooser.getString(R.string.avatar_image_upload_failed), ShadowToast.getTextOfLatestToast());
        assertEquals(oldAvatar, UserManager.getAvatarUrl());
    }

    @Test
    public void extraFieldsGoUpAsUtf8() throws Exception {
        // The task is run directly, without the screens, with a temporary image and one non-ASCII
        // extra field.
        File pic = File.createTempFile("head", ".jpg");
        Files.write(pic.toPath(), JPEG);
        // A one-element array lets the anonymous listener set the flag; either callback ends the
        // wait.
        boolean[] done = {false};
        UploadUserHeadTask task = new UploadUserHeadTask(Robolectric.buildActivity(Activity.class).setup().get(),
                Map.of("nickname", "小明"), pic.getPath());
        task.setUploadListener(new UploadUserHeadTask.UploadListener() {
            @Override public void onSuccess(int code, String responseStr) { done[0] = true; }
            @Override public void onFailure(int code, String errorResponse) { done[0] = true; }
        });
        task.execute();
        waitFor(() -> done[0]);
        assertEquals("小明", service.lastParams("/user/update").get("nickname"));
    }
}
