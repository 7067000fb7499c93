package com.selrenix.car;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;

import com.selrenix.car.Manager.TokenManager;
import com.yanzhenjie.album.AlbumFile;
import com.yanzhenjie.album.ui.AlbumActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;

public class VerifyUploadTest extends AppCase {

    private ReEditUserActivity fill(String name) throws Exception {
        ReEditUserActivity activity = Robolectric.setupActivity(ReEditUserActivity.class);
        ((EditText) activity.findViewById(R.id.name)).setText(name);
        ((EditText) activity.findViewById(R.id.company)).setText("市公安局刑侦支队");
        ImageView photo = activity.findViewById(R.id.photo);
        photo.performClick();
        assertEquals(AlbumActivity.class.getName(), nextStarted(activity).getComponent().getClassName());
        // the picker hands its choice back as album does when the user ticks a photo
        File file = new File(activity.getCacheDir(), "card.png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        AlbumFile chosen = new AlbumFile();
        chosen.setPath(file.getPath());
        ArrayList<AlbumFile> result = new ArrayList<>();
        result.add(chosen);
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
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertTrue(shadowOf(activity).getResultIntent().getBooleanExtra("verify", false));
        assertEquals(1, TokenManager.getManager().getUserInfo().Verify);
    }

    @Test
    public void emptyNameOrRefusedTokenToasts() throws Exception {
        login("trainee");
        ReEditUserActivity activity = fill("");
        assertEquals("请填写姓名并选择证件照片", ShadowToast.getTextOfLatestToast());
        TokenManager.getManager("expired", TokenManager.getManager().getUserInfo());
        activity = fill("李娜");
        waitFor(() -> "用户令牌已失效，请重新登录".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(activity.isFinishing());
        assertEquals(0, TokenManager.getManager().getUserInfo().Verify);
    }
}
