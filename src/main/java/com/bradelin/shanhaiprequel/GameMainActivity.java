/*
 * Acts as the loading screen that readies game data before handing off to UnityPlayerActivity.
 * onCreate stores the activity, builds the main-thread handler and asks for any missing
 * permissions. It then posts Msg_StartThread, either directly or from the permission callback
 * whatever the user chose. That message starts a DownThread, which copies a locally stored
 * Assembly-CSharp.dll into the app's files directory and then checks whether both asset packs are
 * installed. If they are, Msg_Launcher is posted at once; otherwise a state listener drives a
 * progress dialog and refetches until both packs report COMPLETED, and the static AssetPackPaths
 * list it fills lets ExistFile resolve relative paths against the installed packs.
 */
package com.bradelin.shanhaiprequel;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;

import androidx.core.app.ActivityCompat;

import com.google.android.play.core.assetpacks.AssetPackLocation;
import com.google.android.play.core.assetpacks.AssetPackManager;
import com.google.android.play.core.assetpacks.AssetPackManagerFactory;
import com.google.android.play.core.assetpacks.AssetPackState;
import com.google.android.play.core.assetpacks.AssetPackStateUpdateListener;
import com.google.android.play.core.assetpacks.model.AssetPackStatus;
import com.google.android.play.core.tasks.OnSuccessListener;
import com.bradelin.pay.ProgressDialogHelper;
import com.bradelin.tools.GameInfoManager;
import com.bradelin.tools.LSHttpHelper;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Objects;

public class GameMainActivity extends Activity {
    /**
     * Message codes handled by the handler built in SetHandler; Msg_clientConfError and
     * Msg_codeError share one alert, and Msg_replaceApk is matched but takes no action.
     */
    private static final int Msg_StartThread=1000;
    private static final int Msg_Launcher=1001;
    private static final int Msg_clientConfError = 1002;
    private static final int Msg_codeError = 1003;
    private static final int Msg_replaceApk = 1004;
    /**
     * Both names are put into packNames in onCreate; the progress title calls AssetPackName pack 1
     * and any other pack 2.
     */
    final String AssetPackName="new_asset1_pack";
    final String AssetPackName1="new_asset2_pack";
    List<String> packNames;

    /**
     * Static so ExistFile can be called without an instance; IsAllDownloaded appends each distinct
     * assetsPath to it, and each onCreate replaces it with an empty list.
     */
    private static ArrayList<String> AssetPackPaths;
    /**
     * Stays true until the first DOWNLOADING update shows the progress dialog; later updates only
     * change its title, message and bar.
     */
    private boolean isInital = true;

    /**
     * 主线程消息处理handler
     */
    protected static Handler handler;

