/*
 * Application singleton created at process start: it makes one PosApi and sets up the Album
 * library with a Glide-based loader. Activities register in onCreate so that exit can finish them.
 * getInstance returns null until onCreate has run.
 */
package com.selrenix.car;

import android.app.Activity;
import android.app.Application;
import android.posapi.PosApi;

import com.yanzhenjie.album.Album;
import com.yanzhenjie.album.AlbumConfig;

import java.util.ArrayList;
import java.util.List;

public class DnaApplication extends Application {

    private static DnaApplication instance;

    private List<Activity> activityList = new ArrayList<>();

    private PosApi posApi;

    public static DnaApplication getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        posApi = new PosApi(this);
        Album.initialize(AlbumConfig.newBuilder(this).setAlbumLoader(new GlideAlbumLoader()).build());
    }

    //注册类
    public void addActivity(Activity activity) {
        activityList.add(activity);
    }

    //退出程序，关闭所有界面
    public void exit() {
        // Only activities that called addActivity are finished. Entries are never removed
        // individually, so closed screens stay listed until exit clears them.
        for (Activity activity : activityList) {
            if (!activity.isFinishing()) {
                activity.finish();
            }
        }
        activityList.clear();
    }

    public PosApi getPosApi() {
        return posApi;
    }
}
