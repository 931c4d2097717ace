package com.melvirex.investments;

import android.support.v7.widget.Toolbar;
import android.view.Menu;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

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
        EventListActivity activity = Seed.list();
        Toolbar toolbar = activity.findViewById(R.id.activity_toolbar);
        System.out.println("== " + toolbar.getTitle());
        Menu menu = toolbar.getMenu();
        for (int i = 0; i < menu.size(); i++) {
            System.out.println("menu: " + menu.getItem(i).getTitle());
        }
        System.out.println(Seed.rows(activity).size() + " investments");
        Seed.rows(activity).forEach(System.out::println);
    }
}
