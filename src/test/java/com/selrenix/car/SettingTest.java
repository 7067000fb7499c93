/*
 * Drives the settings screen under Robolectric for the trainee, police and reviewer accounts,
 * against the test backend held by AppCase's server. Each test goes through open, which logs in
 * before building the activity, so the screen starts with that account's session. The tests check
 * the profile labels and the verification link, a nickname change that must reach the server, the
 * help, about and permission pages, the update check on mobile data and on Wi-Fi, and log-out
 * clearing the saved token. answer and the Wi-Fi case depend on the network state the activity
 * sees when the update row is clicked.
 */
package com.selrenix.car;

import static com.selrenix.car.NavigationTest.click;
import static com.selrenix.car.NavigationTest.press;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.selrenix.car.Manager.TokenManager;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;

public class SettingTest extends AppCase {

    private SettingActivity open(String user) throws Exception {
        login(user);
        return Robolectric.setupActivity(SettingActivity.class);
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    @Test
    public void showsUserEditsNameAndOpensPages() throws Exception {
        SettingActivity a = open("trainee");
        // The trainee's labels come from the session that open set up, and the link offers an
        // upload because this account is neither verified nor waiting for review.
        assertEquals("小李", text(a, R.id.displayname));
        assertEquals("市公安局刑侦支队", text(a, R.id.company));
        assertEquals("上传认证资料", text(a, R.id.upVerifyInfoText));
        a.findViewById(R.id.upVerifyInfoText).performClick();
        Intent next = nextStarted(a);
        assertEquals(ReEditUserActivity.class.getName(), next.getComponent().getClassName());
        // Returning RESULT_OK with verify set imitates the upload screen finishing; the link must
        // then show the waiting text and stop taking clicks, so a second upload screen cannot be
        // opened.
        shadowOf(a).receiveResult(next, Activity.RESULT_OK, new Intent().putExtra("verify", true));
        assertEquals("认证资料已提交，等待审核", text(a, R.id.upVerifyInfoText));
        assertFalse(a.findViewById(R.id.upVerifyInfoText).isClickable());

        click(a, "修改昵称");
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) dialog.findViewById(R.id.name)).setText("李警官");
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The rename is confirmed asynchronously, so the label is polled until it changes.
        waitFor(() -> text(a, R.id.displayname).equals("李警官"));
        assertEquals("李警官", TokenManager.getManager().getUserInfo().DisplayName);
        // After a fresh login the session holds what the server returns, so this second check
        // shows the new nickname was stored there and not only in the local session.
        login("trainee");
        assertEquals("李警官", TokenManager.getManager().getUserInfo().DisplayName);

        assertEquals("QuestionActivity", press(a, "常见问题"));
        assertEquals("AboutusActivity", press(a, "关于我们"));
        // Setting up each page directly checks that it can be created on its own, not only named
        // as the target of its row.
        Robolectric.setupActivity(QuestionActivity.class);
        Robolectric.setupActivity(AboutusActivity.class);
        assertEquals("PermissionActivity", press(a, "我的权限"));
        PermissionActivity list = Robolectric.setupActivity(PermissionActivity.class);
        // The permission list is filled in after the server answers, so the test waits for the
        // adapter before counting rows.
        waitFor(() -> list.getListAdapter() != null);
        ListAdapter rows = list.getListAdapter();
        assertEquals(14, rows.getCount());
        String all = "";
        // Each row is joined with a trailing comma, so contains matches a whole entry: a row
        // holding more text after "OBD查询：未授权" would not match.
        for (int i = 0; i < 14; i++) all += rows.getItem(i) + ",";
        assertTrue(all.contains("车型查询：已授权,") && all.contains("OBD查询：未授权,"));
    }

    @Test
    public void verifiedUsersCannotSendVerificationAgain() throws Exception {
        SettingActivity police = open("police");
        // The police account is already verified and the reviewer is waiting; neither label offers
        // an upload.
        assertEquals("已认证警官身份", text(police, R.id.upVerifyInfoText));
        SettingActivity reviewer = open("reviewer");
        assertEquals("认证资料已提交，等待审核", text(reviewer, R.id.upVerifyInfoText));
        reviewer.findViewById(R.id.upVerifyInfoText).performClick();
        // The waiting label ignores the click, so no activity starts.
        assertNull(shadowOf(reviewer).getNextStartedActivity());
    }

    /** Asks for an update off Wi-Fi and answers the data-use question. */
    private static void answer(Activity a, int button) {
        // Clears earlier dialogs so the wait below ends only on the one this click raises;
        // otherwise a dialog left from a previous call would end it at once.
        ShadowAlertDialog.reset();
        click(a, "检查更新");
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // The data-use question appears because Robolectric's default active network is mobile,
        // not Wi-Fi.
        assertEquals("非Wifi会产生较高的数据流量，是否继续？", shadowOf(dialog).getMessage());
        dialog.getButton(button).performClick();
    }

    @Test
    public void updateFollowsVersionAndNetwork() throws Exception {
        SettingActivity a = open("police");
        // The download must receive the full address: the server's base URL followed by the update
        // path the check answers with.
        String url = server.url() + "/app/car.apk";
        answer(a, DialogInterface.BUTTON_NEGATIVE);
        // Declining only shows the cancel toast; the positive answer in the next round is what
        // starts DownloadActivity.
        waitFor(() -> "用户取消更新".equals(ShadowToast.getTextOfLatestToast()));
        answer(a, DialogInterface.BUTTON_POSITIVE);
        Intent next = nextStarted(a);
        assertEquals(DownloadActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(url, next.getStringExtra("url"));

        ConnectivityManager cm = (ConnectivityManager) a.getSystemService(Context.CONNECTIVITY_SERVICE);
        // With Wi-Fi active the same click goes straight to the download and asks nothing.
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        click(a, "检查更新");
        assertEquals(url, nextStarted(a).getStringExtra("url"));

        // Reflection reaches the backend's private data object, whose Version the update check
        // returns; setting it to 1.0 makes the installed app count as current.
        Field data = server.getClass().getDeclaredField("data");
        data.setAccessible(true);
        ((JSONObject) data.get(server)).put("Version", "1.0");
        assertEquals("软件已是最新版本", press(a, "检查更新"));
    }

    @Test
    public void logOutOpensLoginWithTokenCleared() throws Exception {
        SettingActivity a = open("police");
        // The token is saved under the same preference file and key the start screen reads, so its
        // clearing can be observed.
        SharedPreferences sp = a.getSharedPreferences("userInfo", Context.MODE_PRIVATE);
        sp.edit().putString("TOKEN", TokenManager.getManager().getToken()).commit();
        click(a, "退出登录");
        Intent next = nextStarted(a);
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
        // Log-out finishes the settings screen as well as opening login.
        assertTrue(a.isFinishing());
        // The token is read only after the login screen has been created from the log-out intent,
        // so the check holds whichever of the two screens empties it.
        Robolectric.buildActivity(LoginActivity.class, next).setup();
        assertEquals("", sp.getString("TOKEN", null));
    }
}
