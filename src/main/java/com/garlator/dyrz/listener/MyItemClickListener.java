/*
 * Called by ServiceAdapter with the tapped row's view and its current adapter position.
 */
package com.garlator.dyrz.listener;

import android.view.View;

/**
 * 描述： 列表项点击监听
 */
public interface MyItemClickListener {

    void onItemClick(View view, int position);
}
