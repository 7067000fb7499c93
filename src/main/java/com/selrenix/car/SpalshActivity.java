/*
 * Shows the cached splash image from files/Spalsh.jpg when it exists and starts SpalshImage to
 * refresh it. On first run it stores a device UUID as the Udid, then routes the user. With no
 * saved TOKEN it goes straight to LoginActivity. Otherwise /Account/VerifyToken decides: a true
 * Status sets the session in TokenManager and opens NavigationActivity, while a false Status or a
 * failed request opens LoginActivity.
 */
package com.selrenix.car;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.widget.ImageView;

import com.alibaba.fastjson.JSON;
import com.selrenix.car.Manager.TokenManager;
import com.selrenix.car.model.TokenModel;
import com.selrenix.car.utils.SpalshImage;

import java.io.File;
import java.util.HashMap;

/**
 * 启动页：显示缓存的启动图，校验保存的令牌后进入导航页或登录页。
 */
public class SpalshActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_spalsh);
        File file = new File(getFilesDir() + "/Spalsh.jpg");
        if (file.exists()) {
            ((ImageView) findViewById(R.id.spalsh_image)).setImageBitmap(BitmapFactory.decodeFile(file.getAbsolutePath()));
        }
        // 更新启动图缓存
        new SpalshImage(this).start();

        // If getUUID returns null the Udid stays unset, and the next launch tries again.
        if (!Udid.exists(this)) {
            String uuid = new DeviceInfo(this).getUUID();
            if (uuid != null) {
                Udid.setUdid(uuid, this);
            }
        }

        // A missing key defaults to "", so a device that has never logged in takes the same path
        // as an empty token.
        String token = getSharedPreferences("userInfo", Context.MODE_PRIVATE).getString("TOKEN", "");
        if (token.isEmpty()) {
            open(LoginActivity.class);
            return;
        }
        NetClient.https(Address.address + "/Account/VerifyToken", new HashMap<String, Object>() {{
            this.put("Token", token);
            this.put("Udid", Udid.getUdid(SpalshActivity.this));
        }}, new NetClient.OnHttpsListener() {
            @Override
            public void OnSuccess(String s) {
                TokenModel model = JSON.parseObject(s, TokenModel.class);
                if (model.Status) {
                    TokenManager.getManager(token, model.UserInfo);
                    open(NavigationActivity.class);
                } else {
                    open(LoginActivity.class);
                }
            }

            @Override
            public void OnFail(String s) {
                open(LoginActivity.class);
            }

            @Override
            public void OnData(byte[] data) {

            }
        });
    }

    /**
     * Posts to the UI thread so the network callbacks can call it from any thread; finish removes
     * the splash from the back stack.
     */
    private void open(Class<?> cls) {
        runOnUiThread(() -> {
            startActivity(new Intent(SpalshActivity.this, cls));
            finish();
        });
    }
}
