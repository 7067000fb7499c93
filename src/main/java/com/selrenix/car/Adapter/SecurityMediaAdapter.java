/*
 * Keeps its own growing list of SecurityMedia items plus a next-page counter, so a caller can page
 * through results. The caller requests page getPage(), adds each item, calls upPage, and then
 * notifies the adapter. getMediaUrls and getMediaTitles return values in row order, so a tapped
 * position indexes both lists.
 */
package com.selrenix.car.Adapter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.selrenix.car.Address;
import com.selrenix.car.R;
import com.selrenix.car.model.SecurityMedia;
import com.selrenix.car.model.SecurityMediaType;

import java.util.ArrayList;
import java.util.List;

/**
 * Rows of security media: an Image adapter shows each picture, a Video adapter a play mark.
 */
public class SecurityMediaAdapter extends RecyclerView.Adapter<SecurityMediaAdapter.ViewHolder> {

    private SecurityMediaType type;
    private List<SecurityMedia> medias = new ArrayList<>();
    /**
     * Starts at 1 and only goes up; nothing here resets it or the list, so starting over means
     * creating a new adapter.
     */
    private int page = 1;                   //下一页
    private OnItemClickListener mOnItemClickListener;

    public interface OnItemClickListener {
        void onItemClick(View v, int position);
    }

    public SecurityMediaAdapter(SecurityMediaType type) {
        this.type = type;
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.mOnItemClickListener = listener;
    }

    /**
     * Does not notify the RecyclerView. The caller must call notifyDataSetChanged or a range
     * notify after adding, or getItemCount and the displayed rows disagree.
     */
    public void add(SecurityMedia media) {
        medias.add(media);
    }

    public boolean isEmpty() {
        return medias.isEmpty();
    }

    public int getPage() {
        return page;
    }

    public void upPage() {
        page++;
    }

    /**
     * Returns the raw url values without the Address.address prefix that onBindViewHolder adds to
     * thumbnails. The ArrayList type matches what Intent.putStringArrayListExtra accepts.
     */
    public ArrayList<String> getMediaUrls() {
        ArrayList<String> urls = new ArrayList<>();
        for (SecurityMedia media : medias) {
            urls.add(media.url);
        }
        return urls;
    }

    public ArrayList<String> getMediaTitles() {
        ArrayList<String> titles = new ArrayList<>();
        for (SecurityMedia media : medias) {
            titles.add(media.title);
        }
        return titles;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_security_media, parent, false));
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, int position) {
        SecurityMedia media = medias.get(position);
        holder.title.setText(media.title);
        // Only the Image type downloads a thumbnail; any other type shows the platform play icon
        // instead.
        if (type == SecurityMediaType.Image) {
            Glide.with(holder.image.getContext()).load(Address.address + media.url).into(holder.image);
        } else {
            holder.image.setImageResource(android.R.drawable.ic_media_play);
        }
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mOnItemClickListener != null) {
                    // The position is taken at tap time, so it indexes the lists from getMediaUrls
                    // and getMediaTitles as they are now.
                    mOnItemClickListener.onItemClick(v, holder.getAdapterPosition());
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return medias.size();
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        ImageView image;
        TextView title;

        ViewHolder(View v) {
            super(v);
            image = (ImageView) v.findViewById(R.id.media_item_image);
            title = (TextView) v.findViewById(R.id.media_item_title);
        }
    }
}
