/*
 * Searches vehicle notices by a typed keyword and shows the matches as a clickable list. Pressing
 * the keyboard action starts a worker thread that reads the key, shows the spinner and sends the
 * token and key in a GET request. It then parses the reply into a NoticeModel and either shows the
 * server error, shows the no-data image, or fills a new list adapter. Results are indexed by SId
 * in a shared map, so tapping a row opens NoticeDetailsActivity with the full entry. All view
 * changes are posted back with runOnUiThread because the work runs off the main thread.
 */
package com.selrenix.car;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.selrenix.car.Adapter.NoticeInfo;
import com.selrenix.car.Adapter.NoticeListAdapter;
import com.selrenix.car.Manager.TokenManager;
import com.selrenix.car.model.NoticeModel;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public class NoticeActivity extends AppCompatActivity {

    private static String TAG = "NoticeActivity";
    private ImageView nodata;
    private EditText search;                        //检索关键字
    private RecyclerView recyclerView;              //显示列表
    private ProgressBar progressBar;                //数据加载中显示
    /**
     * Keyed by each result's SId. The search thread writes it and the click handler reads it on
     * the UI thread, so it is wrapped as synchronized. If two results share an SId, the later one
     * wins.
     */
    private Map<String,NoticeInfo>notices=Collections.synchronizedMap(new HashMap<>());         //公告列表

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_notice);

        nodata=(ImageView)findViewById(R.id.no_data);
        search =(EditText)findViewById(R.id.search_key);
        recyclerView = (RecyclerView) findViewById(R.id.recycler);
        progressBar = (ProgressBar) findViewById(R.id.loading);

        // Every editor action, such as Enter or the soft keyboard's search key, starts a fresh
        // query. Returning false leaves the event unconsumed.
        search.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                InitRecy();
                return false;
            }
        });
    }

    /**
     * 初始化
     */
    private void InitRecy() {

        new Thread(){
            @Override
            public void run() {
                final String key= search.getText().toString();
                // Only an exactly empty field is rejected, so a key of just spaces is still sent.
                if(key.equals("")){
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(NoticeActivity.this, "请输入关键字",Toast.LENGTH_SHORT).show();
                        }
                    });

                    return;
                }

                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // The list is hidden and the spinner shown before the request, so the old
                        // results are not visible while loading.
                        recyclerView.setVisibility(View.GONE);
                        progressBar.setVisibility(View.VISIBLE);
                    }
                });

                Map<String,Object>params=new HashMap<>();
                params.put("token",TokenManager.getManager().getToken());
                // The keyword goes to the server under the parameter name "no".
                params.put("no",key);
                String url=Address.address+"/Services/GetNotice";

                try {
                    String rd= HttpClient.net(url,params,"GET");
                    final NoticeModel model=JSON.parseObject(rd,NoticeModel.class);
                    // On a false Status the server's Error text is shown and the previous list is
                    // restored. The map is left as it was, because clearing only happens after
                    // this check.
                    if(!model.Status){
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                Toast.makeText(NoticeActivity.this, model.Error , Toast.LENGTH_SHORT).show();
                                recyclerView.setVisibility(View.VISIBLE);
                                progressBar.setVisibility(View.GONE);
                            }
                        });

                        return;
                    }

                    // The map is emptied only once a successful reply arrives, so entries from an
                    // earlier search cannot be opened afterwards.
                    notices.clear();
                    // An empty result hides both list and spinner and shows the no-data image,
                    // leaving the map empty.
                    if(model.Results.size()==0){
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                nodata.setVisibility(View.VISIBLE);
                                progressBar.setVisibility(View.GONE);
                                recyclerView.setVisibility(View.GONE);
                            }
                        });

                        return;
                    }
                    // For example, results with SIds "a" and "b" give the map {a, b}, and a click
                    // reporting "b" opens that entry's details.
                    for(NoticeInfo info : model.Results){
                        notices.put(info.SId,info);
                    }

                    NoticeListAdapter adapter = new NoticeListAdapter(model.Results);
                    adapter.setOnItemClickListener(new NoticeListAdapter.OnRecyclerViewItemClickListener() {
                        @Override
                        public void onItemClick(View view, String data) {
                            // An id missing from the current map starts nothing, so a stale row
                            // from a replaced search opens no screen.
                            if(notices.containsKey(data)){
                                Intent intent=new Intent();
                                intent.setClass(NoticeActivity.this,NoticeDetailsActivity.class);
                                // NoticeDetailsActivity reads it back under the same "data" key.
                                intent.putExtra("data",notices.get(data));
                                startActivity(intent);
                            }
                        }
                    });

                    // The adapter is built on the worker thread but attached only here on the UI
                    // thread. The layout manager is replaced on each successful search.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            recyclerView.setLayoutManager(new LinearLayoutManager(NoticeActivity.this));
                            recyclerView.setAdapter(adapter);
                            recyclerView.setVisibility(View.VISIBLE);
                            progressBar.setVisibility(View.GONE);
                            // Hides the no-data image in case an earlier empty search left it
                            // showing.
                            nodata.setVisibility(View.GONE);
                        }
                    });
                } catch (Exception e) {
                    // Any failure, including network errors or an unparseable reply, says so, hides
                    // the spinner and brings the list back.
                    e.printStackTrace();
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(NoticeActivity.this, "查询失败", Toast.LENGTH_SHORT).show();
                            recyclerView.setVisibility(View.VISIBLE);
                            progressBar.setVisibility(View.GONE);
                            nodata.setVisibility(View.GONE);
                        }
                    });
                }
            }
        }.start();
    }
}
