/*
 * Shows a SweetAlertDialog spinner with an empty title, tinted with UiConfig.highlightColor, and
 * dismisses it on request.
 */
package com.zalnorio.ui.widget;

import android.content.Context;

import cn.pedant.SweetAlert.ProgressHelper;
import cn.pedant.SweetAlert.SweetAlertDialog;

import com.zalnorio.ui.UiConfig;

/**
 * 显示进度对话框，使用SweetAlertDialog库
 */
public class ProgressAlertHelper {
    private SweetAlertDialog alertDialog;

    public void showProgress(Context context){
        alertDialog = new SweetAlertDialog(context, SweetAlertDialog.PROGRESS_TYPE);
        //自定义圆圈形转轮动画的颜色
        ProgressHelper progressHelper = alertDialog.getProgressHelper();
        progressHelper.setBarColor(UiConfig.highlightColor);
        //设置标题文本
        alertDialog.setTitleText("");
        alertDialog.show();
    }

    public void dismissProgress(){
        // Does nothing when no dialog is held or it is already hidden; each showProgress replaces
        // the held dialog, so only the latest one is dismissed here.
        if(alertDialog != null && alertDialog.isShowing()) {
            alertDialog.dismiss();
            alertDialog = null;
        }
    }
}
