/*
 * Callback run when the user confirms a replace-APK dialog.
 */
package com.bradelin.tools;

public interface ILSUpdateApkListener {
    void ReplaceApk();
}
