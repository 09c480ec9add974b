/*
 * Shows toasts through one shared static Toast. The first call creates it, and later calls change
 * its text and duration and show it again, so successive messages reuse one toast rather than
 * creating new ones. The overload that takes only a String builds the toast from
 * FamilyApplication.myApplication, so its callers need no context.
 */
package com.nortatra.familytree.nohttp;

import android.content.Context;
import android.widget.Toast;

import com.nortatra.familytree.FamilyApplication;

public class ToastUtil {

    public static Toast mToast;
    public ToastUtil() {
    }

    public static void showToast(Context context, String str, int duration) {
        // Once the toast exists, the context passed in is ignored; the toast stays tied to
        // whichever context created it first.
        if (mToast != null) {
            mToast.setText(str);
            mToast.setDuration(duration);
            mToast.show();
        }else {
            mToast = Toast.makeText(context, str, duration);
            mToast.show();
        }
    }

    public static void showToast(Context context, String str){
        if (mToast != null) {
            mToast.setText(str);
            mToast.setDuration(Toast.LENGTH_SHORT);
            mToast.show();
        }else {
            mToast = Toast.makeText(context, str, Toast.LENGTH_SHORT);
            mToast.show();
        }
    }

    public static void showToast(String str){
        if (mToast != null) {
            mToast.setText(str);
            mToast.setDuration(Toast.LENGTH_SHORT);
            mToast.show();
        }else {
            FamilyApplication app = FamilyApplication.myApplication;
            mToast = Toast.makeText(app, str, Toast.LENGTH_SHORT);
            mToast.show();
        }
    }

    /**
     * The resource text is resolved through the given context on both branches, so this overload
     * needs a non-null context even when the toast already exists.
     */
    public static void showToast(Context context, int strResId){
        if (mToast != null) {
            mToast.setText(context.getText(strResId));
            mToast.setDuration(Toast.LENGTH_SHORT);
            mToast.show();
        }else {
            mToast = Toast.makeText(context, context.getText(strResId),  Toast.LENGTH_SHORT);
            mToast.show();
        }
    }
}
