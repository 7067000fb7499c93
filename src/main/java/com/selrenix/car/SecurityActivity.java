/*
 * Shows security media on two tabbed pages, images first and videos second. Each page is a
 * RecyclerView inside a pull-to-refresh layout that can also load more at the bottom. Two events
 * call loadMore: selecting a tab whose list is empty, and each load-more gesture. loadMore asks
 * the server for the adapter's current page, appends the returned items and advances that page.
 * Tapping an item opens SecurityImageActivity or SecurityVideoActivity, passing the tapped
 * position and the adapter's full URL and title lists as extras.
 */
package com.selrenix.car;

import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.selrenix.car.Adapter.SecurityMediaAdapter;
import com.selrenix.car.model.SecurityMedia;
import com.selrenix.car.model.SecurityMediaModel;
import com.selrenix.car.model.SecurityMediaType;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import me.lynnchurch.swiperefreshplus.SwipeRefreshPlusLayout;

public class SecurityActivity extends AppCompatActivity {
    /**
     * Tab titles indexed by pager position. Their order must match the pages list (0 image, 1
     * video) and the positions tested in onTabSelected.
     */
    private String[] titles = new String[]{"图片", "视频"};

    SecurityMediaAdapter imageAdapter;
    SecurityMediaAdapter videoAdapter;

    /**
     * Views served by the PagerAdapter. onCreate fills this list once, image page then video page,
     * so each list index equals the pager position.
     */
    private List<View> pages = new ArrayList<>();

