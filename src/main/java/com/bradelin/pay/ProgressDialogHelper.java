package com.bradelin.pay;

import android.app.ProgressDialog;
import android.content.Context;

/**
 * Holds at most one dialog in a static field; showing a new one closes the one still open. The
 * update methods do nothing while no dialog exists.
 */
public class ProgressDialogHelper {
    private static ProgressDialog progressDialog;

    // 显示进度对话框
    public static void showProgressDialog(Context context, String title, String message) {
        dismissProgressDialog();
        progressDialog = new ProgressDialog(context);
        progressDialog.setTitle(title);
        progressDialog.setMessage(message);
        progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        progressDialog.setCancelable(false); // 设置是否可取消
        progressDialog.setProgress(0);
        progressDialog.setProgressNumberFormat(""); // 隐藏进度对话框中的进度数字显示
        progressDialog.show();
    }

    // 更新进度
    public static void updateProgress(int progress) {
        if (progressDialog != null) {
            // The maximum is left at ProgressDialog's default of 100, so pass a percentage, e.g.
            // 45 for 45%.
            progressDialog.setProgress(progress);
        }
    }

    public static void updateTitle(String title) {
        if (progressDialog != null) {
            progressDialog.setTitle(title);
        }
    }

    public static void updateMessage(String msg) {
        if (progressDialog != null) {
            progressDialog.setMessage(msg);
        }
    }

    // 关闭进度对话框
    public static void dismissProgressDialog() {
        // The reference is cleared only when the dialog was showing.
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
            progressDialog = null;
        }
    }

    private long totalSize; // 总数据大小
    private long currentSize; // 当前数据大小
}
