/*
 * Shows a grid of features the user may open and sends each tap to the matching screen, web page
 * or external app, gated by per-feature permissions. On creation it asks PermissionManager for the
 * permission map, stores all of it in permissions, and builds a two-column RecyclerView from the
 * entries marked Show, sorted by numeric Id. Grid taps check only the cached Status. The public
 * handlers that take a View check the same map and, when the cached Status is false, start a
 * VerifyPermissionThread for a fresh answer before opening anything. Handler toasts go through a
 * DialogHandler, and Back must be released twice within three seconds to exit.
 */
package com.selrenix.car;

import android.content.Intent;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Message;
import android.os.SystemClock;
import android.support.annotation.NonNull;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import com.selrenix.car.Adapter.NavigationAdapter;
import com.selrenix.car.model.Navigation.Permission;
import com.selrenix.car.model.Navigation.PermissionManager;
import com.selrenix.car.utils.DialogButtonType;
import com.selrenix.car.utils.DialogHandler;
import com.selrenix.car.utils.OpenActivityUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class NavigationActivity extends AppCompatActivity {
    /**
     * Elapsed-realtime milliseconds of the last Back release that showed the exit hint; 0 means no
     * such release yet. Because it is static, the value is shared by all instances and lasts as
     * long as the process.
     */
    private static long backCount = 0;

    /**
     * Created in the permission callback, so it stays null until the first permission map arrives.
     */
    NavigationAdapter navigationAdapter;
    RecyclerView mainList;


    /**
     * Permission map keyed by Id strings such as "1" to "14". It starts empty and is replaced by
     * the callback, so a handler tapped before then finds no key and shows the not-granted toast.
     */
    private Map<String, Permission> permissions = new HashMap<>();

    /**
     * Log tag shared by every Log call in this class.
     */
    static String TAG = "Jsh";

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        // Registers this activity with the application object, whose exit() is what the
        // double-Back path in exit() calls.
        DnaApplication.getInstance().addActivity(this);
        setContentView(R.layout.navigation);
        Toolbar tools = findViewById(R.id.toolbar);
        // Clears the title before the toolbar becomes the action bar, so no default label is
        // shown.
        tools.setTitle("");
        setSupportActionBar(tools);
        ImageView settingBtn = findViewById(R.id.setting_btn);
        // The settings icon is wired in code to onSetting, which opens settings without any
        // permission check.
        settingBtn.setOnClickListener(this::onSetting);

        // Must be assigned before initPermission and before any click, because every toastShow
        // call posts through uiHandler.
        uiHandler = new DialogHandler(this);

        Log.d(TAG, "onCreate: Permission :getPermissions");
        // Runs after setContentView because the success callback looks up navRecycler in this
        // layout.
        initPermission();
    }

    private void initPermission() {
        // Results come back through IOnPermissions; both callbacks wrap their view work in
        // runOnUiThread.
        PermissionManager.getManager(new PermissionManager.IOnPermissions() {
            @Override
            public void OnPermissions(Map<String, Permission> permissions) {
                Log.d(TAG, "OnPermissions uPermissions:");
                // Keeps the whole map, hidden entries included, so the click handlers below can
                // still find ids that have no grid cell.
                NavigationActivity.this.permissions = permissions;
                List<Permission> uPermissions = new ArrayList<>();
                for (Permission perm: permissions.values()) {
                    // Only entries with Show set get a grid cell; the rest stay reachable only
                    // through the handlers that look up the map.
                    if(perm.Show){
                        uPermissions.add(perm);
                        Log.d(TAG, "OnPermissions uPermissions:"+ perm.Name );
                    }
                }
                // 排序
                Collections.sort(uPermissions, (p1, p2) -> Integer.parseInt(p1.Id) > Integer.parseInt(p2.Id) ? 1:-1);

                // RecyclerView setup touches views, so it is posted to the UI thread.
                runOnUiThread(() -> {
                    mainList = findViewById(R.id.navRecycler);
                    // Two cells per row; the adapter's order fills the rows left to right.
                    RecyclerView.LayoutManager layoutManager = new GridLayoutManager(NavigationActivity.this, 2);
                    // Every cell gets 8 pixels on all four sides, so two neighbouring cells end up
                    // 16 pixels apart. onDraw adds nothing beyond the default.
                    mainList.addItemDecoration(new RecyclerView.ItemDecoration() {
                        @Override
                        public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
                            super.getItemOffsets(outRect, view, parent, state);
                            // Overwrites whatever the super call put in outRect, so the fixed
                            // 8-pixel inset always wins.
                            outRect.set(new Rect(8, 8, 8, 8));
                        }

                        @Override
                        public void onDraw(@NonNull Canvas c, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
                            super.onDraw(c, parent, state);
                        }
                    });
                    mainList.setLayoutManager(layoutManager);
                    // The adapter holds the sorted, filtered list, so the position i passed to the
                    // click listener indexes that order, not the map.
                    navigationAdapter = new NavigationAdapter(uPermissions);
                    navigationAdapter.setOnItemClickListener((v, i) -> {
                        Permission permission = navigationAdapter.getPermission(i);
                        // The grid path trusts the cached Status only; unlike the handlers, it
                        // never asks VerifyPermissionThread again.
                        if (!permission.Status){
                            toastShow("未获得 " + permission.Name + " 的权限");
                            return;
                        }
                        Intent intent = new Intent();
                        // Dispatch is by Id string; an Id with no case does nothing, and "8" and
                        // "10" only show the coming-soon toast. One Intent is built per tap and
                        // filled per case.
                        switch (permission.Id){
                            case "1":
                                intent.setClass(NavigationActivity.this, MainActivity.class);
                                startActivity(intent);
                                break;
                            case "2":
                                intent.setClass(NavigationActivity.this, HaopaiActivity.class);
                                startActivity(intent);
                                break;
                            case "3":
                                // The "apiKey" extra is added here and in both branches of onObd.
                                intent.setClass(NavigationActivity.this, OBDActivity.class);
                                // OBDActivity receives an "apiKey" extra here and in both
                                // branches of onObd.
                                intent.putExtra("apiKey",  "com.selrenix.vin");
                                startActivity(intent);
                                break;
                            case "4":
                                intent.setClass(NavigationActivity.this, VinActivity.class);
                                startActivity(intent);
                                break;
                            case "5":
                                intent.setClass(NavigationActivity.this, BrowserActivity.class);
                                // BrowserActivity reads the page to load from the "url" extra and
                                // its heading from the "title" extra.
                                intent.putExtra("url","http://203.0.113.10:8543/portal/index.html");
                                intent.putExtra("title","新公告查询");
                                startActivity(intent);
                                break;
                            case "6":
                                // InternationalRobberyActivity is given the same url and title
                                // extras as BrowserActivity.
                                intent.setClass(NavigationActivity.this, InternationalRobberyActivity.class);
                                intent.putExtra("url","http://www.interpol.int/Crime-areas/Vehicle-crime/Links");
                                intent.putExtra("title","国际盗抢车辆库查询");
                                startActivity(intent);
                                break;
                            case "7":
                                intent.setClass(NavigationActivity.this, BrowserActivity.class);
                                intent.putExtra("url","http://www.dsat.gov.mo/dsat/subpage.aspx?a_id=1443512180");
                                intent.putExtra("title","澳门车辆信息查询");
                                startActivity(intent);
                                break;
                            case "8":
                                toastShow("功能开发中，敬请期待");
                                break;
                            case "9":
                                intent.setClass(NavigationActivity.this, BrowserActivity.class);
                                intent.putExtra("url","http://www.autocheck.com/vehiclehistory/");
                                intent.putExtra("title","北美机动车维修保养记录查询");
                                startActivity(intent);
                                break;
                            case "10":
                                toastShow("功能开发中，敬请期待");
                                break;
                            case "11":
                                intent.setClass(NavigationActivity.this, InvoiceActivity.class);
                                startActivity(intent);
                                break;
                            case "12":
                                intent.setClass(NavigationActivity.this, SecurityActivity.class);
                                startActivity(intent);
                                break;
                            case "13":
                                intent.setClass(NavigationActivity.this, BrowserActivity.class);
                                intent.putExtra("url","http://203.0.113.10:8543/law/page/main2.html");
                                intent.putExtra("title","法律常识");
                                startActivity(intent);
                                break;
                            case "14":
                                // Id 14 starts another installed app by package name instead of an
                                // activity here, and shows a toast when that package is missing.
                                // It calls Toast directly, as onImportedCar does, rather than
                                // going through toastShow.
                                if(OpenActivityUtil.isAppInstalled(NavigationActivity.this, "com.telvonix.coc")){
                                    OpenActivityUtil.doStartApplicationWithPackageName("com.telvonix.coc",NavigationActivity.this);
                                }else{
                                    Toast.makeText(NavigationActivity.this,"请安装一致性证书验证 App",Toast.LENGTH_SHORT).show();
                                }
                                break;
                        }
                    });
                    mainList.setAdapter(navigationAdapter);
                });
            }

            @Override
            public void OnError(String errorMessage) {
                // On failure the error text is shown as is and no adapter is ever set, so the grid
                // stays empty until the activity is created again.
                runOnUiThread(() -> Toast.makeText(NavigationActivity.this, errorMessage, Toast.LENGTH_SHORT).show());
            }
        });
    }


    // 消息队列
    private DialogHandler uiHandler;

    /**
     * Wraps a DialogHandler.Message of type Toast in an android Message's obj field and posts it
     * to uiHandler; showing the text is left to DialogHandler.
     */
    final void toastShow(String message){
        Message msg = new Message();
        DialogHandler.Message toastMsg = new DialogHandler.Message();
        toastMsg.dialogType = DialogButtonType.Toast;
        toastMsg.message =  message;
        msg.obj = toastMsg;
        uiHandler.sendMessage(msg);
    }

    /**
     * The template shared by the permission-gated handlers below, here for id "1". With no key it
     * shows the not-granted toast; with a cached Status of true it opens at once; otherwise it
     * starts a VerifyPermissionThread with the id and this device's Udid. Verify then opens or
     * refuses based on the fresh Status, and Error shows the message. The fresh result is never
     * written back into permissions, so the next tap verifies again.
     */
    public void onDna(View v){
        if(permissions.containsKey("1")){
            if (permissions.get("1").Status){
                Intent intent = new Intent();
                intent.setClass(NavigationActivity.this, MainActivity.class);
                startActivity(intent);
            }else{
                // A new thread is started on every such tap, so quick repeated taps start several
                // checks.
                new VerifyPermissionThread(new IVerifyPermissionHandler() {
                    @Override
                    public void Verify(Permission permission) {
                        if (permission.Status){
                            Intent intent = new Intent();
                            intent.setClass(NavigationActivity.this, MainActivity.class);
                            startActivity(intent);
                        }else{
                            toastShow( "未获得权限");
                        }
                    }

                    @Override
                    public void Error(String message) {
                        toastShow(message);
                    }
                },"1", Udid.getUdid(this)).start();
            }
        }else{
            toastShow( "未获得权限");
        }
    }

    /**
     * Same flow as onDna for id "2", opening HaopaiActivity.
     */
    public void onPalte(View v){
        if(permissions.containsKey("2")){
            if (permissions.get("2").Status){
                Intent intent = new Intent();
                intent.setClass(NavigationActivity.this, HaopaiActivity.class);
                startActivity(intent);
            }else {
                new VerifyPermissionThread(new IVerifyPermissionHandler() {
                    @Override
                    public void Verify(Permission permission) {
                        if (permission.Status){
                            Intent intent = new Intent();
                            intent.setClass(NavigationActivity.this, HaopaiActivity.class);
                            startActivity(intent);
                        }else{
                            toastShow( "未获得权限");
                        }
                    }

                    @Override
                    public void Error(String message) {
                        toastShow(message);
                    }
                },"2", Udid.getUdid(this)).start();
            }
        }else{
            toastShow( "未获得权限");
        }
    }

    /**
     * Same flow for id "3", passing the apiKey extra in both branches.
     */
    public void onObd(View v){
        if (permissions.containsKey("3")){
            if (permissions.get("3").Status){
                // The Intent(Context, Class) constructor targets the same class that setClass
                // would on an empty Intent.
                Intent intent = new Intent(this, OBDActivity.class);
                intent.putExtra("apiKey",  "com.selrenix.vin");
                startActivity(intent);
            }else{
                new VerifyPermissionThread(new IVerifyPermissionHandler() {
                    @Override
                    public void Verify(Permission permission) {
                        if (permission.Status){
                            Intent intent = new Intent(NavigationActivity.this, OBDActivity.class);
                            intent.putExtra("apiKey",  "com.selrenix.vin");
                            startActivity(intent);
                        }else{
                            toastShow( "未获得权限");
                        }
                    }

                    @Override
                    public void Error(String message) {
                        toastShow(message);
                    }
                },"3", Udid.getUdid(this)).start();
            }
        }else {
            toastShow( "未获得权限");
        }
    }

    /**
     * Same flow for id "4", opening VinActivity.
     */
    public void onVin(View v){
        if (permissions.containsKey("4")){
            if (permissions.get("4").Status){
                Intent intent = new Intent();
                intent.setClass(NavigationActivity.this, VinActivity.class);
                startActivity(intent);
            }else{
                new VerifyPermissionThread(new IVerifyPermissionHandler() {
                    @Override
                    public void Verify(Permission permission) {
                        if (permission.Status){
                            Intent intent = new Intent();
                            intent.setClass(NavigationActivity.this, VinActivity.class);
                            startActivity(intent);
                        }else{
                            toastShow( "未获得权限");
                        }
                    }

                    @Override
                    public void Error(String message) {
                        toastShow(message);
                    }
                },"4", Udid.getUdid(this)).start();
            }
        }else {
            toastShow( "未获得权限");
        }
    }

    /**
     * Same flow for id "5", but it opens NoticeActivity, while the grid's id 5 and onGongGaoTest
     * open the portal page in BrowserActivity.
     */
    public void onGongGao(View v){
        if (permissions.containsKey("5")){
            if (permissions.get("5").Status){
                Intent intent = new Intent();
                intent.setClass(NavigationActivity.this, NoticeActivity.class);
                startActivity(intent);
            }else{
                new VerifyPermissionThread(new IVerifyPermissionHandler() {
                    @Override
                    public void Verify(Permission permission) {
                        if (permission.Status){
                            Intent intent = new Intent();
                            intent.setClass(NavigationActivity.this, NoticeActivity.class);
                            startActivity(intent);
                        }else{
                            toastShow( "未获得权限");
                        }
                    }

                    @Override
                    public void Error(String message) {
                        toastShow(message);
                    }
                },"5", Udid.getUdid(this)).start();
            }
        }else {
            toastShow( "未获得权限");
        }
    }

    /**
     * Same flow for id "6", passing the url and title extras in both branches.
     */
    public void onGuoji(View v){
        if (permissions.containsKey("6")){
            if (permissions.get("6").Status){
                Intent intent = new Intent();
                intent.setClass(NavigationActivity.this, InternationalRobberyActivity.class);
                intent.putExtra("url","http://www.interpol.int/Crime-areas/Vehicle-crime/Links");
                intent.putExtra("title","国际盗抢车辆库查询");
                startActivity(intent);
            }else{
                new VerifyPermissionThread(new IVerifyPermissionHandler() {
                    @Override
                    public void Verify(Permission permission) {
                        if (permission.Status){
                            Intent intent = new Intent();
                            intent.setClass(NavigationActivity.this, InternationalRobberyActivity.class);
                            intent.putExtra("url","http://www.interpol.int/Crime-areas/Vehicle-crime/Links");
                            intent.putExtra("title","国际盗抢车辆库查询");
                            startActivity(intent);
                        }else{
                            toastShow( "未获得权限");
                        }
                    }

                    @Override
                    public void Error(String message) {
                        toastShow(message);
                    }
                },"6", Udid.getUdid(this)).start();
            }

        }else {
            toastShow( "未获得权限");
        }
    }

    /**
     * Same flow for id "7", opening BrowserActivity with its url and title extras.
     */
    public void onAomen(View v){
        if (permissions.containsKey("7")){
            if (permissions.get("7").Status){
                Intent intent = new Intent();
                intent.setClass(NavigationActivity.this, BrowserActivity.class);
                intent.putExtra("url","http://www.dsat.gov.mo/dsat/subpage.aspx?a_id=1443512180");
                intent.putExtra("title","澳门车辆信息查询");
                startActivity(intent);
            }else{
                new VerifyPermissionThread(new IVerifyPermissionHandler() {
                    @Override
                    public void Verify(Permission permission) {
                        if (permission.Status){
                            Intent intent = new Intent();
                            intent.setClass(NavigationActivity.this, BrowserActivity.class);
                            intent.putExtra("url","http://www.dsat.gov.mo/dsat/subpage.aspx?a_id=1443512180");
                            intent.putExtra("title","澳门车辆信息查询");
                            startActivity(intent);
                        }else{
                            toastShow( "未获得权限");
                        }
                    }

                    @Override
                    public void Error(String message) {
                        toastShow(message);
                    }
                },"7", Udid.getUdid(this)).start();
            }
        }else {
            toastShow( "未获得权限");
        }
    }

    /**
     * Needs no permission; it shows the same coming-soon text that grid id 8 shows.
     */
    public void onBaoxian(View v){
        toastShow("功能开发中，敬请期待");
    }

    /**
     * Same flow for id "9", opening BrowserActivity with the same title in both branches; compare
     * the two url extras before changing either.
     */
    public void onBeimei(View v){
        if (permissions.containsKey("9")){
            if (permissions.get("9").Status){
                Intent intent = new Intent();
                intent.setClass(NavigationActivity.this, BrowserActivity.class);
                intent.putExtra("url","https://www.autocheck.com/vehiclehistory/");
                intent.putExtra("title","北美机动车维修保养记录查询");
                startActivity(intent);
            }else{
                new VerifyPermissionThread(new IVerifyPermissionHandler() {
                    @Override
                    public void Verify(Permission permission) {
                        if (permission.Status){
                            Intent intent = new Intent();
                            intent.setClass(NavigationActivity.this, BrowserActivity.class);
                            intent.putExtra("url","https://www.autocheck.com/vehiclehistory/?siteID=0");
                            intent.putExtra("title","北美机动车维修保养记录查询");
                            startActivity(intent);
                        }else{
                            toastShow( "未获得权限");
                        }
                    }

                    @Override
                    public void Error(String message) {
                        toastShow(message);
                    }
                },"9", Udid.getUdid(this)).start();
            }

        }else {
            toastShow( "未获得权限");
        }
    }

    /**
     * Needs no permission; it shows the same coming-soon text that grid id 10 shows.
     */
    public void onChejian(View v){
        toastShow("功能开发中，敬请期待");
    }

    /**
     * Same flow for id "11", opening InvoiceActivity.
     */
    public void onGuanDan(View v){
        if (permissions.containsKey("11")){
            if (permissions.get("11").Status){
                Intent intent = new Intent();
                intent.setClass(NavigationActivity.this, InvoiceActivity.class);
                startActivity(intent);
            }else{
                new VerifyPermissionThread(new IVerifyPermissionHandler() {
                    @Override
                    public void Verify(Permission permission) {
                        if (permission.Status){
                            Intent intent = new Intent();
                            intent.setClass(NavigationActivity.this, InvoiceActivity.class);
                            startActivity(intent);
                        }else{
                            toastShow( "未获得权限");
                        }
                    }

                    @Override
                    public void Error(String message) {
                        toastShow(message);
                    }
                },"11", Udid.getUdid(this)).start();
            }

        }else {
            toastShow( "未获得权限");
        }
    }

    /**
     * Opens settings with no permission lookup, so it works even before the permission map
     * arrives.
     */
    public void onSetting(View v){
        Intent intent = new Intent();
        intent.setClass(NavigationActivity.this, SettingActivity.class);
        startActivity(intent);
    }

    /**
     * Same flow for id "12", opening SecurityActivity.
     */
    public void onSecurity(View v){
        if (permissions.containsKey("12")){
            if (permissions.get("12").Status){
                Intent intent = new Intent();
                intent.setClass(NavigationActivity.this, SecurityActivity.class);
                startActivity(intent);
            }else{
                new VerifyPermissionThread(new IVerifyPermissionHandler() {
                    @Override
                    public void Verify(Permission permission) {
                        if (permission.Status){
                            Intent intent = new Intent();
                            intent.setClass(NavigationActivity.this, SecurityActivity.class);
                            startActivity(intent);
                        }else{
                            toastShow( "未获得权限");
                        }
                    }

                    @Override
                    public void Error(String message) {
                        toastShow(message);
                    }
                },"12", Udid.getUdid(this)).start();
            }

        }else {
            toastShow( "未获得权限");
        }
    }

    /**
     * Gated by the same id "5" as onGongGao, so one permission controls both; it differs only in
     * target and title.
     */
    public void onGongGaoTest(View v){
        if (permissions.containsKey("5")){
            if (permissions.get("5").Status){
                Intent intent = new Intent();
                intent.setClass(NavigationActivity.this, BrowserActivity.class);
                intent.putExtra("url","http://203.0.113.10:8543/portal/index.html");
                intent.putExtra("title","新公告查询-抢鲜版");
                startActivity(intent);
            }else{
                new VerifyPermissionThread(new IVerifyPermissionHandler() {
                    @Override
                    public void Verify(Permission permission) {
                        if (permission.Status){
                            Intent intent = new Intent();
                            intent.setClass(NavigationActivity.this, BrowserActivity.class);
                            intent.putExtra("url","http://203.0.113.10:8543/portal/index.html");
                            intent.putExtra("title","新公告查询-抢鲜版");
                            startActivity(intent);
                        }else{
                            toastShow( "未获得权限");
                        }
                    }

                    @Override
                    public void Error(String message) {
                        toastShow(message);
                    }
                },"5", Udid.getUdid(this)).start();
            }

        }else {
            toastShow( "未获得权限");
        }
    }

    /**
     * Needs no permission; it only shows a toast.
     */
    public void onMoreClick(View view){
        toastShow("更多功能，敬请期待");
    }
    /**
     * Same flow for id "13", opening BrowserActivity with its url and title extras.
     */
    public void onBookClick(View view){
        if (permissions.containsKey("13")){
            if (permissions.get("13").Status){
                Intent intent = new Intent();
                intent.setClass(NavigationActivity.this, BrowserActivity.class);
                intent.putExtra("url","http://203.0.113.10:8543/law/page/main2.html");
                intent.putExtra("title","法律常识");
                startActivity(intent);
            }else{
                new VerifyPermissionThread(new IVerifyPermissionHandler() {
                    @Override
                    public void Verify(Permission permission) {
                        if (permission.Status){
                            Intent intent = new Intent();
                            intent.setClass(NavigationActivity.this, BrowserActivity.class);
                            intent.putExtra("url","http://203.0.113.10:8543/law/page/main2.html");
                            intent.putExtra("title","法律常识");
                            startActivity(intent);
                        }else{
                            toastShow( "未获得权限");
                        }
                    }

                    @Override
                    public void Error(String message) {
                        toastShow(message);
                    }
                },"13", Udid.getUdid(this)).start();
            }

        }else {
            toastShow( "未获得权限");
        }
    }
    /**
     * Overridden to catch Back before the activity's default handling runs.
     */
    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // 判断event类型是否是返回
        if (event.getAction() == KeyEvent.ACTION_UP && event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
            // 判断是否在三秒之内连续点击返回键，是则退出，否则不退出
            System.out.println(SystemClock.elapsedRealtime());    //系统至今的毫秒数
            // Only releases are counted, so the press and release of one tap never count as two.
            // Tracing it: backCount starts at 0, so the first release at 10000 ms always shows the
            // hint and stores 10000. A release at 12500 gives 2500 ≤ 3000 and exits. A release at
            // 13500 instead gives 3500, shows the hint again and stores 13500.
            if (SystemClock.elapsedRealtime() - backCount <= 3000 && backCount != 0) {
                exit();
            } else {
                Toast.makeText(this, "再按一次返回退出程序", Toast.LENGTH_LONG).show();
                // The timestamp changes only when the hint is shown, so the three-second window is
                // measured from the last hint.
                backCount = SystemClock.elapsedRealtime();     //更新点击时间
            }
        }
        // Back is consumed, so it never finishes this activity directly; leaving only happens
        // through exit(). Every other key gets the default handling.
        return event.getKeyCode() == KeyEvent.KEYCODE_BACK || super.dispatchKeyEvent(event);

    }
    /**
     * Leaving the app goes through the application object, the same one each activity registers
     * with in onCreate.
     */
    private void exit() {
        DnaApplication.getInstance().exit();
    }

    /**
     * Opens the same external app as grid id 14, but with no permission check.
     */
    public void onImportedCar(View view){
        if(OpenActivityUtil.isAppInstalled(NavigationActivity.this, "com.telvonix.coc")){
            OpenActivityUtil.doStartApplicationWithPackageName("com.telvonix.coc",NavigationActivity.this);
        }else{
            Toast.makeText(NavigationActivity.this,"请安装一致性证书验证 App",Toast.LENGTH_SHORT).show();
        }
    }
}
