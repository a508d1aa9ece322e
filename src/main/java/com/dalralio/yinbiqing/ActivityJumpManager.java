/*
 * Static helpers that each build an Intent for one screen, attach the extras that screen reads,
 * and start it through go, which also applies the right-to-left slide animation. Callers pass a
 * request code when they want onActivityResult back. The helpers without one pass -1, and for a
 * negative code startActivityForResult delivers no result.
 */
package com.dalralio.yinbiqing;

import android.app.Activity;
import android.content.Intent;

import com.dalralio.yinbiqing.activity.AboutUsActivity;
import com.dalralio.yinbiqing.activity.CaptureActivity;
import com.dalralio.yinbiqing.activity.EarTestPrepareActivity;
import com.dalralio.yinbiqing.activity.FindPasswordActivity;
import com.dalralio.yinbiqing.activity.HuiYuanChongZhiActivity;
import com.dalralio.yinbiqing.activity.LoginActivity;
import com.dalralio.yinbiqing.activity.MusicStoreListActivity;
import com.dalralio.yinbiqing.activity.MyDataActivity;
import com.dalralio.yinbiqing.activity.MyWebActivity;
import com.dalralio.yinbiqing.activity.NewQuestionnaireSurveyActivity;
import com.dalralio.yinbiqing.activity.RegisterActivity;

/** Opens the app's screens with the slide-in transition. */
public class ActivityJumpManager {

    // requestCode -1 is a plain startActivity
    private static void go(Activity a, Intent i, int requestCode) {
        a.startActivityForResult(i, requestCode);
        // This must run right after the start call, so the new screen slides in from the right
        // while the current one leaves to the left.
        a.overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
    }

    public static void toLoginActivity(Activity a, int requestCode) {
        go(a, new Intent(a, LoginActivity.class), requestCode);
    }

    public static void toRegisterActivity(Activity a) {
        go(a, new Intent(a, RegisterActivity.class), -1);
    }

    /**
     * FindPasswordActivity reads mode and falls back to pwd_formfind (1) when the extra is
     * missing.
     */
    public static void toSeekPasswordActivity(Activity a, int mode) {
        go(a, new Intent(a, FindPasswordActivity.class).putExtra("mode", mode), -1);
    }

    public static void toMyWebActivity(Activity a, String url, String title, int requestCode) {
        // MyWebActivity puts title in its top bar and loads url into a full-page WebView.
        go(a, new Intent(a, MyWebActivity.class).putExtra("url", url).putExtra("title", title), requestCode);
    }

    public static void toHuiYuanChongZhiActivity(Activity a) {
        go(a, new Intent(a, HuiYuanChongZhiActivity.class), -1);
    }

    public static void toEarTestPrepare(Activity a, int requestCode) {
        go(a, new Intent(a, EarTestPrepareActivity.class), requestCode);
    }

    public static void toNewQuestionnaireSurvey(Activity a, int requestCode) {
        go(a, new Intent(a, NewQuestionnaireSurveyActivity.class), requestCode);
    }

    public static void toCaptureActivity(Activity a, int requestCode) {
        go(a, new Intent(a, CaptureActivity.class), requestCode);
    }

    public static void toMusicStoreListActivity(Activity a, String categoryId, String name) {
        // With these two extras MusicStoreListActivity lists one category's music; without them it
        // shows the category fragment instead, and this helper always sends them.
        go(a, new Intent(a, MusicStoreListActivity.class).putExtra("categoryId", categoryId).putExtra("name", name), -1);
    }

    public static void toMyDataActivity(Activity a, int requestCode) {
        go(a, new Intent(a, MyDataActivity.class), requestCode);
    }

    public static void toAboutUs(Activity a) {
        go(a, new Intent(a, AboutUsActivity.class), -1);
    }
}
