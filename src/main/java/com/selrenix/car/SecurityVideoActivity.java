/*
 * Plays one security video in a JCVideoPlayerStandard view. The video is chosen from the URL list,
 * title list and position passed by SecurityActivity, and its URL is prefixed with the server
 * address. The back key goes to the player first, and pausing the activity releases all players.
 */
package com.selrenix.car;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;

import fm.jiecao.jcvideoplayer_lib.JCVideoPlayer;
import fm.jiecao.jcvideoplayer_lib.JCVideoPlayerStandard;

import java.util.ArrayList;

public class SecurityVideoActivity extends AppCompatActivity {
    private int position;

    ArrayList<String> urls;
    ArrayList<String> titles;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_security_video);
        Intent intent = getIntent();
        urls = intent.getStringArrayListExtra("u");
        titles = intent.getStringArrayListExtra("t");
        position = intent.getIntExtra("p", 0);
        String url = Address.address + urls.get(position);
        Log.d("3", "onCreate: " + url);
        JCVideoPlayerStandard player = (JCVideoPlayerStandard) findViewById(R.id.video_player);
        player.setUp(url, JCVideoPlayer.SCREEN_LAYOUT_NORMAL, titles.get(position));
        // Sets a 16:9 aspect ratio on the player before its progress and time are reset.
        player.widthRatio = 16;
        player.heightRatio = 9;
        player.resetProgressAndTime();
    }

    @Override
    public void onBackPressed() {
        // When the player handles the back press itself, the activity stays open.
        if (JCVideoPlayer.backPress()) {
            return;
        }
        super.onBackPressed();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Releasing in onPause stops playback whenever the screen leaves the foreground, not only
        // when it is destroyed.
        JCVideoPlayer.releaseAllVideos();
    }
}
