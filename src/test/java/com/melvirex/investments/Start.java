package com.melvirex.investments;

import android.os.Looper;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the app in its host, not a test: Robolectric launches EventListActivity as Android would,
 * and this prints what its screen shows (the title, the list menu's items and the list rows).
 */
@RunWith(RobolectricTestRunner.class)
public class Start {

    public static void main(String[] args) {
        System.setProperty("robolectric.usePreinstrumentedJars", "false");
        System.setProperty("robolectric.useRealSpinnerSelection", "true");
        System.exit(new JUnitCore().run(Start.class).wasSuccessful() ? 0 : 1);
    }

    @Test
    public void show() {
        EventListActivity activity = Robolectric.buildActivity(EventListActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        Toolbar toolbar = activity.findViewById(R.id.activity_toolbar);
        System.out.println("== " + toolbar.getTitle());
        Menu menu = toolbar.getMenu();
        for (int i = 0; i < menu.size(); i++) {
            System.out.println("menu: " + menu.getItem(i).getTitle());
        }
        ListView list = activity.findViewById(android.R.id.list);
        System.out.println(list.getCount() + " investments");
        for (int i = 0; i < list.getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            System.out.println(((TextView) row.findViewById(R.id.item_list_item_titleTextView)).getText()
                    + " | " + ((TextView) row.findViewById(R.id.item_list_item_tagTextView)).getText());
        }
    }
}
