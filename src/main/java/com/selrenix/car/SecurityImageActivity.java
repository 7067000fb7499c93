/*
 * Shows one security image with its title, picked by the position and URL list passed from
 * SecurityActivity. ImageLoader fetches the image bytes. The success callback decodes them,
 * downsampling very wide images. Then, on the main thread, it sets the bitmap and attaches a touch
 * listener built for that bitmap. On failure a placeholder drawable is shown.
 */
package com.selrenix.car;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.widget.ImageView;
import android.widget.TextView;

import com.selrenix.car.utils.ImageLoader;

import java.util.ArrayList;

public class SecurityImageActivity extends AppCompatActivity {
    ImageView imageView;
    private ArrayList<String> urls;
    private ArrayList<String> titles;
    private int position;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_security_image);
        imageView = (ImageView) findViewById(R.id.security_image);
        Intent intent = getIntent();
        urls = intent.getStringArrayListExtra("u");
        titles = intent.getStringArrayListExtra("t");
        position = intent.getIntExtra("p", 0);
        // The list holds paths relative to the server address. If the "p" extra is missing,
        // position defaults to 0.
        String url = Address.address + urls.get(position);
        Log.d("i", "onCreate: " + url);
        TextView title=(TextView)findViewById(R.id.title);
        title.setText(titles.get(position));
        ImageLoader loader = new ImageLoader(url, false);
        loader.setLoaderListener(new ImageLoader.LoaderListener() {
            @Override
            public void OnSuccess(byte[] bytes) {
                Log.d("i", "OnSuccess: ---------------------------------------");
                BitmapFactory.Options opts = new BitmapFactory.Options();
                // This first decode only fills opts with the image dimensions and allocates no
                // pixels.
                opts.inJustDecodeBounds = true;
                BitmapFactory.decodeByteArray(bytes, 0, bytes.length, opts);
                Bitmap bm;
                // Downsample images wider than 1536 pixels
                if (opts.outWidth > 1536) {
                    int outWidth = opts.outWidth;
                    // Worked example: a 3072x2048 source gives height 2048*1536/3072 = 1024 and
                    // inSampleSize 3072/1024 = 3. Multiplying before dividing keeps integer
                    // precision in the height.
                    int height = opts.outHeight * 1536 / outWidth;
                    opts.outWidth = 1536;
                    opts.outHeight = height;
                    opts.inSampleSize = outWidth / 1024;
                    // Must be switched back off so the second decode returns an actual bitmap.
                    opts.inJustDecodeBounds = false;
                    bm = BitmapFactory.decodeByteArray(bytes, 0, bytes.length, opts);
                } else {
                    bm = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
                }
                runOnUiThread(() -> {
                    imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
                    imageView.setImageBitmap(bm);
                    // The old listener is cleared before a new one is attached, and the new one is
                    // tied to this bitmap and view.
                    imageView.setOnTouchListener(null);
                    imageView.setOnTouchListener(new ImageViewTouchListener(bm, imageView));
                });
            }

            @Override
            public void OnFail(String str) {
                Log.d("i", "OnFail: +++++++++++++++++++++++++++++++++++++++++");
                runOnUiThread(() -> imageView.setImageResource(R.drawable.load_failed));
            }
        });
        loader.start();
    }
}
