package com.norvemex.banglaradioapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.support.design.widget.TabLayout;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.Toolbar;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageButton;

import org.junit.Test;

public class StartTest extends AppTestBase {

    @Test
    public void startsWithToolbarTabsHiddenBarAndDrawer() throws Exception {
        start();
        pump(() -> ((TabLayout) activity.findViewById(R.id.tabs)).getTabCount() == 3);
        TabLayout tabs = activity.findViewById(R.id.tabs);
        assertEquals(activity.getString(R.string.tab1), tabs.getTabAt(0).getText());
        assertEquals(activity.getString(R.string.tab2), tabs.getTabAt(1).getText());
        assertEquals(activity.getString(R.string.tab3), tabs.getTabAt(2).getText());
        assertEquals(View.GONE, activity.findViewById(R.id.main_bar).getVisibility());
        DrawerLayout drawer = activity.findViewById(R.id.drawer_layout);
        Toolbar toolbar = activity.findViewById(R.id.toolbar);
        for (int i = 0; i < toolbar.getChildCount(); i++) {
            if (toolbar.getChildAt(i) instanceof ImageButton) {
                toolbar.getChildAt(i).performClick();
            }
        }
        // Nothing draws under Robolectric, so the drawer's slide is stepped here as drawing would.
        pump(() -> {
            drawer.computeScroll();
            return drawer.isDrawerOpen(Gravity.START);
        });
    }
}
