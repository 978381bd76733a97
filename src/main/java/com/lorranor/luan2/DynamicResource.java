/*
 * Holds the ids in static int fields, filled once when the class loads, from the generated R class
 * of com.lorranor.ldt3.aligames.
 */
package com.lorranor.luan2;

import com.lorranor.ldt3.aligames.R;

/**
 * The resources FullscreenActivity looks up, from the app's R.
 */
public class DynamicResource {
    public static int activity_web_layout = R.layout.activity_web;
    public static int webView_id = R.id.webView;
    public static int btn_close_web_id = R.id.btn_close_web;
    public static int img_close_webview = R.drawable.img_close_webview;
}
