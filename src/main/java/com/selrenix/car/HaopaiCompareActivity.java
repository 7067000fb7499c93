/*
 * Loads plate images on a worker thread and shows them as rows of a name and an image. It
 * constructs HaopaiList with the session token and the "id" extra, reads its static fields paltes,
 * Status and Error, and downloads each image one after another. Back on the UI thread there are
 * three outcomes: Status "false" opens a dialog offering a new login, no names shows the no-data
 * picture, and otherwise the rows replace the loading view.
 */
package com.selrenix.car;

import android.app.AlertDialog;
import android.app.ListActivity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.selrenix.car.Manager.TokenManager;

import java.util.ArrayList;
import java.util.List;

public class HaopaiCompareActivity extends ListActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        DnaApplication.getInstance().addActivity(this);
        setContentView(R.layout.activity_haopai_compare);
        ((TextView) findViewById(R.id.title)).setText(getIntent().getStringExtra("title"));
        final String id = getIntent().getStringExtra("id");
        new Thread() {
            public void run() {
                new HaopaiList(TokenManager.getManager().getToken(), id);
                final List<String> names = new ArrayList<String>();
                final List<Bitmap> images = new ArrayList<Bitmap>();
                for (Palte p : HaopaiList.paltes) {
                    names.add(p.Name);
                    // Downloads run one after another on this thread. A failed one adds null,
                    // which the row shows as an empty image and which keeps names and images
                    // aligned by index.
                    images.add(ImageRowAdapter.load(Address.address + p.Url));
                }
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        ImageView loading = (ImageView) findViewById(R.id.loading);
                        // Checked before the empty case, so an error shows its dialog rather than
                        // just the no-data picture.
                        if (HaopaiList.Status.equals("false")) {
                            View DialogView = getLayoutInflater().inflate(R.layout.dialog_notice, (ViewGroup) findViewById(R.id.dialog));
                            ((TextView) DialogView.findViewById(R.id.text)).setText(HaopaiList.Error);
                            new AlertDialog.Builder(HaopaiCompareActivity.this).setTitle("注意").setView(DialogView).setPositiveButton("重新登录", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    Intent intent = new Intent();
                                    intent.setClass(HaopaiCompareActivity.this, LoginActivity.class);
                                    startActivity(intent);
                                    // Finishing here means Back from the login screen does not
                                    // return to this failed list.
                                    finish();
                                }
                            }).show();
                        } else if (names.isEmpty()) {
                            loading.setImageResource(R.drawable.nodata);
                        } else {
                            loading.setVisibility(View.GONE);
                            setListAdapter(new ImageRowAdapter(names, images));
                        }
                    }
                });
            }
        }.start();
    }
}
