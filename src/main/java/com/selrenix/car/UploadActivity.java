/*
 * Lists the files waiting in DCIM/Camera/toupload, lets the user tick some, and uploads each
 * ticked file on its own thread. onCreate rebuilds the shared UploadList collections, splitting
 * each file name on "-" into brand and model. The adapter draws rows from UploadList.uploadList
 * and records ticks in the static chosen list. onEdit checks the network: on mobile data it asks
 * for confirmation, on Wi-Fi it starts at once, calling upload for each chosen name. A successful
 * upload deletes the file and drops its name from all three collections.
 */
package com.selrenix.car;

import android.app.AlertDialog;
import android.app.ListActivity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class UploadActivity extends ListActivity {
    /**
     * Kept static so the success callback in upload can refresh the list.
     */
    private static UploadAdapter uploadAdapter;
    /**
     * Names of the ticked files, all of which are keys in UploadList.uploadDetail.
     */
    private static List<String> chosen = new ArrayList<String>();
    /**
     * Taken from the "token" extra and sent with every upload; it is null if the extra is absent.
     */
    private static String token = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.upload);
        Intent intent = getIntent();
        token = intent.getStringExtra("token");
        setListAdapter(uploadAdapter = new UploadAdapter());
        TextView edit = (TextView) findViewById(R.id.edit);
        edit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onEdit(v);
            }
        });

        File photoDir = new File(Environment.getExternalStorageDirectory() + "/DCIM/Camera/toupload");

        File[] photoFiles = photoDir.listFiles();
        // All three collections are cleared before the null check, so a missing folder shows an
        // empty list and reopening the screen does not duplicate rows.
        chosen.clear();
        UploadList.uploadList.clear();
        UploadList.uploadDetail.clear();
        // listFiles() returns null when the folder does not exist yet
        if (photoFiles == null) {
            return;
        }
        for (File photoFile : photoFiles) {
            // Each name must have at least three "-"-separated parts, e.g. "A-B-C.zip" gives brand
            // "A" and model "B"; fewer parts throw ArrayIndexOutOfBoundsException.
            String f[] = photoFile.getName().split("-");
            String brand = f[0], model = f[1], userName = f[2];
            // Layout {brand, model, absolute path}; upload reads it back by these indices.
            String detail[] = {brand, model, photoFile.getAbsolutePath()};
            UploadList.uploadList.add(photoFile.getName());
            UploadList.uploadDetail.put(photoFile.getName(), detail);
        }
    }

    private int getNetworkType() {
        ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = cm.getActiveNetworkInfo();
        if (activeNetworkInfo != null) {
            return activeNetworkInfo.getType();
        }
        // -1 means no active network, which matches neither branch in onEdit, so nothing uploads.
        return -1;
    }

    public void upload(final String name) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                // The name must still be a key in uploadDetail; otherwise f is null and the
                // resulting exception is shown as a toast.
                final String f[] = UploadList.uploadDetail.get(name);
                final String brand = f[0];
                final String model = f[1];
                final String file = f[2];

                try {
                    String url = Address.address + "/Services/UpVehicleInfo";
                    Map<String, Object> params = new HashMap<String, Object>();
                    params.put("Brand", brand);
                    params.put("Model", model);
                    params.put("Token", token);
                    // The local path goes with the fixed string "picture.zip"; brand, model and
                    // token go as parameters.
                    String result = HttpClient.uploadFile(url, params, file, "picture.zip");

                    JSONObject js = new JSONObject(result);
                    System.out.println(js.toString());
                    Log.d("upload", "run: " + result);
                    if (js.getString("Status").equals("true")) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // Deletion and list changes run on the UI thread, the thread that
                                // draws the list, before notifyDataSetChanged.
                                Toast.makeText(UploadActivity.this, name + "上传成功", Toast.LENGTH_LONG).show();
                                System.out.print("****" + name);
                                new File(file).delete();
                                UploadList.uploadList.remove(name);
                                UploadList.uploadDetail.remove(name);
                                chosen.remove(name);
                                uploadAdapter.notifyDataSetChanged();
                            }
                        });
                    } else {
                        // Failure text comes from "Message" here, unlike the "Error" key read
                        // elsewhere.
                        final String error = js.getString("Message");
                        runOnUiThread(new Runnable() {

                            @Override
                            public void run() {
                                Toast.makeText(UploadActivity.this, error + "", Toast.LENGTH_LONG).show();

                            }
                        });
                    }
                } catch (final Exception e) {
                    runOnUiThread(new Runnable() {

                        @Override
                        public void run() {
                            Toast.makeText(UploadActivity.this, e.getMessage() + "", Toast.LENGTH_LONG).show();

                        }
                    });
                }
            }
        }).start();
    }

    public void onEdit(final View v) {
        if (chosen.size() == 0) {
            Toast.makeText(this, "请选择上传文件", Toast.LENGTH_LONG).show();
            return;
        }
        int n = getNetworkType();
        // On mobile data, uploads start only after the user confirms; choosing no does nothing.
        if (n == ConnectivityManager.TYPE_MOBILE) {
            View view = getLayoutInflater().inflate(R.layout.dialog_notice, (ViewGroup) findViewById(R.id.dialog));
            TextView t = ((TextView) view.findViewById(R.id.text));
            t.setText("当前连接为数据网络，是否继续");
            new AlertDialog.Builder(this).setTitle("注意").setView(view).setPositiveButton("是", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    Toast.makeText(UploadActivity.this, "开始上传", Toast.LENGTH_LONG).show();
                    // Reads chosen when the user confirms, so ticks changed while the dialog is
                    // open still count.
                    for (int i = 0; i < chosen.size(); i++) {
                        upload(chosen.get(i));
                    }
                }
            }).setNegativeButton("否", null).show();
        }
        // Networks other than mobile and Wi-Fi match neither branch and start no upload.
        if (n == ConnectivityManager.TYPE_WIFI) {
            Toast.makeText(this, "开始上传", Toast.LENGTH_LONG).show();
            for (int i = 0; i < chosen.size(); i++) {
                upload(chosen.get(i));
            }
        }


    }

    private class UploadAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return UploadList.uploadList.size();
        }

        @Override
        public String getItem(int position) {
            return UploadList.uploadList.get(position);
        }

        @Override
        public long getItemId(int position) {
            // The id is the name's hashCode, so two different names can share an id.
            return UploadList.uploadList.get(position).hashCode();
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = getLayoutInflater().inflate(R.layout.upload_detail, parent, false);
            }
            ((TextView) convertView.findViewById(R.id.upload)).setText(getItem(position));
            final CheckBox checkBox = (CheckBox) convertView.findViewById(R.id.check);
            // Recycled rows keep their old check state, so it is restored from chosen on every
            // bind.
            checkBox.setChecked(chosen.contains(getItem(position)));
            // The listener is replaced on each bind, so a recycled row acts on its current
            // position.
            checkBox.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (checkBox.isChecked()) {
                        chosen.add(getItem(position));
                    } else {
                        chosen.remove(getItem(position));
                    }
                }
            });
            return convertView;
        }
    }
}
