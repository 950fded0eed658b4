/*
 * Static network, dialog and file helpers for the app. They download text and files over
 * HttpURLConnection or a shared OkHttpClient, and SaveInputStream writes downloads after CreateDir
 * and CreateFile prepare the target. OkHttpGetString keeps retrying until it gets a non-empty
 * body, while the other network methods make one attempt and report failure as "" or LSHttpError.
 * Dialog buttons use the app's R.string.ok label, and ShowReplaceApkDialog parks its listener in a
 * static field read when OK is clicked. All network calls block, so callers must run them off the
 * main thread.
 */
package com.bradelin.tools;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.util.Log;

import com.bradelin.shanhaiprequel.R;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class LSHttpHelper {
    /**
     * Shared by every execute call so connections are pooled across requests.
     */
    private static final OkHttpClient mOkHttpClient  = new OkHttpClient();
    /**
     * Results of the two file-download methods: 1 when the file was saved, 0 when it failed.
     */
    public static int LSHttpSuccess = 1;
    public static int LSHttpError = 0;
    private static final String TAG = "cmx";
    /**
     * Holds the listener from the latest ShowReplaceApkDialog call; the OK handler reads it when
     * clicked.
     */
    private static ILSUpdateApkListener updateApkListener = null;

    /**
     * Concatenates the body's lines without their terminators. Returns "" when the status isn't
     * 200 or an I/O error occurs, including a 3-second connect or read timeout.
     */
    public static String HttpGetString(String url){
        StringBuffer content = new StringBuffer();
        HttpURLConnection urlConnection = null;
        BufferedReader in = null;
        try{
            // The millisecond timestamp makes every request URL distinct so caches are bypassed;
            // it assumes url has no query of its own.
            URL requestURL = new URL(url + "?" + System.currentTimeMillis());
            urlConnection = (HttpURLConnection) requestURL.openConnection();
            urlConnection.setConnectTimeout(3000);
            urlConnection.setReadTimeout(3000);
            urlConnection.setRequestMethod("GET");

            if(urlConnection.getResponseCode() != HttpURLConnection.HTTP_OK){
                Log.e(TAG, "load:" + url + "fail!");
            }else{
                in = new BufferedReader(new InputStreamReader(urlConnection.getInputStream()));
                String line;
                while((line = in.readLine()) != null)
                {
                    content.append(line);
                }
            }

        }catch (IOException e){
            e.printStackTrace();
            Log.e(TAG, e.getMessage());
        }finally {
            // in stays null unless the status was 200, hence the check before closing.
            if (urlConnection != null) {
                urlConnection.disconnect();
            }
            if (in != null) {
                try {
                    in.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

        return content.toString();
    }

    /**
     * Saves url's body to filePath/filename, and returns LSHttpSuccess only when SaveInputStream
     * reports success.
     */
    public static int HttpGetFile(String url, String filePath, String filename){
        HttpURLConnection urlConnection = null;
        boolean isOK = false;

        try
        {
            URL requestURL = new URL(url + "?" + System.currentTimeMillis());
            urlConnection = (HttpURLConnection) requestURL.openConnection();
            urlConnection.setConnectTimeout(3000);
            urlConnection.setReadTimeout(3000);
            urlConnection.setRequestMethod("GET");

            if (urlConnection.getResponseCode() == 200) {
                InputStream inputStream = new BufferedInputStream(urlConnection.getInputStream());
                isOK = SaveInputStream(inputStream, filePath, filename);
            } else {
                Log.e(TAG, "load:" + url + "fail!");
            }

        } catch (Exception e) {
            e.printStackTrace();
            Log.e(TAG, e.getMessage());
        } finally {
            if (urlConnection != null) {
                urlConnection.disconnect();
            }
            // Returning from finally makes every failure path end as LSHttpError, whether it was a
            // bad status, a thrown exception or a failed write.
            if (!isOK) {
                Log.e(TAG, "file:" + filename + "write fail!");
                return LSHttpError;
            }
        }
        Log.i(TAG, "load" + filename + "success!");
        return LSHttpSuccess;
    }


    /**
     * Blocking call on the shared client; the caller must close the returned Response or consume
     * its body.
     */
    public static Response execute(Request request) throws IOException {
        return mOkHttpClient.newCall(request).execute();
    }

    /**
     * Blocks until a successful, non-empty body arrives, retrying once per second after a failed
     * status, an I/O error or an empty body. There is no attempt limit, so an unreachable URL
     * keeps the calling thread here until it is interrupted, which surfaces as
     * InterruptedException from sleep.
     */
    public static String OkHttpGetString(String url) throws InterruptedException {
        String mess = "";
        while (mess.equals("")) {
            try {
                Request request = new Request.Builder().url(url).build();
                Response response = execute(request);
                if(!response.isSuccessful()){
                    Log.e(TAG, "load:" + url + "fail!");
                    response.close();
                }else{
                    // string() buffers the full body and closes it. An empty body leaves mess as
                    // "" and triggers another attempt.
                    mess = response.body().string();
                }
            }catch (IOException e){
                e.printStackTrace();
                Log.e(TAG, e.getMessage());
            }
            if (mess.equals("")) {
                Log.e(TAG, "load:::" + url + "fail!");
                // One-second pause between attempts, so three failures followed by a success take
                // about three seconds plus request time.
                Thread.sleep(1000);
            }
        }
        return mess;
    }

    /**
     * Single OkHttp download into filePath/filename. An I/O error returns LSHttpError immediately;
     * a bad status or a failed write reaches the isOK check.
     */
    public static int OkHttpGetFile(String url, String filePath, String filename){
        boolean isOK = false;

        try {
            Request request = new Request.Builder().url(url).build();
            Response response = execute(request);

            if(!response.isSuccessful()){
                Log.e(TAG, "load:" + url + "fail!");
                response.close();
            }else{
                InputStream inputStream = response.body().byteStream();
                // Logged as soon as the response succeeds, before the file is written.
                Log.i(TAG, "load" + filename + "success!");
                isOK = SaveInputStream(inputStream, filePath, filename);
            }
        }catch (IOException e){
            e.printStackTrace();
            Log.e(TAG, e.getMessage());
            return LSHttpError;
        }
        if (!isOK) {
            Log.e(TAG, "file:" + filename + "write fail!");
            return LSHttpError;
        }
        Log.i(TAG, "file:" + filename + "write success!");
        return LSHttpSuccess;
    }

    /**
     * Collects the entire stream in memory, then writes it to filePath/filename in one call, and
     * returns false on any exception. mkdir makes only the last directory level, and an existing
     * file is truncated.
     */
    public static boolean SaveInputStream(InputStream inputStream, String filePath, String filename){
        OutputStream outputStream = null;
        // Try-with-resources closes inputStream on every exit, so the caller must not reuse it.
        try (inputStream) {
            CreateDir(filePath);
            File newFile = CreateFile(filePath + "/" + filename);
            outputStream = new FileOutputStream(newFile);
            // Reads in 10240-byte chunks. Total size is limited only by memory, because everything
            // lands in swapStream first.
            byte[] buffer = new byte[1024 * 10];
            ByteArrayOutputStream swapStream = new ByteArrayOutputStream();
            int len;
            while ((len = inputStream.read(buffer)) != -1) {
                swapStream.write(buffer, 0, len);
            }
            swapStream.close();
            outputStream.write(swapStream.toByteArray());
            outputStream.close();

            if (inputStream != null) {
                inputStream.close();
            }
        }catch (Exception e) {
            e.printStackTrace();
            return false;
        } finally {
            // Covers an exception between opening and closing outputStream; a second close of a
            // closed stream does nothing.
            try {
                if (outputStream != null) {
                    outputStream.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return true;
    }

    /**
     * Shows alertMess with an R.string.ok button that finishes context when pressed.
     */
    public static void ShowAlertDialog(final Activity context, String alertMess) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                context.finish();
            }
        });
        builder.setMessage(alertMess);
        builder.show();
    }

    /**
     * listener must be non-null. The handler reads the static field at click time, so a newer
     * call's listener is the one used by every dialog still showing.
     */
    public static void ShowReplaceApkDialog(final Activity context, String alertMess, ILSUpdateApkListener listener){
        updateApkListener = listener;
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                updateApkListener.ReplaceApk();
            }
        });
        builder.setMessage(alertMess);
        builder.show();
    }

    /**
     * Single-level mkdir whose result is ignored; the File is returned whether or not the
     * directory now exists.
     */
    public static File CreateDir(String folder) {
        File dir = new File(folder);
        dir.mkdir();
        return dir;
    }

    /**
     * Returns the File even when it already existed; a missing parent directory throws
     * IOException.
     */
    public static File CreateFile(String file) throws IOException {
        File input = new File(file);
        input.createNewFile();
        return input;
    }

    /**
     * Instance method returning File.delete's result.
     */
    public boolean DeleteFile(String file) {
        File input = new File(file);
        if (input.delete()) {
            return true;
        }
        return false;
    }

    /**
     * Depth-first delete of dir's contents that keeps dir itself. Returns false at the first entry
     * that cannot be removed, and true for a non-directory without touching it.
     */
    public static boolean DeleteFilesInDir(File dir) {
        if (dir.isDirectory()) {
            String[] children = dir.list();
            for (int i = 0; i < children.length; i++) {
                File child = new File(dir, children[i]);
                // A directory must be empty before File.delete succeeds on it, hence the recursive
                // call first.
                boolean success = DeleteFilesInDir(child) && child.delete();
                if (!success) {
                    return false;
                }
            }
        }
        return true;
    }
}
