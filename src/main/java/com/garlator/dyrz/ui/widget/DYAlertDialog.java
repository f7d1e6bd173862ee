/*
 * Builds a modal dialog from a named layout and fills it through chained setters. builder must be
 * called first, because it inflates the view and creates the Dialog that every other method uses;
 * any setter or show called before it throws a NullPointerException. The dialog cannot be
 * cancelled, so the user can only leave through a button that a setter has made visible.
 */
package com.garlator.dyrz.ui.widget;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.garlator.dyrz.utils.MResource;

/**
 * 提示对话框：标题（可无）、内容、取消和确定按钮；点按钮先关闭对话框再回调
 */
public class DYAlertDialog {

    private final Context mContext;
    private Dialog mDialog;
    private TextView mTitleTV;
    private TextView mMsgTV;
    private Button mNegBtn;
    private Button mPosBtn;

    public DYAlertDialog(Context context) {
        this.mContext = context;
    }

    public DYAlertDialog builder() {
        // Inflated with a null parent, so the root's layout params are dropped and the Dialog
        // window decides the size.
        View view = LayoutInflater.from(mContext).inflate(MResource.getIdByName(mContext, "layout", "layout_alert_dialog"), null);
        mTitleTV = view.findViewById(MResource.getIdByName(mContext, "id", "dlg_title_tv"));
        mMsgTV = view.findViewById(MResource.getIdByName(mContext, "id", "dlg_msg_tv"));
        mNegBtn = view.findViewById(MResource.getIdByName(mContext, "id", "dlg_neg_btn"));
        mPosBtn = view.findViewById(MResource.getIdByName(mContext, "id", "dlg_pos_btn"));
        mDialog = new Dialog(mContext);
        mDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        mDialog.setContentView(view);
        // 必须点按钮做出选择
        mDialog.setCancelable(false);
        return this;
    }

    public DYAlertDialog setTitle(String title) {
        mTitleTV.setText(title);
        // A null title hides the view, giving a message-only dialog.
        mTitleTV.setVisibility(title == null ? View.GONE : View.VISIBLE);
        return this;
    }

    public DYAlertDialog setMessage(String msg) {
        mMsgTV.setText(msg);
        return this;
    }

    public DYAlertDialog setNegativeButton(String text, View.OnClickListener listener) {
        return setButton(mNegBtn, text, listener);
    }

    public DYAlertDialog setPositiveButton(String text, View.OnClickListener listener) {
        return setButton(mPosBtn, text, listener);
    }

    private DYAlertDialog setButton(Button btn, String text, final View.OnClickListener listener) {
        btn.setText(text);
        btn.setVisibility(View.VISIBLE);
        btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Dismisses first, so the dialog is already closed when the listener runs; with a
                // null listener the button only closes the dialog.
                mDialog.dismiss();
                if (listener != null) {
                    listener.onClick(v);
                }
            }
        });
        return this;
    }

    public void show() {
        mDialog.show();
    }
}
