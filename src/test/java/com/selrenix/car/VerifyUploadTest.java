/*
 * Tests the upload of verification papers. fill builds the screen, types a name and a company,
 * taps the photo to open the album picker, saves the given bitmap as a PNG in the cache and hands
 * it back through the picker's result callback, then presses the submit button. The tests check
 * that a successful submit finishes with a verify result, that a photo which cannot be compressed
 * below 100 KB is still saved and sent, and the toasts for a missing name or an expired token.
 */
package com.selrenix.car;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;

import com.selrenix.car.Manager.TokenManager;
import com.yanzhenjie.album.AlbumFile;
import com.yanzhenjie.album.ui.AlbumActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Random;

public class VerifyUploadTest extends AppCase {

    private ReEditUserActivity fill(String name) throws Exception {
        // The default photo is a blank 40 by 30 bitmap.
        return fill(name, Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888));
    }

    private ReEditUserActivity fill(String name, Bitmap card) throws Exception {
        ReEditUserActivity activity = Robolectric.setupActivity(ReEditUserActivity.class);
        ((EditText) activity.findViewById(R.id.name)).setText(name);
        ((EditText) activity.findViewById(R.id.company)).setText("市公安局刑侦支队");
        ImageView photo = activity.findViewById(R.id.photo);
        photo.performClick();
        // Tapping the photo must open the album picker; its result is delivered below.
        assertEquals(AlbumActivity.class.getName(), nextStarted(activity).getComponent().getClassName());
        // the picker hands its choice back as album does when the user ticks a photo
        File file = new File(activity.getCacheDir(), "card.png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            card.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        AlbumFile chosen = new AlbumFile();
        chosen.setPath(file.getPath());
        ArrayList<AlbumFile> result = new ArrayList<>();
        result.add(chosen);
        // Calls the picker's static result callback with one file, as the album library does when
        // the user ticks a photo; this comes after the tap that opened the picker.
        AlbumActivity.sResult.onAction(0, result);
        assertTrue(photo.getDrawable() != null);
        ((ViewGroup) photo.getParent()).getChildAt(4).performClick();
        return activity;
    }

    @Test
    public void chosenPhotoUploadedAndVerifySentBack() throws Exception {
        login("trainee");
        ReEditUserActivity activity = fill("李娜");
        waitFor(activity::isFinishing);
        // A successful submit finishes with RESULT_OK and the verify flag, which the settings
        // screen turns into its waiting label.
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertTrue(shadowOf(activity).getResultIntent().getBooleanExtra("verify", false));
        // Verify 1 means submitted and waiting; the local session is updated as well.
        assertEquals(1, TokenManager.getManager().getUserInfo().Verify);
    }

    /** Native graphics: a 1000x1000 photo of fine black and white dots stays above 100 KB as JPEG even at quality 0. */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void photoThatStaysLargeIsStillSavedAndUploaded() throws Exception {
        login("trainee");
        // One million random black or white pixels from a fixed seed give the same noisy image on
        // every run, too detailed for JPEG to shrink below 100 KB.
        int[] dots = new int[1000 * 1000];
        Random random = new Random(1);
        for (int i = 0; i < dots.length; i++) dots[i] = random.nextBoolean() ? Color.BLACK : Color.WHITE;
        ReEditUserActivity activity = fill("李娜", Bitmap.createBitmap(dots, 1000, 1000, Bitmap.Config.ARGB_8888));
        waitFor(activity::isFinishing);
        // The screen finished and the saved verify.jpg is still over 100 KB, so the upload went
        // ahead with the large file.
        assertTrue(new File(activity.getCacheDir(), "verify.jpg").length() > 100 * 1024);
    }

    @Test
    public void emptyNameOrRefusedTokenToasts() throws Exception {
        login("trainee");
        ReEditUserActivity activity = fill("");
        // An empty name is refused with a toast before anything is sent.
        assertEquals("请填写姓名并选择证件照片", ShadowToast.getTextOfLatestToast());
        // Replaces the session token with one the backend never issued, keeping the user info.
        TokenManager.getManager("expired", TokenManager.getManager().getUserInfo());
        activity = fill("李娜");
        waitFor(() -> "用户令牌已失效，请重新登录".equals(ShadowToast.getTextOfLatestToast()));
        // The refused token leaves the screen open and the local Verify at 0.
        assertFalse(activity.isFinishing());
        assertEquals(0, TokenManager.getManager().getUserInfo().Verify);
    }
}
