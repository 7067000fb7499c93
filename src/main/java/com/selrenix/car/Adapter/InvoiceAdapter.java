/*
 * Binds InvoiceCustom.Custom entries to rows that show their Name, and passes a tap to the
 * listener as the tapped view plus the row's current position. The listener can read the tagged Id
 * from the view, or look the custom up by position in the list it shares with this adapter.
 */
package com.selrenix.car.Adapter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.selrenix.car.R;
import com.selrenix.car.model.InvoiceCustom;

import java.util.List;

/**
 * Rows of customs; each row view's tag is its custom's Id as an Integer.
 */
public class InvoiceAdapter extends RecyclerView.Adapter<InvoiceAdapter.ViewHolder> {

    private List<InvoiceCustom.Custom> customs;
    private OnRecyclerViewItemClickListener mOnItemClickListener;

    public interface OnRecyclerViewItemClickListener {
        void onItemClick(View view, int position);
    }

    public InvoiceAdapter(List<InvoiceCustom.Custom> customs) {
        this.customs = customs;
    }

    public void setOnItemClickListener(OnRecyclerViewItemClickListener listener) {
        this.mOnItemClickListener = listener;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_invoice, parent, false));
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, int position) {
        InvoiceCustom.Custom custom = customs.get(position);
        holder.name.setText(custom.Name);
        // The tag is set on every bind, so a recycled row never keeps an earlier custom's Id.
        holder.itemView.setTag(custom.Id);
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mOnItemClickListener != null) {
                    // The position is read when the tap happens, not when the row was bound, so it
                    // stays correct after inserts or removals. It is -1 (NO_POSITION) for a row
                    // that is no longer in the adapter.
                    mOnItemClickListener.onItemClick(v, holder.getAdapterPosition());
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return customs.size();
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        TextView name;

        ViewHolder(View v) {
            super(v);
            name = (TextView) v.findViewById(R.id.invoice_item_name);
        }
    }
}
