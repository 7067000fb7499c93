/*
 * Shows the vehicles for one id or VIN given in the starting intent. A background thread builds
 * ModelList, then the UI thread shows either the no-data image or VehicleAdapter. Each row has a
 * compare button gated on the user's Verify level and a detail button that opens
 * CarDetailActivity. That detail call carries the row's id, the title extra and the obd flag.
 */
package com.selrenix.car;

import android.app.AlertDialog;
import android.app.ListActivity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.selrenix.car.Manager.TokenManager;

public class ModelListActivity extends ListActivity {
    /**
     * Replaced on every onCreate; VehicleAdapter reads the vehicles through it.
     */
    private static ModelList modelList;
    private static String TAG = "ModelListActivity";
    /**
     * Passed to ModelList as its byVin flag: true means content is a VIN, false means an id.
     */
    private boolean isObd = false;
    /**
     * Holds the title extra, which is a VIN only when isObd is true; MainActivity passes a model
     * name here.
     */
    private String vin;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        //注册类
        DnaApplication.getInstance().addActivity(this);

        setContentView(R.layout.model_list);


        Intent intent = getIntent();
        // The id or VIN to look up; MainActivity builds it with "" +, so it may be the text
        // "null".
        final String contents = intent.getStringExtra("content");
        isObd = intent.getBooleanExtra("obd",false);//默认为false
        vin = intent.getStringExtra("title");
        ((TextView)this.findViewById(R.id.title)).setText(vin);

        new Thread(){
            @Override
            public void run() {
                // Shows the loading image before the blocking request starts.
                ModelListActivity.this.runOnUiThread(()-> {
                    ((ImageView) ModelListActivity.this.findViewById(R.id.loading)).setImageResource(R.drawable.autohome_loadingpage_bg);
                });
                Log.d(TAG, "run: Token"+(TokenManager.getManager().getToken() != null));
                // Blocks this thread until the request returns; the token is read at call time.
                modelList = new ModelList(contents,TokenManager.getManager().getToken(),isObd);
                ModelListActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // For the one error text tested here the app exits; any other failure
                        // shows a toast with the error and the no-data image, then returns.
                        if (ModelList.Status.equals("false")){ //无数据或者其他情况
                            Log.d(toString(), "run: "+ModelList.Error);
                            Log.d(toString(), "run: "+ModelList.Error.equals("未提供用户令牌"));
                            if (!ModelList.Error.equals("未提供用户令牌")){
                                Toast.makeText(ModelListActivity.this, ModelList.Error, Toast.LENGTH_SHORT).show();
                                ((ImageView) ModelListActivity.this.findViewById(R.id.loading)).setImageResource(R.drawable.nodata);
                                return;
                            }else {
                                DnaApplication.getInstance().exit();
                            }
                        }
                        // A successful reply with no vehicles also shows the no-data image and
                        // leaves the overlay visible.
                        if (modelList.modelList.isEmpty()){
                            ((ImageView) ModelListActivity.this.findViewById(R.id.loading)).setImageResource(R.drawable.nodata);
                        }else {
                            ModelListActivity.this.setListAdapter(new VehicleAdapter());
                            ModelListActivity.this.findViewById(R.id.loading).setVisibility(View.GONE);
                        }
                    }
                });

            }
        }.start();

    }

    /**
     * Rows over the static vehicle list; getItem returns the vehicle id, which both buttons pass
     * on as the id extra.
     */
    private class VehicleAdapter extends BaseAdapter {


        @Override
        public int getCount() {
            return modelList.modelList.size();
        }

        @Override
        public String getItem(int i) {
            return modelList.modelList.get(i).getId();
        }

        @Override
        public long getItemId(int i) {
            return modelList.modelList.get(i).getId().hashCode();
        }

        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {
            View v = null;
            if (view == null){
                v= getLayoutInflater().inflate(R.layout.car_list_item,viewGroup,false);
            }else {
                v = view;
            }
            ((TextView)v.findViewById(R.id.modelName)).setText(modelList.modelList.get(i).getName());
            ((TextView)v.findViewById(R.id.contryMark)).setText(modelList.modelList.get(i).getCountryMark());
            ((TextView)v.findViewById(R.id.manufacturer)).setText(modelList.modelList.get(i).getManufacturer());
            ((TextView)v.findViewById(R.id.type)).setText(modelList.modelList.get(i).getType());
            // Listeners are set again on each bind, so a recycled row's buttons act on the current
            // position i.
            v.findViewById(R.id.compare).setOnClickListener((clickedView)->{
                TokenManager manager = TokenManager.getManager();
                // Verify 1 only shows a toast saying the upload awaits review, 0 offers
                // ReEditUserActivity, and 2 opens ImageDetailActivity. Any other value makes the
                // button do nothing.
                if (manager.getUserInfo().Verify == 1){
                    Toast.makeText(ModelListActivity.this,
                            "用户权限不足\n认证资料已上传，正在等待审核",
                            Toast.LENGTH_LONG)
                    .show();
                }else if (manager.getUserInfo().Verify == 0){
                    View layout = ModelListActivity.this.getLayoutInflater().inflate(R.layout.dialog_notice,(ViewGroup) ModelListActivity.this.findViewById(R.id.dialog));
                    TextView textView = layout.findViewById(R.id.text);
                    textView.setText("用户权限不足，补全信息并通过审核可获得权限");
                    new AlertDialog.Builder(ModelListActivity.this)
                            .setTitle("注意")
                            .setView(layout)
                            .setPositiveButton("补全信息", (dialog, which) -> {
                                Intent intent=new Intent();
                                intent.setClass(ModelListActivity.this,ReEditUserActivity.class);
                                ModelListActivity.this.startActivity(intent);
                            })
                            .setNegativeButton("暂不补全", (dialog, which) -> {
                            })
                            .show();
                }else if (manager.getUserInfo().Verify == 2){
                    Intent intent=new Intent();
                    intent.setClass(ModelListActivity.this,ImageDetailActivity.class);
                    // Inside a lambda, this still means the adapter, so this.getItem(i) is the
                    // row's vehicle id.
                    intent.putExtra("id",this.getItem(i));
                    intent.putExtra("title",modelList.modelList.get(i).getName());
                    intent.putExtra("token",TokenManager.getManager().getToken());
                    ModelListActivity.this.startActivity(intent);
                }
            });
            v.findViewById(R.id.detail).setOnClickListener((clickedView)->{
                Intent intent=new Intent();
                intent.setClass(ModelListActivity.this,CarDetailActivity.class);
                intent.putExtra("id",getItem(i));
                // Passes on the same title text and flag the list was opened with, so the detail
                // screen gets the VIN together with whether it is one.
                intent.putExtra("vin",vin);
                intent.putExtra("isObd",isObd);
                ModelListActivity.this.startActivity(intent);
            });
            return v;
        }
    }
}
