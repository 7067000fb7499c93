/*
 * Lists the named images for the "id" and "token" extras, then shows a full-size view of the row
 * that was tapped. A worker thread constructs ImageDetail and reads its static imageMap. Keys
 * become row names, and values are image paths that are downloaded one by one. A tap looks the
 * path up again, gets the HD path through ImageDetailHD, and shows that bitmap in an overlay that
 * can be dragged and zoomed. Back hides the overlay before leaving.
 */
package com.selrenix.car;

import android.app.ListActivity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.List;

public class ImageDetailActivity extends ListActivity {
    private List<String> names;
    private String token;
    private ImageView hd;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        DnaApplication.getInstance().addActivity(this);
        setContentView(R.layout.activity_image_detail);
        Intent intent = getIntent();
        ((TextView) findViewById(R.id.title)).setText(intent.getStringExtra("title"));
        final String id = intent.getStringExtra("id");
        token = intent.getStringExtra("token");
        hd = (ImageView) findViewById(R.id.hd);
        new Thread() {
            public void run() {
                new ImageDetail(id, token);
                // A snapshot of the keys in a field, so a tapped position maps back to its
                // imageMap entry in the same order the rows were built.
                names = new ArrayList<String>(ImageDetail.imageMap.keySet());
                final List<Bitmap> images = new ArrayList<Bitmap>();
                for (String name : names) {
                    images.add(ImageRowAdapter.load(Address.address + ImageDetail.imageMap.get(name)));
                }
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        ImageView loading = (ImageView) findViewById(R.id.loading);
                        // A permission of "false" only shows a toast; the list is still filled
                        // from whatever imageMap holds.
                        if (ImageDetail.permission.equals("false")) {
                            Toast.makeText(ImageDetailActivity.this, ImageDetail.Error, Toast.LENGTH_LONG).show();
                        }
                        if (names.isEmpty()) {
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

    @Override
    protected void onListItemClick(ListView l, View v, int position, long id) {
        // Rows exist only after names was assigned, so this lookup uses the same list the rows
        // came from.
        final String url = ImageDetail.imageMap.get(names.get(position));
        new Thread() {
            public void run() {
                new ImageDetailHD(url, token);
                final Bitmap bitmap = ImageRowAdapter.load(Address.address + ImageDetailHD.HDurl);
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Reset to FIT_CENTER on each tap because ImageViewTouchListener switches
                        // the view to MATRIX on its first touch. A new listener with a fresh
                        // matrix is attached for the new bitmap.
                        hd.setScaleType(ImageView.ScaleType.FIT_CENTER);
                        hd.setImageBitmap(bitmap);
                        hd.setOnTouchListener(new ImageViewTouchListener(bitmap, hd));
                        hd.setVisibility(View.VISIBLE);
                    }
                });
            }
        }.start();
    }

    @Override
    public void onBackPressed() {
        if (hd.getVisibility() == View.VISIBLE) {
            hd.setVisibility(View.GONE);
        } else {
            super.onBackPressed();
        }
    }
}
