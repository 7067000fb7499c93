/*
 * Settings screen that shows the signed-in user's display name, company and verification state,
 * all read from the shared TokenManager user info. Button handlers open other screens, check for
 * an app update, rename the user, or log out. The update check and the rename run on background
 * threads and post their results back with runOnUiThread. The update check may first ask the user
 * through a DialogHandler message and wait on a looper of its own until the answer arrives.
 * onUpVerifyInfo and onActivityResult share request code 1 to update the verification text.
 */
package com.selrenix.car;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.selrenix.car.Manager.TokenManager;
import com.selrenix.car.model.UserInfo;
import com.selrenix.car.utils.DialogButtonType;
import com.selrenix.car.utils.DialogHandler;
import com.selrenix.car.utils.DialogResultType;
import com.selrenix.car.utils.DialogThread;
import com.selrenix.car.utils.Tools;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class SettingActivity extends Activity {
    private TokenManager tokenManager;
    private Handler uiHandler;
    TextView verify;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        DnaApplication.getInstance().addActivity(this);
        setContentView(R.layout.setting);
        tokenManager = TokenManager.getManager();
        UserInfo info = tokenManager.getUserInfo();
        // This handler is handed to the DialogThread created in onUpdate.
        uiHandler = new DialogHandler(this);
        TextView displayNameTextView = (TextView) findViewById(R.id.displayname);
        Log.d("jsh", "onCreate: ++++++------------+++++++" + info);
        displayNameTextView.setText(info.DisplayName);
        TextView companyTextView = (TextView) findViewById(R.id.company);
        companyTextView.setText(info.Company);
        verify = (TextView) findViewById(R.id.upVerifyInfoText);
        // Verify 1 means the documents were submitted and await review, and 2 means verified. Any
        // other value, including 0, keeps the layout's default text.
        if (info.Verify == 1) {
            verify.setText("认证资料已提交，等待审核");
        } else if (info.Verify == 2) {
            verify.setText("已认证警官身份");
        }
    }


    /**
     * Reads the version name from the package manager. On any exception it falls back to "1.0",
     * which onUpdate then compares against the server's version.
     */
    public String getVersion() {
        try {
            PackageManager manager = this.getPackageManager();
            PackageInfo info = manager.getPackageInfo(this.getPackageName(), 0);
            return info.versionName;
        } catch (Exception e) {
            e.printStackTrace();
            return "1.0";
        }
    }

    public void onUpVerifyInfo(View view) {
        // Only users with Verify 0 can open the re-edit screen. Request code 1 is matched again in
        // onActivityResult.
        if (tokenManager.getUserInfo().Verify == 0) {
            Intent intent = new Intent();
            intent.setClass(this, ReEditUserActivity.class);
            startActivityForResult(intent, 1);
        }
    }

    public void onUpdate(View view) {
        // The network call and JSON parsing run on this worker thread. Every toast is posted back
        // to the main thread.
        Thread thread = new DialogThread(uiHandler) {
            @Override
            public void run() {
                try {
                    String url = Address.address + "/Account/CheckForUpdates";
                    String res = HttpClient.net(url, null, "GET");
                    JSONObject jsonObject = new JSONObject(res);
                    Log.d("setting", "run: " + res);
                    // Status must be the string "true". Any other value shows the failure toast,
                    // and a missing key throws into the catch, which shows the same toast.
                    if (jsonObject.getString("Status").equals("true")) {
                        String version = jsonObject.getString("Version");
                        String currentVersion = getVersion();
                        // This is plain string equality, so any difference from the installed
                        // version name counts as an update, whether the server's version is older
                        // or newer.
                        if (version.equals(currentVersion)) {
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    Toast.makeText(SettingActivity.this, "软件已是最新版本", Toast.LENGTH_LONG).show();
                                }
                            });
                        } else {
                            Log.d("handler", "run: send ui message 10");
                            String updateurl = jsonObject.getString("Url");
                            // On Wi-Fi the download screen opens at once. On any other connection
                            // the user is asked first.
                            if (Tools.isWifiConnected(SettingActivity.this)) {
                                Intent intent = new Intent();
                                intent.setClass(SettingActivity.this, DownloadActivity.class);
                                intent.putExtra("url", Address.address + "/" + updateurl);
                                startActivity(intent);
                            } else {
                                Message message = Message.obtain();
                                DialogHandler.Message dialog = new DialogHandler.Message();
                                dialog.title = "提示";
                                dialog.message = "非Wifi会产生较高的数据流量，是否继续？";
                                dialog.dialogType = DialogButtonType.YesNo;
                                // prepare gives this worker thread a looper. The callback handler
                                // created next binds to it, so the dialog's answer is handled on
                                // this thread.
                                Looper.prepare();
                                // Receives the user's choice from the confirmation dialog on this thread's looper
                                dialog.callback = mHandler = new android.os.Handler() {
                                    @Override
                                    public void handleMessage(Message msg) {
                                        super.handleMessage(msg);
                                        DialogResultType resultType = (DialogResultType) msg.obj;
                                        if (resultType == DialogResultType.Yes) {
                                            Intent intent = new Intent();
                                            intent.setClass(SettingActivity.this, DownloadActivity.class);
                                            intent.putExtra("url", Address.address + "/" + updateurl);
                                            startActivity(intent);
                                            // Quitting the looper ends Looper.loop() below, so run
                                            // can return and the thread ends.
                                            Looper.myLooper().quit();
                                        } else if (resultType == DialogResultType.No) {
                                            runOnUiThread(new Runnable() {
                                                @Override
                                                public void run() {
                                                    Toast.makeText(SettingActivity.this, "用户取消更新", Toast.LENGTH_LONG).show();
                                                }
                                            });
                                            Looper.myLooper().quit();
                                        }
                                    }
                                };
                                Log.d("handler", "run: send ui message");
                                message.obj = dialog;
                                mainHandler.sendMessage(message);
                                // Blocks this worker thread until the callback quits the looper
                                // after a Yes or No answer.
                                Looper.loop();
                            }
                        }

                    } else {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                Toast.makeText(SettingActivity.this, "获得更新失败", Toast.LENGTH_LONG).show();
                            }
                        });
                    }
                } catch (Exception e) {
                    Log.d("Exception", "run: " + e.toString());
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(SettingActivity.this, "获得更新失败", Toast.LENGTH_LONG).show();
                        }
                    });
                    e.printStackTrace();
                }
            }
        };
        thread.start();
    }


    public void onQuestion(View view) {
        Intent intent = new Intent();
        intent.setClass(this, QuestionActivity.class);
        startActivity(intent);
    }

    public void onAbout(View view) {
        Intent intent = new Intent();
        intent.setClass(this, AboutusActivity.class);
        startActivity(intent);
    }

    public void onEdit(View view) {
        LayoutInflater layoutInflater = getLayoutInflater();
        ViewGroup group = (ViewGroup) findViewById(R.id.dialog);
        // The name field lives in this inflated layout. Both the request and the success path read
        // it from here.
        final View layout = layoutInflater.inflate(R.layout.dialog_editname, group);
        new AlertDialog
                .Builder(this)
                .setTitle("修改用户昵称")
                .setView(layout)
                .setPositiveButton("确认", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The rename request runs off the main thread and sends the new name and
                        // the token as GET parameters.
                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    String url = Address.address + "/Services/ChangeDispalyName";
                                    Map<String, Object> params = new HashMap<String, Object>();
                                    params.put("Name", ((EditText) layout.findViewById(R.id.name)).getText().toString());
                                    params.put("Token", TokenManager.getManager().getToken());
                                    String res = HttpClient.net(url, params, "GET");
                                    JSONObject jsonObject = new JSONObject(res);
                                    if (jsonObject.getString("Status").equals("true")) {
                                        runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                // The cached display name and the shown text change
                                                // only after the server confirms, so the two stay in
                                                // step.
                                                tokenManager.getUserInfo().DisplayName = ((EditText) layout.findViewById(R.id.name)).getText().toString();
                                                ((TextView) findViewById(R.id.displayname)).setText(
                                                        ((EditText) layout.findViewById(R.id.name)).getText().toString()
                                                );
                                            }
                                        });
                                    } else {
                                        runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                Toast.makeText(SettingActivity.this, "修改昵称失败", Toast.LENGTH_LONG).show();
                                            }
                                        });
                                    }
                                } catch (Exception e) {
                                    runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            Toast.makeText(SettingActivity.this, "修改昵称失败", Toast.LENGTH_LONG).show();
                                        }
                                    });
                                    e.printStackTrace();
                                }
                            }
                        }).start();
                    }
                }).setNegativeButton("取消", null).show();
    }

    /**
     * Hands off to the login screen with a logout flag and finishes this screen, so Back does not
     * return here.
     */
    public void onExit(View view) {
        Intent intent = new Intent();
        intent.setClass(this, LoginActivity.class);
        intent.putExtra("logout", "true");
        startActivity(intent);
        finish();
    }

    public void onPermission(View view) {
        Intent intent = new Intent();
        intent.setClass(this, PermissionActivity.class);
        startActivity(intent);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Handles only the re-edit result with RESULT_OK. The "verify" extra defaults to false, so
        // a missing extra leaves the text unchanged. A true value shows the awaiting-review text
        // and stops the text view from taking clicks.
        if (requestCode == 1 && resultCode == RESULT_OK) {
            boolean verified = data.getBooleanExtra("verify", false);
            if (verified) {
                verify.setText("认证资料已提交，等待审核");
                verify.setClickable(false);
            }
        }
    }
}
