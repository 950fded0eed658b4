/*
 * Bridges the native payment code and a Unity game through reflection on Unity's UnityPlayer
 * class, so the library compiles without a Unity dependency. One lazily created shared instance
 * finds the current Unity activity and sends purchase outcomes back to two game objects as
 * comma-separated text. The purchase calls themselves are only forwarded to the shared
 * GooglePlayUtil.
 */
package com.bradelin.pay;

import android.app.Activity;
import android.content.Context;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class AndroidUnityBridge {
    private Activity unityActivity;
    private static AndroidUnityBridge instance;
    private Context context;
    public static AndroidUnityBridge getInstance(){
        if(instance == null){
            instance = new AndroidUnityBridge();
        }
        return instance;
    }

    public Activity getUnityActivity() {
        if (unityActivity == null) {
            try {
                Class<?> unityPlayerClass = Class.forName("com.unity3d.player.UnityPlayer");
                Field activityField = unityPlayerClass.getField("currentActivity");
                // The field is static, so the object passed to get is ignored; the activity is
                // cached, and a failed lookup leaves it null so the next call tries again.
                unityActivity = (Activity) activityField.get(unityPlayerClass);
                context = unityActivity;
            } catch (ClassNotFoundException e) {
                e.printStackTrace();
            } catch (NoSuchFieldException e) {
                e.printStackTrace();
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            }
        }
        return unityActivity;
    }

    public void callUnityResult(int resultCode,String packageName,String purchaseToken,String productId){
        try {
            Class<?> unityPlayerClass = Class.forName("com.unity3d.player.UnityPlayer");
            Method method = unityPlayerClass.getMethod("UnitySendMessage", String.class, String.class, String.class);
            // Both messages carry the same payload "code,package,token,productId"; a cancel, for
            // example, arrives as "1,,,". The receiver passed to invoke is ignored because
            // UnitySendMessage is static.
            method.invoke(unityPlayerClass, "RechargeToWebPanel", "googlePayResult", String.format("%d,%s,%s,%s",resultCode,packageName,purchaseToken,productId));
            method.invoke(unityPlayerClass, "_CommonHttpRequestManager", "googlePayResult", String.format("%d,%s,%s,%s",resultCode,packageName,purchaseToken,productId));
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        }
    }


    /**
     * Only forwards; GooglePlayUtil.init must already have run.
     */
    public void callGooglePay(String productId,String orderId){
        GooglePlayUtil.getInstance().callGooglePay(productId,orderId);
    }

    public void checkUnconsumed(){
        GooglePlayUtil.getInstance().checkUnconsumed();
    }

}