    /**
     * Static reference used by the error alert and the cellular-data confirmation, which need an
     * Activity.
     */
    private static Activity mainActivity;
    private AssetPackManager assetManager;
    /**
     * Kept so onDestroy can unregister it; it stays null when both packs were already installed
     * and no download was started.
     */
    private AssetPackStateUpdateListener packListener;
    /**
     * Set after the first WAITING_FOR_WIFI update so the listener starts the mobile-data prompt
     * only once; repeats after a refusal come from ShowTipDownload itself.
     */
    boolean waitForWifiConfirmationShown = false;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_game_main);

        mainActivity = this;

        Context base = this.getBaseContext();

        // GameInfoManager is initialised with the external files directory before CheckCode reads
        // the code_local attribute from it.
        GameInfoManager.Init(base.getExternalFilesDir("").getPath());

        hideBottomUIMenu();
        // The handler has to exist before SendMessage is first called, whether below or from the
        // permission callback.
        SetHandler();

        // Only permissions not yet granted are collected; when all three are already granted the
        // list stays empty and the download starts with no prompt.
        ArrayList<String> cur_permission = new ArrayList<String>();
        if(ActivityCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED)
            cur_permission.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);

        if(ActivityCompat.checkSelfPermission(this, Manifest.permission.SYSTEM_ALERT_WINDOW) != PackageManager.PERMISSION_GRANTED)
            cur_permission.add(Manifest.permission.SYSTEM_ALERT_WINDOW);

        if(ActivityCompat.checkSelfPermission(this, Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED)
            cur_permission.add(Manifest.permission.READ_PHONE_STATE);
        packNames =new ArrayList<String>();
        packNames.add(AssetPackName);
        packNames.add(AssetPackName1);
        AssetPackPaths = new ArrayList<String>();

        // Set before any message is sent, so DownThread finds assetManager ready.
        assetManager = AssetPackManagerFactory.getInstance(base.getApplicationContext());

        if(!cur_permission.isEmpty())
        {
            ActivityCompat.requestPermissions(this,cur_permission.toArray(new String[cur_permission.size()]), 1);
        } else {
            SendMessage(Msg_StartThread);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Results are only logged: Msg_StartThread is sent whatever the user granted or denied.
        for(int i=0; i<permissions.length; i++) {
            Log.d("cmx",String.format("permission:%s result:%s", permissions[i], grantResults[i]));
        }
        SendMessage(Msg_StartThread);
    }

    protected void hideBottomUIMenu() {
        // 隐藏虚拟按键，并且全屏
        if (Build.VERSION.SDK_INT > 11 && Build.VERSION.SDK_INT < 19) { // lower api
            View v = this.getWindow().getDecorView();
            v.setSystemUiVisibility(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
        } else if (Build.VERSION.SDK_INT >= 19) {
            //for new api versions.
            View decorView = getWindow().getDecorView();
            int uiOptions = View.SYSTEM_UI_FLAG_HIDE_NAVIGATION |
                    View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
            decorView.setSystemUiVisibility(uiOptions);
        }
    }

    private void SetHandler() {
        // Bound to the main looper so starting activities and showing dialogs run on the UI thread
        // even when SendMessage is called from DownThread.
        handler = new Handler(getMainLooper()){
            @Override
            public void handleMessage(Message msg) {
                switch (msg.what){
                    case Msg_StartThread:{
                        new DownThread().start();
                    }break;
                    case Msg_Launcher:{
                        // Launching without a transition and finishing this activity replaces the
                        // loading screen with the game, so Back does not return here.
                        Intent intent = new Intent(GameMainActivity.this,UnityPlayerActivity.class);
                        startActivity(intent);
                        overridePendingTransition(0, 0);
                        finish();
                    }break;
                    case Msg_clientConfError:
                    case Msg_codeError:{
                        LSHttpHelper.ShowAlertDialog(mainActivity,"网络异常，请检查你的网络设置后，点击重试进行尝试连接");
                    }break;
                    case Msg_replaceApk:
                        break;
                }
            }
        };
    }
    static private boolean IsFileExist(String path)
    {
        if(path == null || "" == path)
            return false;

        return new File(path).exists();
    }

    /**
     * 下载线程
     */
    class DownThread extends Thread{

        /**
         * Copies the file named by code_local over Assembly-CSharp.dll in the internal files
         * directory; the source is deleted only after FileCopy returns true, so a failed copy
         * leaves it in place for the next launch.
         */
        private void CheckCode()
        {
            {
                String localCodePath = GameInfoManager.GetAttibute("code_local");
                File file = new File(localCodePath);
                if (!file.exists())
                    return;

                String currentFilePath = getFilesDir().getPath() + "/Assembly-CSharp.dll";

                try {
                    if (FileCopy(localCodePath, currentFilePath)) {
                        Log.i("cmx", "use local Assembly-CSharp.dll");
                        file.delete();
                    }

                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

        @Override
        public void run() {
            // An exception in CheckCode skips getAssetResource, so neither a download nor a launch
            // follows; any exception is printed and swallowed.
            try {
                CheckCode();
                getAssetResource();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * The listener is registered before fetch so no state update for the requested packs is
     * missed; each update is handled per pack, by its name.
     */
    private void getAssetResource(){
        if(assetManager!=null) {
            if (!IsAllDownloaded()){

                assetManager.registerListener(packListener = new AssetPackStateUpdateListener() {
                    @Override
                    public void onStateUpdate(AssetPackState assetPackState) {
                        switch (assetPackState.status()) {
                            case AssetPackStatus.PENDING:
                                // if necessary, the downloading will start soon
                                Log.i("AssetPack", "Pending");
                                break;
                            case AssetPackStatus.DOWNLOADING:
                                long downloaded = assetPackState.bytesDownloaded();
                                long totalSize = assetPackState.totalBytesToDownload();
                                // percent runs 0 to 100; for example 31457280 of 125829120 bytes
                                // gives 25.0, which updateProgress receives as 25.
                                double percent = 100.0 * downloaded / totalSize;
                                String packNumber = AssetPackName.equals(assetPackState.name()) ? "1" : "2";
                                String title = String.format("Downloading AssetPacks(%s-2)", packNumber);
                                // Bytes are shown as mebibytes with two decimals: 31457280 /
                                // 1048576 gives 30.00M, so the example above reads 30.00M/120.00M.
                                String progressStr = String.format("%.2fM/%.2fM", downloaded / (1024 * 1024.0),totalSize / (1024 * 1024.0));
                                if (isInital)
                                {
                                    ProgressDialogHelper.showProgressDialog(GameMainActivity.this, title, progressStr);
                                    isInital = false;
                                } else {
                                    ProgressDialogHelper.updateTitle(title);
                                    ProgressDialogHelper.updateMessage(progressStr);
                                }
                                ProgressDialogHelper.updateProgress((int)percent);
                                Log.i("AssetPack", "PercentDone=" + String.format("%.2f", percent));
                                break;
                            case AssetPackStatus.COMPLETED:
                                // The app can access the asset pack
                                Log.e("AssetPack Done", assetManager.getPackLocation(assetPackState.name()).assetsPath());

                                // Each pack completes on its own, so the launch waits until
                                // getPackLocations lists both; the first of the two completions
                                // only fills the bar to 100.
                                boolean allDownloaded = IsAllDownloaded();

                                ProgressDialogHelper.updateProgress(100);

                                Log.e("allDownloaded",String.valueOf(allDownloaded));
                                if (allDownloaded)
                                {
                                    // IsAllDownloaded has just filled AssetPackPaths, so ExistFile
                                    // can resolve paths once the game starts.
                                    SendMessage(Msg_Launcher);
                                    ProgressDialogHelper.dismissProgressDialog();
                                }
                                break;
                            case AssetPackStatus.CANCELED:
                                // A cancelled pack is fetched again at once, alone, leaving the
                                // other pack's request untouched.
                                assetManager.fetch(Collections.singletonList(assetPackState.name()));
                                break;
                            case AssetPackStatus.FAILED:
                                Log.e("AssetPack", String.valueOf(assetPackState.errorCode()));
                                // Fetched again after a second, so a failure that lasts does not spin.
                                handler.postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        assetManager.fetch(Collections.singletonList(assetPackState.name()));
                                    }
                                }, 1000);
                                break;
                            case AssetPackStatus.WAITING_FOR_WIFI:
                                if (waitForWifiConfirmationShown)
                                    break;
                                ShowTipDownload();
                                waitForWifiConfirmationShown=true;
                                break;
                            case AssetPackStatus.UNKNOWN:
                                // An unknown state is treated like a cancel: the pack is refetched
                                // right away.
                                assetManager.fetch(Collections.singletonList(assetPackState.name()));
                                break;
                            default:
                                break;
                        }
                    }
                });
                // Both packs are requested together; each then reports through the listener above.
                assetManager.fetch(packNames);
            } else {
                // Both packs are already present, so the game launches straight away with no
                // listener registered.
                SendMessage(Msg_Launcher);
            }
        }
    }

    /**
     * Asks the user to allow downloading over mobile data; a refusal shows the prompt again, so it
     * repeats until accepted, while result codes other than OK and CANCELED end it silently.
     */
    private void ShowTipDownload(){
        if (assetManager != null) {
            assetManager.showCellularDataConfirmation(mainActivity).addOnSuccessListener(new OnSuccessListener<Integer>() {
                @Override
                public void onSuccess(Integer resultCode) {
                    if (resultCode == Activity.RESULT_OK) {
                        Log.e("AssetPack", "Confirmation dialog has been accepted.");
                    } else if (resultCode == Activity.RESULT_CANCELED) {
                        Log.e("AssetPack", "Confirmation dialog has been denied by the user.");
                        ShowTipDownload();
                    }
                }
            });
        }
    }


    /**
     * Returns true only when getPackLocations has an entry for every name in packNames; each found
     * assetsPath is added to AssetPackPaths once, so packs found before a missing one are recorded
     * even when the result is false.
     */
    private boolean IsAllDownloaded(){
        Map<String, AssetPackLocation> packs = assetManager.getPackLocations();
        if (packs == null)
            return false;

        for(String pack: packNames) {
            AssetPackLocation location = packs.get(pack);
            if(location == null)
                return false;

            if(!AssetPackPaths.contains(location.assetsPath()))
                AssetPackPaths.add(location.assetsPath());
        }
        return true;
    }

    /**
     * Checks each pack root in AssetPackPaths order for root + "/Android/" + relativePath and
     * returns the first root holding that file, or "" when none does or the list is still empty.
     */
    public static String ExistFile(String relativePath){
        for (String pack: AssetPackPaths) {
            String assetFile = pack + "/Android/" + relativePath;
            File file = new File(assetFile);
            if (file.exists())
                return pack;
        }

        return "";
    }

    /**
     * Overwrites targetFile in 1 KB chunks and returns true after a full copy; a read or write
     * failure throws IOException, and the finally block closes whichever streams were opened.
     */
    private static boolean FileCopy(String sourceFile,String targetFile) throws IOException {
        InputStream fis=null;
        OutputStream fos =null;
        try {
            fis = new FileInputStream(sourceFile);
            fos = new FileOutputStream(targetFile);

            byte[] buffer = new byte[1024];
            int len;
            while ((len = fis.read(buffer)) > 0) {
                fos.write(buffer, 0, len);
            }
            return true;
        }finally {
            if (fis!=null)
                fis.close();

            if (fos!=null)
                fos.close();
        }
    }

    private boolean CompareAppVersion(String currentAppVersion, String code_version) {
        // An empty current version is never accepted, and an exact match is accepted without
        // parsing either string.
        if (currentAppVersion.isEmpty())
            return false;

        if (currentAppVersion.equals(code_version))
            return true;

        String[] sapp = currentAppVersion.split(".");
        String[] scode = code_version.split(".");
        if (sapp.length<scode.length)
            return false;

        for(int i=0; i< scode.length;++i){
            if (Integer.parseInt(sapp[i])>Integer.parseInt(scode[i]))
                return true;
        }

        return true;
    }

    private void SendMessage(int msg){
        // Can be called from any thread because the message is queued to the main-looper handler,
        // but SetHandler must have run first.
        handler.sendMessage(handler.obtainMessage(msg));
    }

    /**
     * Reads a file bundled in the APK assets and joins its lines without separators; on any
     * failure it logs and returns whatever was read so far, possibly "".
     */
    public String GetAssetsString(String clientversionFile) {
        InputStream inputStream = null;
        InputStreamReader inputStreamReader = null;
        BufferedReader bufferedReader = null;

        StringBuffer stringBuffer = new StringBuffer("");

        //读取assets文件
        try {
            inputStream = getAssets().open(clientversionFile);
            inputStreamReader = new InputStreamReader(inputStream);
            bufferedReader = new BufferedReader(inputStreamReader);

            String str = "";
            while ((str = bufferedReader.readLine()) != null) {
                stringBuffer.append(str);
            }
            inputStreamReader.close();
            inputStream.close();
        } catch (Exception e) {
            Log.e("cmx", "read assets"+clientversionFile +"error");
        }
        return stringBuffer.toString();
    }

    /**
     * Returns "" when the file does not exist or is empty. Lines are joined without separators.
     */
    public String GetFileString(String fileName){
        // 读取文件内容
        FileInputStream fis = null;
        InputStreamReader inputStreamReader = null;
        BufferedReader bufferedReader = null;
        StringBuffer stringBuffer = new StringBuffer();
        Log.d("cmx", "fileName:" + fileName);
        File file = new File(fileName);
        Log.d("cmx", "file:" + file);
        if (!file.exists()) {
            Log.d("cmx", "file:" + fileName + "not exsits ");
            return "";
        }
        try {
            fis = new FileInputStream(fileName);
            inputStreamReader = new InputStreamReader(fis);
            bufferedReader = new BufferedReader(inputStreamReader);
            // 第一行
            String str = "";
            // Objects.toString turns a null first line into "" rather than the text null; the loop
            // then appends the remaining lines.
            stringBuffer.append(Objects.toString(bufferedReader.readLine(), ""));
            while ((str = bufferedReader.readLine()) != null) {
                stringBuffer.append(str);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // Closing starts with the outermost reader; a failure while closing is printed and the
            // text read so far is still returned.
            try {
                if (bufferedReader != null)
                    bufferedReader.close();
                if (inputStreamReader != null)
                    inputStreamReader.close();
                if (fis != null)
                    fis.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        return stringBuffer.toString();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        // setIntent makes later getIntent calls return this newest intent instead of the one that
        // created the activity.
        setIntent(intent);
        Log.d("cmx", "MainActivity  onNewIntent");
    }

    @Override
	protected void onDestroy() {
		super.onDestroy();
		// packListener is assigned only when a download was started, so the null check covers the
		// case where the packs were already installed.
		if (packListener != null)
			assetManager.unregisterListener(packListener);
	}
    /**
     * This and the following overrides only delegate to the superclass and add no behaviour of
     * their own.
     */
    @Override
	protected void onPause() {
		super.onPause();
	}
    @Override
	protected void onResume() {
		super.onResume();
	}
    @Override
	public void onLowMemory() {
		super.onLowMemory();
	}
    @Override
	public void onTrimMemory(int level) {
		super.onTrimMemory(level);
	}
    @Override
	public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
	}
    @Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
	}

	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		return super.dispatchKeyEvent(event);
	}
}
