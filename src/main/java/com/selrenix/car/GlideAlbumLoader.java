/*
 * Image loader for the album picker library, backed by Glide. Album images load from their path,
 * and videos go through the library's default loader. A plain string loads as a network URL or as
 * a local file.
 */
package com.selrenix.car;

import android.webkit.URLUtil;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.yanzhenjie.album.AlbumFile;
import com.yanzhenjie.album.AlbumLoader;
import com.yanzhenjie.album.task.DefaultAlbumLoader;

import java.io.File;

public class GlideAlbumLoader implements AlbumLoader {
    @Override
    public void loadAlbumFile(ImageView img, AlbumFile model, int longSide, int shortSide) {
        // Album files that are neither images nor videos leave the view untouched.
        if (model.getMediaType() == AlbumFile.TYPE_IMAGE) {
            Glide.with(img.getContext()).load(model.getPath()).into(img);
        } else if (model.getMediaType() == AlbumFile.TYPE_VIDEO) {
            DefaultAlbumLoader.getInstance().loadAlbumFile(img, model, longSide, shortSide);
        }
    }

    @Override
    public void loadImage(ImageView img, String url, int longSide, int shortSide) {
        // Strings that are not http or https URLs are treated as local paths, such as
        // "/sdcard/a.jpg", and wrapped in a File.
        if(URLUtil.isNetworkUrl(url)){
            Glide.with(img.getContext())
                    .load(url)
                    .into(img);
        }
        else{
            Glide.with(img.getContext())
                    .load(new File(url))
                    .into(img);
        }
    }
}