    SwipeRefreshPlusLayout swipeRefreshImage;
    SwipeRefreshPlusLayout swipeRefreshVideo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_security);
        TabLayout layout = (TabLayout) findViewById(R.id.tab_layout);
        ViewPager content = (ViewPager) findViewById(R.id.security_content);
        // Both pages inflate the same layout, so the recycler and swipe ids are looked up on each
        // page's own root view, not on the activity.
        View imageView = LayoutInflater.from(this).inflate(R.layout.swipe_refresh_recycler, null);
        View videoView = LayoutInflater.from(this).inflate(R.layout.swipe_refresh_recycler, null);
        pages.add(imageView);
        pages.add(videoView);
        RecyclerView imageRecycler = (RecyclerView) imageView.findViewById(R.id.recycler);
        RecyclerView videoRecycler = (RecyclerView) videoView.findViewById(R.id.recycler);
        swipeRefreshImage = (SwipeRefreshPlusLayout) imageView.findViewById(R.id.swipe_refresh);
        swipeRefreshVideo = (SwipeRefreshPlusLayout) videoView.findViewById(R.id.swipe_refresh);
        imageRecycler.setLayoutManager(new LinearLayoutManager(this));
        videoRecycler.setLayoutManager(new LinearLayoutManager(this));
        imageAdapter = new SecurityMediaAdapter(SecurityMediaType.Image);
        videoAdapter = new SecurityMediaAdapter(SecurityMediaType.Video);
        // The viewer reads the extras back under the same keys "p", "u" and "t". It indexes both
        // lists with p, so the whole lists are passed rather than only the tapped item.
        imageAdapter.setOnItemClickListener((v, position) -> {
            Intent intent = new Intent();
            intent.setClass(this, SecurityImageActivity.class);
            intent.putExtra("p", position);
            intent.putStringArrayListExtra("u", imageAdapter.getMediaUrls());
            intent.putStringArrayListExtra("t",imageAdapter.getMediaTitles());
            startActivity(intent);
        });
        videoAdapter.setOnItemClickListener((v, position) -> {
            Intent intent = new Intent();
            intent.setClass(this, SecurityVideoActivity.class);
            intent.putExtra("p", position);
            intent.putStringArrayListExtra("u", videoAdapter.getMediaUrls());
            intent.putStringArrayListExtra("t",videoAdapter.getMediaTitles());
            startActivity(intent);
        });
        imageRecycler.setAdapter(imageAdapter);
        videoRecycler.setAdapter(videoAdapter);
        layout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                Log.d("1", "onTabSelected: " + tab.getPosition() + "------------" + tab.getText());
                // The first page of a tab loads lazily, only when the tab is shown while its
                // adapter is empty. Returning to a tab that already has items sends no request.
                if (tab.getPosition() == 0 && imageAdapter.isEmpty()) {
                    loadMore(SecurityMediaType.Image);
                } else if (tab.getPosition() == 1 && videoAdapter.isEmpty()) {
                    loadMore(SecurityMediaType.Video);
                }
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });
        // Fixed two-page adapter over pages. instantiateItem attaches the stored view and returns
        // it as the page key, which isViewFromObject matches by identity. destroyItem detaches
        // that same stored view, so the view has no parent when it is attached again later.
        content.setAdapter(new PagerAdapter() {
            @Override
            public int getCount() {
                return 2;
            }

            @Override
            public boolean isViewFromObject(View view, Object object) {
                return view == object;
            }

            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
                container.removeView(pages.get(position));
            }

            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                container.addView(pages.get(position));
                return pages.get(position);
            }

            @Override
            public CharSequence getPageTitle(int position) {
                return titles[position];
            }
        });
        // From here the tabs take their text from getPageTitle.
        layout.setupWithViewPager(content);
        swipeRefreshImage.setLoadMoreEnable(true);
        // Pull-to-refresh only hides the spinner and reloads nothing, so new items arrive only
        // through load-more.
        swipeRefreshImage.setOnRefreshListener(() -> {
            swipeRefreshImage.setRefreshing(false);
        });
        swipeRefreshImage.setLoadMoreColorSchemeResources(R.color.colorPrimary);
        swipeRefreshImage.setOnLoadMoreListener(() -> {
            Log.d("1", "onCreate: " + swipeRefreshImage.isLoadingMore());
            loadMore(SecurityMediaType.Image);
        });
        swipeRefreshVideo.setLoadMoreEnable(true);
        swipeRefreshVideo.setOnRefreshListener(() -> {
            swipeRefreshVideo.setRefreshing(false);
        });
        swipeRefreshVideo.setLoadMoreColorSchemeResources(R.color.colorPrimary);
        swipeRefreshVideo.setOnLoadMoreListener(() -> {
            loadMore(SecurityMediaType.Video);
        });
    }

    /**
     * Maps the type to the server's code (Image 1, Video 2) and sends the matching adapter's
     * current page. That page is advanced by upPage after each successful response. For example,
     * after two successful image loads the third image request carries the page advanced twice
     * from the adapter's starting value.
     */
    private void loadMore(SecurityMediaType type) {
        int mediaType = type == SecurityMediaType.Image ? 1 : 2;
        int page = type == SecurityMediaType.Image ? imageAdapter.getPage() : videoAdapter.getPage();
        String url = Address.address + "/Security/Media";
        Map<String, Object> map = new HashMap<>();
        map.put("page", page);
        map.put("type", mediaType);
        NetClient.https(url, map, new NetClient.OnHttpsListener() {
            @Override
            public void OnSuccess(String str) {
                Log.d("1", "OnSuccess: " + str);
                SecurityMediaModel model = JSON.parseObject(str, SecurityMediaModel.class);
                // Each add is posted to the main thread in order ahead of the notifyDataSetChanged
                // post below. The list therefore redraws only once all items from this response
                // are in the adapter.
                for (SecurityMedia media : model.obj) {
                    runOnUiThread(() -> {
                        if (type == SecurityMediaType.Image) {
                            imageAdapter.add(media);
                        } else {
                            videoAdapter.add(media);
                        }
                    });
                }
                if (type == SecurityMediaType.Image) {
                    Log.d("1", "onCreate: " + swipeRefreshImage.isLoadingMore());
                    // The page advances on every successful response, even when obj holds no
                    // items.
                    imageAdapter.upPage();
                    runOnUiThread(() -> {
                        imageAdapter.notifyDataSetChanged();
                        // Clearing the loading flag lets the layout fire load-more again.
                        swipeRefreshImage.setLoadingMore(false);
                    });
                } else {
                    videoAdapter.upPage();
                    runOnUiThread(() -> {
                        videoAdapter.notifyDataSetChanged();
                        swipeRefreshVideo.setLoadingMore(false);
                    });
                }
            }

            @Override
            public void OnFail(String str) {
                // A failure does not advance the page, so the next load-more asks for the same
                // page again. The text from the client is shown unchanged.
                runOnUiThread(() -> {
                    Toast.makeText(SecurityActivity.this, str, Toast.LENGTH_SHORT).show();
                    (type == SecurityMediaType.Image ? swipeRefreshImage : swipeRefreshVideo).setLoadingMore(false);
                });
            }

            @Override
            public void OnData(byte[] bytes) {

            }
        });
    }
}
