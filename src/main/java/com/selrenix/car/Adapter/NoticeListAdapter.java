/*
 * Lists NoticeInfo records as rows showing model, brand, batch and date. On a tap it hands the
 * listener the record's SId rather than a position or the record itself. The caller uses that
 * identifier to open the full notice. The list is shared with the caller by reference.
 */
package com.selrenix.car.Adapter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.selrenix.car.R;

import java.util.List;

public class NoticeListAdapter extends RecyclerView.Adapter<NoticeListAdapter.ViewHolder> {

    private List<NoticeInfo> notices;
    private OnRecyclerViewItemClickListener mOnItemClickListener;

    public interface OnRecyclerViewItemClickListener {
        void onItemClick(View view, String data);
    }

    public NoticeListAdapter(List<NoticeInfo> notices) {
        this.notices = notices;
    }

    public void setOnItemClickListener(OnRecyclerViewItemClickListener listener) {
        this.mOnItemClickListener = listener;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_notice, parent, false));
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        // Final so that the click handler reports the SId of the record bound in this pass, even
        // after the holder is recycled and rebound.
        final NoticeInfo info = notices.get(position);
        holder.model.setText(info.Model);
        holder.brand.setText(info.Brand);
        // Batch is an int wrapped in a batch-number phrase; for example, Batch 312 is shown as
        // "第312批".
        holder.batch.setText("第" + info.Batch + "批");
        holder.date.setText(info.Date);
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mOnItemClickListener != null) {
                    mOnItemClickListener.onItemClick(v, info.SId);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return notices.size();
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        TextView model;
        TextView brand;
        TextView batch;
        TextView date;

        ViewHolder(View v) {
            super(v);
            model = (TextView) v.findViewById(R.id.notice_item_model);
            brand = (TextView) v.findViewById(R.id.notice_item_brand);
            batch = (TextView) v.findViewById(R.id.notice_item_batch);
            date = (TextView) v.findViewById(R.id.notice_item_date);
        }
    }
}
