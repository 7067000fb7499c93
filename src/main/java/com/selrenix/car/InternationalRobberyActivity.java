/*
 * Shows a list of links fetched with one token-carrying request to the GetInternational service,
 * or a web page instead. When the response has both status and vip set, the links are grouped by
 * country into maps. The list first shows one row per country; tapping a country swaps in that
 * country's links, and tapping a link opens it in BrowserActivity. Any other response loads the
 * response's Url into the WebView. userStep records the list level so Back can climb from links to
 * countries, and fill lets a newer list fill drop rows that an older worker thread still posts.
 */
package com.selrenix.car;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.selrenix.car.Adapter.InternationalRobberyAdapter;
import com.selrenix.car.Manager.TokenManager;
import com.selrenix.car.model.InternationalRobberyModel;
import com.selrenix.car.model.RobberyLink;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class InternationalRobberyActivity extends AppCompatActivity {

    private WebView webView;
    private RecyclerView recyclerView;
    private InternationalRobberyAdapter adapter;
    /**
     * List level: 0 while countries are shown, 1 after a country row is tapped; onKeyDown steps it
     * back down.
     */
    private int userStep = 0;
    private TextView title;
    /**
     * Links grouped by country text, built once per successful response and read by both fill
     * methods; each group keeps the links in response order.
     */
    private Map<String,List<RobberyLink>> maps;
    private String currentCountry;
    /** Counts the list fills; rows that an earlier fill still posts are dropped. */
    private volatile int fill;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_international_robbery);
        title = (TextView) findViewById(R.id.title);
        init();
    }
    private void init(){
        webView = (WebView) findViewById(R.id.webView);
        recyclerView = (RecyclerView) findViewById(R.id.country_list);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        // Every view change in these callbacks goes through runOnUiThread, which runs at once on
        // the UI thread and is queued from any other thread.
        NetClient.https(Address.address + "/Services/GetInternational", new HashMap<String, Object>() {{
            put("token", TokenManager.getManager().getToken());
        }}, new NetClient.OnHttpsListener() {
            @Override
            public void OnSuccess(String data) {
                Log.d("jsh", "OnSuccess: " + data);
                final InternationalRobberyModel model = JSON.parseObject(data, InternationalRobberyModel.class);
                // Both flags must be true for the list; any other response hides the list and
                // shows the web page.
                if (model.status&&model.vip){
                    maps = new HashMap<>();
                    for (RobberyLink link : model.Links){
                        Log.d("jsh", "OnSuccess: "+link.country);
                        // Keys come from string concatenation, so a null country groups under the
                        // text "null". Example: links with countries A, A, B give A to the first
                        // two and B to the third.
                        if (maps.containsKey(""+link.country)){
                            maps.get(""+link.country).add(link);
                        }else {
                            List<RobberyLink> links = new ArrayList<>();
                            links.add(link);
                            maps.put(""+link.country,links);
                        }
                    }
                    // The adapter starts empty; goBackCountry below adds the country rows.
                    adapter = new InternationalRobberyAdapter(new ArrayList<RobberyLink>());
                    adapter.setOnItemClickListener(new InternationalRobberyAdapter.OnRecyclerViewItemClickListener() {
                        @Override
                        public void onItemClick(View view, final RobberyLink link) {
                            // Country rows carry type 1 and link rows type 2, as set by the two
                            // fill methods; a row of any other type does nothing.
                            if (link.type==1){
                                // userStep becomes 1 so the next Back press returns to the country
                                // list.
                                userStep = link.type;
                                currentCountry = link.country;
                                goToolKit(link.country);
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        title.setText(link.country);
                                    }
                                });
                            }else if (link.type==2){
                                Intent intent = new Intent(InternationalRobberyActivity.this,BrowserActivity.class);
                                intent.putExtra("title",link.title);
                                intent.putExtra("url",link.url);
                                startActivity(intent);
                            }
                        }
                    });
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            recyclerView.setAdapter(adapter);
                        }
                    });
                    goBackCountry();
                }else {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            webView.setVisibility(View.VISIBLE);
                            recyclerView.setVisibility(View.GONE);
                            webLoad(model.Url);
                        }
                    });
                }
            }

            @Override
            public void OnFail(final String error) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(InternationalRobberyActivity.this,error,Toast.LENGTH_SHORT).show();
                    }
                });
            }

            @Override
            public void OnData(byte[] bytes) {

            }
        });
    }

    private void webLoad(String url) {
        WebSettings webSettings = webView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setUseWideViewPort(true);
        webSettings.setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
        webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
        webSettings.setDisplayZoomControls(false);
        webSettings.setAllowFileAccess(true);
        webSettings.setBuiltInZoomControls(true);
        webSettings.setSupportZoom(true);
        webSettings.setLoadWithOverviewMode(true);
        // The cache is cleared just before loading, so even though the cache mode prefers stored
        // copies, this load comes from the network.
        webView.clearCache(true);
        webView.loadUrl(url);
        // Each link followed inside the page loads in this same WebView; returning true marks the
        // navigation as handled here.
        webView.setWebViewClient(new WebViewClient(){
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                view.loadUrl(url);
                return true;
            }
        });
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back first walks the WebView history, then the list levels; the default Back runs only
        // at level 0 with no web history.
        if (keyCode == KeyEvent.KEYCODE_BACK){
            if (webView != null && webView.canGoBack()) {
                webView.goBack();
                return true;
            }else {
                if (userStep!=0){
                    Log.d("jsh", "onKeyDown: "+userStep);
                    // From level 1 the country rows are restored, and the decrement brings
                    // userStep to 0, so the next Back leaves the screen.
                    if (userStep==1){
                        goBackCountry();
                    }
                    userStep-=1;
                    return true;
                }
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Rebuilds the country list from a worker thread: it posts a clear and the heading, then one
     * row per map key at positions 0, 1, 2 and so on, sleeping 20 ms between posts so rows appear
     * one at a time. Example: keys A, B, C are posted over roughly 40 ms. Row order follows
     * HashMap iteration, not the response order.
     */
    private void goBackCountry(){
        final int run = ++fill;
        new Thread(new Runnable() {
            @Override
            public void run() {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        adapter.clear();
                        title.setText("国际盗抢车辆查询");
                    }
                });
                int i =0;
                for (final String key : maps.keySet()){
                    final int finalPosition=i;
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (run != fill) return;
                            // Each country row is a new link whose title and country are both the
                            // key, typed 1 so a tap opens that country.
                            RobberyLink link = new RobberyLink();
                            link.title = key;
                            link.country = key;
                            link.type = 1;
                            adapter.addItem(finalPosition,link);
                        }
                    });
                    i+=1;
                    try {
                        Thread.sleep(20);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            }
        }).start();
    }
    /**
     * Replaces the list with the links grouped under key. The clear runs at once on the calling
     * thread, before the worker posts any row. Country rows take their key from maps, so the
     * lookup for a tapped country finds a list.
     */
    private void goToolKit(final String key){
        final int run = ++fill;
        adapter.clear();
        new Thread(new Runnable() {
            @Override
            public void run() {
                int i =0;
                final List<RobberyLink> links = maps.get(key);
                for (final RobberyLink nLink : links){
                    final int finalPosition = i;
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (run != fill) return;
                            // The type is set on the link object stored in maps itself, so a tap
                            // on this row opens the browser.
                            nLink.type = 2;
                            adapter.addItem(finalPosition, nLink);
                        }
                    });
                    i+=1;
                    try {
                        Thread.sleep(20);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            }
        }).start();
    }
}
