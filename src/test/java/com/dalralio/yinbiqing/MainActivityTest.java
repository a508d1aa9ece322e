/*
 * Checks that MainActivity opens on the home fragment and that tapping each bottom tab colours its
 * label in the app's main colour and shows only that tab's fragment. The four arrays are matched
 * by index; the last tab in the list is home, so the loop also covers returning to it.
 */
package com.dalralio.yinbiqing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.dalralio.yinbiqing.activity.IndExelecStimFragment;
import com.dalralio.yinbiqing.activity.IndexCBTFragment;
import com.dalralio.yinbiqing.activity.IndexFirstFragment;
import com.dalralio.yinbiqing.activity.IndexMyFragment;
import com.dalralio.yinbiqing.activity.MainActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowLooper;

public class MainActivityTest extends AppTest {

    @Test
    public void startsOnHomeTabAndEachTabShowsItsFragment() {
        assertNotNull(MyApplication.getInstance());
        MainActivity activity = startMain();
        int main = activity.getResources().getColor(R.color.app_maincolor);
        int[] views = {R.id.view_index_exelecstim, R.id.view_index_cbt, R.id.view_index_user, R.id.view_index_first};
        int[] texts = {R.id.tv_index_exelecstim, R.id.tv_index_cbt, R.id.tv_index_user, R.id.tv_index_first};
        Class<?>[] fragments = {IndExelecStimFragment.class, IndexCBTFragment.class, IndexMyFragment.class, IndexFirstFragment.class};
        assertEquals(IndexFirstFragment.class, shown(activity).getClass());
        for (int i = 0; i < views.length; i++) {
            activity.findViewById(views[i]).performClick();
            ShadowLooper.idleMainLooper();
            assertEquals(main, ((TextView) activity.findViewById(texts[i])).getCurrentTextColor());
            assertTrue(fragments[i].isInstance(shown(activity)));
        }
    }

    /**
     * Fails if more than one fragment is not hidden at the same time; returns null when every
     * fragment is hidden.
     */
    private static Fragment shown(MainActivity activity) {
        Fragment visible = null;
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
            if (f.isHidden()) continue;
            assertEquals(null, visible);
            visible = f;
        }
        return visible;
    }
}
