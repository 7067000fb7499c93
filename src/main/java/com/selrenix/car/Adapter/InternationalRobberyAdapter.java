/*
 * Shows RobberyLink entries as RecyclerView rows, each showing the link's title, and passes a tap
 * to the registered listener together with the RobberyLink itself. The adapter works on the
 * caller's list directly. clear and addItem change that list and then notify the view. Any other
 * change to the list needs a matching notify call from the caller.
 */
package com.selrenix.car.Adapter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.selrenix.car.R;
import com.selrenix.car.model.RobberyLink;

import java.util.List;

public class InternationalRobberyAdapter extends RecyclerView.Adapter<InternationalRobberyAdapter.ViewHolder> {

    /**
     * Kept by reference, so clear and addItem also change the list the caller passed in.
     */
    private List<RobberyLink> links;
    private OnRecyclerViewItemClickListener mOnItemClickListener;

    public interface OnRecyclerViewItemClickListener {
        void onItemClick(View view, RobberyLink link);
    }

    public InternationalRobberyAdapter(List<RobberyLink> links) {
        this.links = links;
    }

    public void setOnItemClickListener(OnRecyclerViewItemClickListener listener) {
        this.mOnItemClickListener = listener;
    }

    public void clear() {
        links.clear();
        notifyDataSetChanged();
    }

    /**
     * position must be in 0..size or List.add throws IndexOutOfBoundsException. For example,
     * inserting at 0 into a three-item list shifts the old rows to 1..3, and notifyItemInserted(0)
     * animates only the new row.
     */
    public void addItem(int position, RobberyLink link) {
        links.add(position, link);
        notifyItemInserted(position);
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_robbery, parent, false));
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        // Captured as final so the click reports the link bound in this pass; a recycled holder
        // gets a new listener carrying its new link.
        final RobberyLink link = links.get(position);
        holder.title.setText(link.title);
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Taps that happen before setOnItemClickListener has been called do nothing.
                if (mOnItemClickListener != null) {
                    mOnItemClickListener.onItemClick(v, link);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return links.size();
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        TextView title;

        ViewHolder(View v) {
            super(v);
            title = (TextView) v.findViewById(R.id.robbery_item_title);
        }
    }
}
