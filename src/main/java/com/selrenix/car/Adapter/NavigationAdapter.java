/*
 * Fills the home grid from a list of Permission entries and loads each icon with Glide from
 * Address.address joined to the entry's Icon path. Taps are reported by adapter position.
 * getPermission maps that position back to its Permission, because both read the same shared list.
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
import com.selrenix.car.model.Navigation.Permission;

import java.util.List;

/**
 * Cells of the home grid: each permission's icon and name.
 */
public class NavigationAdapter extends RecyclerView.Adapter<NavigationAdapter.ViewHolder> {

    private List<Permission> permissions;
    private OnItemClickListener mOnItemClickListener;

    public interface OnItemClickListener {
        void onItemClick(View v, int position);
    }

    public NavigationAdapter(List<Permission> permissions) {
        this.permissions = permissions;
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.mOnItemClickListener = listener;
    }

    /**
     * Throws IndexOutOfBoundsException for a position outside 0..size-1, including the -1 that
     * getAdapterPosition returns for a row already removed.
     */
    public Permission getPermission(int position) {
        return permissions.get(position);
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_navigation, parent, false));
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, int position) {
        Permission permission = permissions.get(position);
        holder.name.setText(permission.Name);
        // The URL is plain concatenation with no separator added, so an Icon of "img/a.png" is
        // requested as Address.address + "img/a.png". into() replaces any earlier request on the
        // same ImageView, so a recycled cell does not end up with a stale icon.
        Glide.with(holder.icon.getContext()).load(Address.address + permission.Icon).into(holder.icon);
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mOnItemClickListener != null) {
                    // The position is resolved at tap time, so it matches what getPermission
                    // returns now.
                    mOnItemClickListener.onItemClick(v, holder.getAdapterPosition());
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return permissions.size();
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        ImageView icon;
        TextView name;

        ViewHolder(View v) {
            super(v);
            icon = (ImageView) v.findViewById(R.id.nav_item_icon);
            name = (TextView) v.findViewById(R.id.nav_item_name);
        }
    }
}
