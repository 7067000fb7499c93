/*
 * Backs a ListView with two parallel lists, pairing names.get(i) with images.get(i) in row i. Both
 * must be the same length, because the count comes from names alone. load is the blocking download
 * that both activities run on worker threads before building this adapter.
 */
package com.selrenix.car;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.io.InputStream;
import java.net.URL;
import java.util.List;

/**
 * Rows of a name and an image, for HaopaiCompareActivity and ImageDetailActivity.
 */
class ImageRowAdapter extends BaseAdapter {
    private List<String> names;
    private List<Bitmap> images;

    ImageRowAdapter(List<String> names, List<Bitmap> images) {
        this.names = names;
        this.images = images;
    }

    /**
     * Downloads an image on the calling thread; null when it fails.
     */
    static Bitmap load(String url) {
        try {
            InputStream stream = new URL(url).openStream();
            // decodeStream returns null for data that is not an image, so a null can come back
            // without an exception.
            Bitmap bitmap = BitmapFactory.decodeStream(stream);
            stream.close();
            return bitmap;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    @Override
    public int getCount() {
        return names.size();
    }

    @Override
    public String getItem(int position) {
        return names.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView;
        // Inflates only when no recycled view is offered. Both the text and the image are set
        // every time, so a reused row never keeps old content; a null bitmap leaves the image
        // empty.
        if (view == null) {
            view = LayoutInflater.from(parent.getContext()).inflate(R.layout.image_row, parent, false);
        }
        ((TextView) view.findViewById(R.id.name)).setText(getItem(position));
        ((ImageView) view.findViewById(R.id.image)).setImageBitmap(images.get(position));
        return view;
    }
}
