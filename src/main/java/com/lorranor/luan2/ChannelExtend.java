/*
 * Shows the game's prompt, agreement and privacy pages through the m2privacy utils. It remembers
 * in SharedPreferences whether the prompt was accepted, and `checkUserAgree` skips the prompt once
 * that flag is saved. All three URLs are built once from one format with a page name and the
 * company code.
 */
package com.lorranor.luan2;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;

import com.m2.m2privacy.M2CommonCallback;
import com.m2.m2privacy.utils;

import java.util.Locale;

public class ChannelExtend {
    private static final int companyCode = 1;
    private static final String url_format = "https://faqview.gamestudio.example/webapp/dist/#/%s/1/%d";
    /**
     * "gameprompt" and 1 fill %s and %d, giving ".../#/gameprompt/1/1". `Locale.ENGLISH` keeps the
     * number in ASCII digits.
     */
    private static final String PROMPT_URL = String.format(Locale.ENGLISH, url_format, "gameprompt", companyCode);
    private static final String AGREEMENT_URL = String.format(Locale.ENGLISH, url_format, "agreement", companyCode);
    private static final String PRIVACY_URL = String.format(Locale.ENGLISH, url_format, "privacy", companyCode);

    public static void checkUserAgree(Activity activity, AgreeCallback agreeCallback){
        if (hasUserAgree()) {
            agreeCallback.onOk();
        } else {
            showGamePrompt(activity, agreeCallback);
        }
    }

    public static void showGamePrompt(Activity activity, AgreeCallback agreeCallback){
        // Any result, whatever `ret` holds, counts as agreement: the flag is saved and the
        // callback runs.
        utils.openPrivacyTips(activity, PROMPT_URL, new M2CommonCallback() {
            @Override
            public void onResult(String ret) {
                ChannelExtend.saveUserAgree();
                agreeCallback.onOk();
            }
        });
    }

    public static void showAgreement(Activity activity){
        utils.openUrl(activity, AGREEMENT_URL);
    }

    public static void showPrivacy(Activity activity){
        utils.openUrl(activity, PRIVACY_URL);
    }

    private static boolean hasUserAgree(){
        // Reads the "m2" preferences file; a missing flag defaults to false, so the prompt shows.
        SharedPreferences prefs = AppActivity.getActivity().getSharedPreferences("m2", Context.MODE_PRIVATE);
        return prefs.getBoolean("mi_user_agree", false);
    }

    private static void saveUserAgree(){
        SharedPreferences prefs = AppActivity.getActivity().getSharedPreferences("m2", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean("mi_user_agree", true);
        // `apply` writes in the background, but the in-memory value is visible to `hasUserAgree`
        // at once.
        editor.apply();
    }

}
