/*
 * Template for SDK screens. onCreate asks the subclass for its layout, finds the shared back
 * button and title by resource name, then calls initializeViews and then initializeData. The
 * lookups run before initializeViews, so showTitle already works there. If a layout lacks
 * title_tv, showTitle fails on a null view.
 */
package com.garlator.dyrz.ui;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;

import com.garlator.dyrz.utils.MResource;

/**
 * 页面基类：加载布局、标题栏（返回键默认隐藏）、初始化视图和数据
 */
public abstract class BaseActivity extends Activity {

    /**
     * 标题栏返回键，默认隐藏，由页面决定是否显示
     */
    protected View left_back_btn;
    private TextView mTitleTV;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Has to come first, because findViewById below finds nothing until a content view is set.
        setContentView();
        left_back_btn = findViewById(MResource.getIdByName(this, "id", "left_back_btn"));
        mTitleTV = findViewById(MResource.getIdByName(this, "id", "title_tv"));
        initializeViews();
        initializeData();
    }

    protected abstract void setContentView();

    protected abstract void initializeViews();

    protected abstract void initializeData();

    /**
     * 设置标题
     */
    protected void showTitle(String title) {
        mTitleTV.setText(title);
    }

    /**
     * 隐藏软键盘
     */
    protected void hideKeyBoard() {
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        // Uses the decor view's window token, so the keyboard is hidden whichever field has focus.
        imm.hideSoftInputFromWindow(getWindow().getDecorView().getWindowToken(), 0);
    }

    /**
     * 关闭当前页面
     */
    protected void finishActivity() {
        finish();
    }
}
