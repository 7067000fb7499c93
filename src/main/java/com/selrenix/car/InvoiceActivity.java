/*
 * Fetches the user's custom entries from the GetCustoms service on a worker thread and lists them
 * in a RecyclerView. On success, tapping a row opens InvoiceDetailsActivity with that row's id. A
 * false Status only logs the server's Error, and any exception shows a short failure toast.
 */
package com.selrenix.car;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.selrenix.car.Adapter.InvoiceAdapter;
import com.selrenix.car.Manager.TokenManager;
import com.selrenix.car.model.InvoiceCustom;

import java.util.Hashtable;
import java.util.Map;

public class InvoiceActivity extends AppCompatActivity {

    /**
     * Activity reference for the worker thread and listeners, where this would mean the anonymous
     * class.
     */
    private Context context;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_invoice);
        context = this;
        new Thread(new Runnable() {
            @Override
            public void run() {
                Map<String, String> data = new Hashtable<>();
                data.put("token", TokenManager.getManager().getToken());
                try {
                    // The call is made from this worker thread, not the UI thread, and the token
                    // is its only parameter.
                    String result = HttpClient.net(Address.address+"/Services/GetCustoms",data,"GET");
                    final InvoiceCustom custom = JSON.parseObject(result,InvoiceCustom.class);
                    if (custom.Status){
                        final InvoiceAdapter adapter = new InvoiceAdapter(custom.Customs);
                        adapter.setOnItemClickListener(new InvoiceAdapter.OnRecyclerViewItemClickListener() {
                            @Override
                            public void onItemClick(View view, int position) {
                                // The row view's tag must hold an Integer id set by the adapter;
                                // unboxing throws if it is null or another type. The position
                                // argument is not used.
                                int id = (int) view.getTag();
                                Intent intent = new Intent(context,InvoiceDetailsActivity.class);
                                intent.putExtra("id",id);
                                startActivity(intent);
                            }
                        });
                        // Only the view lookup happens here; the layout manager and adapter are
                        // attached on the UI thread.
                        final RecyclerView recycler = (RecyclerView) findViewById(R.id.recycler);
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                recycler.setLayoutManager(new LinearLayoutManager(context));
                                recycler.setAdapter(adapter);
                            }
                        });
                    }else {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // In this case the user sees no message; the server's error only
                                // reaches the log.
                                Log.d("", "run: "+custom.Error);
                            }
                        });
                    }
                } catch (Exception e) {
                    // A network or parse failure is printed and told to the user; the screen stays empty.
                    e.printStackTrace();
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(context, "查询失败", Toast.LENGTH_SHORT).show();
                        }
                    });
                }
            }
        }).start();
    }
}
