/*
 * Builds and shows a two-button dialog from the dialog_customdialog layout as soon as it is
 * constructed, filling in the title, body and button labels passed in. A label equal to the empty
 * string hides its button. Tapping a visible button reports left or right to the
 * OnCustomClickLister and then dismisses the dialog. The constructor is the only public member, so
 * callers cannot reopen or close the dialog afterwards.
 */
package com.mivevik.sina;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.mivevik.sina.update.listener.OnCustomClickLister;

public class CustomDialog {
    private Context context;
    private Dialog dialog;
    private TextView tv_title, tv_left, tv_right, tv_content;
    private String title,content,left,right;
    private OnCustomClickLister oncustomclicklister;

    public CustomDialog(Context context,String title,String content,String left,String right, OnCustomClickLister oncustomclicklister) {
        this.context = context;
        this.title = title;
        this.content = content;
        this.left = left;
        this.right = right;
        this.oncustomclicklister = oncustomclicklister;
        // Because construction also shows the dialog, the constructor must run on the UI thread
        // with a Context that can host a window.
        showDialog();
    }

    private void showDialog() {
        // With a null context nothing is built or shown, and no listener method is ever called.
        if (context != null) {
            View view = LayoutInflater.from(context).inflate(R.layout.dialog_customdialog, null);
            dialog = new Dialog(context, R.style.customdialog);
            dialog.setContentView(view);
            tv_title = view.findViewById(R.id.customdialog_title);
            tv_left = view.findViewById(R.id.customdialog_left);
            tv_right = view.findViewById(R.id.customdialog_right);
            tv_content = view.findViewById(R.id.customdialog_content);
            tv_title.setText(title);
            tv_content.setText(content);
            // left and right must be non-null, because equals is called on them and a null label
            // throws a NullPointerException here.
            if(left.equals("")){
                tv_left.setVisibility(View.GONE);
            }else{
                tv_left.setVisibility(View.VISIBLE);
                tv_left.setText(left);
            }
            if(right.equals("")){
                tv_right.setVisibility(View.GONE);
            }else{
                tv_right.setVisibility(View.VISIBLE);
                tv_right.setText(right);
            }

            //设置监听
            tv_left.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The listener is called before the dialog is dismissed, and it must be
                    // non-null or the tap throws.
                    oncustomclicklister.onLeftClick();
                    dialog.dismiss();
                }
            });
            tv_right.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    oncustomclicklister.onRightClick();
                    dialog.dismiss();
                }
            });

            dialog.show();
        }
    }
}
