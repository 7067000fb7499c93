/*
 * Lets the user resubmit verification details: a name, a company that may be left empty, and a
 * photo picked through Album. onChoose compresses the picked image, saves it to the cache as
 * verify.jpg, previews it and sets path. onSubmit needs a non-empty name and that path, then
 * uploads all three with the session token on a worker thread. On success it sets the cached user
 * info's Verify to 1 and returns RESULT_OK with verify=true; otherwise it toasts the server's
 * Error or the exception message.
 */
package com.selrenix.car;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import com.selrenix.car.Manager.TokenManager;
import com.selrenix.car.UI.LoadDialog;
import com.selrenix.car.utils.ImageUtil;
import com.yanzhenjie.album.Album;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class ReEditUserActivity extends Activity {
    /**
     * Only onChoose sets this; it stays null until a photo has been picked, and onSubmit treats
     * null as missing input.
     */
    private String path;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        DnaApplication.getInstance().addActivity(this);
        setContentView(R.layout.activity_re_edit_user);
    }

    public void onChoose(View view) {
        Album.image(this).singleChoice().onResult((requestCode, result) -> {
            // 压缩证件照片后保存到缓存目录
            Bitmap bitmap = ImageUtil.sizeCompres(result.get(0).getPath(), 1000, 1000);
            // Every pick overwrites the same cache file, so only the latest photo is uploaded.
            path = getCacheDir() + "/verify.jpg";
            ImageUtil.saveImage(bitmap, path);
            ((ImageView) findViewById(R.id.photo)).setImageBitmap(bitmap);
        }).start();
    }

    public void onSubmit(View view) {
        final String name = ((EditText) findViewById(R.id.name)).getText().toString();
        final String company = ((EditText) findViewById(R.id.company)).getText().toString();
        // Company is not checked, so only the name and a picked photo are required.
        if (name.equals("") || path == null) {
            Toast.makeText(this, "请填写姓名并选择证件照片", Toast.LENGTH_LONG).show();
            return;
        }
        final LoadDialog dialog = new LoadDialog(this, 0, "正在上传");
        dialog.show();
        // The upload runs off the UI thread, and each outcome returns to the UI thread to dismiss
        // the dialog.
        new Thread(() -> {
            String error;
            try {
                Map<String, Object> params = new HashMap<String, Object>();
                params.put("Token", TokenManager.getManager().getToken());
                params.put("Name", name);
                params.put("Company", company);
                JSONObject js = new JSONObject(HttpClient.uploadFile(Address.address + "/Account/UpVerifyInfo", params, path, "verify.jpg"));
                // getString also turns a JSON boolean true into "true", so either form counts as
                // success.
                if (js.getString("Status").equals("true")) {
                    TokenManager.getManager().getUserInfo().Verify = 1;
                    runOnUiThread(() -> {
                        dialog.dismiss();
                        setResult(RESULT_OK, new Intent().putExtra("verify", true));
                        finish();
                    });
                    return;
                }
                error = js.getString("Error");
            } catch (Exception e) {
                error = e.getMessage();
            }
            // Copied into a final local because the lambda below cannot capture error, which is
            // assigned in more than one branch.
            final String message = error;
            runOnUiThread(() -> {
                dialog.dismiss();
                Toast.makeText(ReEditUserActivity.this, message + "", Toast.LENGTH_LONG).show();
            });
        }).start();
    }
}
