/*
 * Binds a list of service items to RecyclerView rows, each with an icon and a name, and reports
 * row taps to at most one listener by adapter position. Layout and view ids come from
 * MResource.getIdByName using resource names. The list is kept by reference, so RecyclerView only
 * shows later changes after the caller notifies the adapter.
 */
package com.garlator.dyrz.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.garlator.dyrz.bean.ui.ServiceItemBean;
import com.garlator.dyrz.listener.MyItemClickListener;
import com.garlator.dyrz.utils.MResource;

import java.util.List;

/**
 * 首页认证服务列表：图标和名称，点击回调所在位置
 */
public class ServiceAdapter extends RecyclerView.Adapter<ServiceAdapter.ViewHolder> {

    private final List<ServiceItemBean> mDataList;
    private MyItemClickListener mItemClickListener;

    public ServiceAdapter(List<ServiceItemBean> dataList) {
        this.mDataList = dataList;
    }

    public void setOnItemClickListener(MyItemClickListener listener) {
        this.mItemClickListener = listener;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        Context context = parent.getContext();
        View view = LayoutInflater.from(context).inflate(MResource.getIdByName(context, "layout", "layout_service_item"), parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, int position) {
        ServiceItemBean item = mDataList.get(position);
        holder.mIconIV.setImageResource(item.getIcon());
        holder.mNameTV.setText(item.getName());
        // A fresh listener is attached on every bind. It reads the holder's position when the
        // click happens, not the bound position, so a row that has moved since binding still
        // reports its current index.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int pos = holder.getAdapterPosition();
                // NO_POSITION means the row was removed or its position is waiting for a layout
                // pass, so the tap is dropped.
                if (mItemClickListener != null && pos != RecyclerView.NO_POSITION) {
                    mItemClickListener.onItemClick(v, pos);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return mDataList.size();
    }

    /**
     * Finds both child views once per inflated row, so binding does not search the view tree
     * again.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder {
        final ImageView mIconIV;
        final TextView mNameTV;

        ViewHolder(View itemView) {
            super(itemView);
            Context context = itemView.getContext();
            mIconIV = itemView.findViewById(MResource.getIdByName(context, "id", "service_item_icon"));
            mNameTV = itemView.findViewById(MResource.getIdByName(context, "id", "service_item_name"));
        }
    }
}
