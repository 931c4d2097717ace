/*
 * Drives the company and account editors under Robolectric. Each test seeds two companies, two
 * accounts and three investments, then starts the list screen. An editor opens by clicking its
 * list-menu item and building the activity from the intent the list asked to start. Picks in the
 * editor's spinner raise dialogs whose buttons rename or delete an entry, and each result is
 * checked in the database and in the spinner's adapter. The Up-navigation check is shared with
 * MainTest.
 */
package com.melvirex.investments;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.app.AppCompatActivity;
import android.widget.EditText;
import android.widget.Spinner;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.ArrayList;
import java.util.function.Supplier;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class EditorTest {

    private InvestmentDatabaseHelper db;
    private EventListActivity list;

    @Before
    public void start() {
        db = Seed.three();
        list = Seed.list();
    }

    /** Opens an editor from the list menu, as the user does. */
    private AppCompatActivity editor(int menuItem) throws ClassNotFoundException {
        // The click only records the intent the list asked to start. The editor is then built from
        // that intent's class name, so the test runs whichever activity the menu targets.
        shadowOf(list).clickMenuItem(menuItem);
        Intent intent = shadowOf(list).getNextStartedActivity();
        AppCompatActivity editor = Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName())
                .asSubclass(AppCompatActivity.class), intent).setup().get();
        Seed.idle();
        return editor;
    }

    private static AlertDialog pick(AppCompatActivity editor, int position) {
        // Clears earlier dialogs, so a pick that opens none returns null rather than a stale
        // dialog.
        ShadowAlertDialog.reset();
        ((Spinner) editor.findViewById(R.id.tagspinner)).setSelection(position);
        Seed.idle();
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    /** Picks the entry, renames it to Alpha with OK, then picks Zeta (now third) and deletes it. */
    private static void renameThenDelete(AppCompatActivity editor, Supplier<ArrayList<Company>> stored) {
        AlertDialog edit = pick(editor, 1);
        ((EditText) shadowOf(edit).getView()).setText("Alpha");
        Seed.press(edit, DialogInterface.BUTTON_POSITIVE);
        assertEquals("Alpha", stored.get().get(0).getName());
        Spinner spinner = editor.findViewById(R.id.tagspinner);
        assertEquals("Alpha", spinner.getAdapter().getItem(1).toString());

        // Position 0 is the prompt, so position 2 is the second entry. The neutral button asks for
        // deletion, and the positive button of the next dialog confirms it, leaving one stored
        // entry and two spinner rows.
        Seed.press(pick(editor, 2), DialogInterface.BUTTON_NEUTRAL);
        Seed.press(ShadowAlertDialog.getLatestAlertDialog(), DialogInterface.BUTTON_POSITIVE);
        assertEquals(1, stored.get().size());
        assertEquals(2, spinner.getAdapter().getCount());
    }

    @Test
    public void companiesAreRenamedAndDeleted() throws Exception {
        AppCompatActivity editor = editor(R.id.menu_editCompany);
        assertEquals("Choose Company to Edit",
                ((Spinner) editor.findViewById(R.id.tagspinner)).getSelectedItem().toString());
        renameThenDelete(editor, db::queryTags);
    }

    @Test
    public void accountsAreRenamedAndDeleted() throws Exception {
        AppCompatActivity editor = editor(R.id.menu_editAccount);
        assertEquals("Choose Account to Edit",
                ((Spinner) editor.findViewById(R.id.tagspinner)).getSelectedItem().toString());
        renameThenDelete(editor, db::queryAccounts);
    }

    @Test
    public void pickingThePlaceholderOpensNoDialog() throws Exception {
        AppCompatActivity editor = editor(R.id.menu_editCompany);
        pick(editor, 1);
        // Picking position 1 first makes the return to 0 a real change of selection, which the
        // spinner reports. It must open no dialog and leave both companies as seeded.
        assertNull(pick(editor, 0));
        assertEquals("[Acme, Zeta]", db.queryTags().toString());
    }

    @Test
    public void upFromEitherEditorGoesToTheList() throws Exception {
        assertUpGoesToTheList(editor(R.id.menu_editCompany));
        assertUpGoesToTheList(editor(R.id.menu_editAccount));
    }

    /**
     * The Up arrow shows and is handled with the list as its parent. Robolectric does not carry out
     * the system's part of navigateUpTo, so the request is what can be checked.
     */
    static void assertUpGoesToTheList(AppCompatActivity activity) {
        assertTrue((activity.getSupportActionBar().getDisplayOptions()
                & android.support.v7.app.ActionBar.DISPLAY_HOME_AS_UP) != 0);
        // clickMenuItem reports whether the activity handled the item, so this fails if Up is not
        // consumed.
        assertTrue(shadowOf(activity).clickMenuItem(android.R.id.home));
        assertEquals(EventListActivity.class.getName(),
                activity.getSupportParentActivityIntent().getComponent().getClassName());
    }
}
