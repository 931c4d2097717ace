/*
 * Covers Main, the screen that edits one investment. It opens, as from the list, with the stored
 * record in the investment extra. The tests then edit spinners and text fields, add companies and
 * accounts through dialogs, and use the compare and delete menu items. Each check reads the record
 * back from the database through stored, so it tests what Main saved rather than what it shows.
 * The tests assume the three seeded records get ids 1, 2 and 3 in insert order.
 */
package com.melvirex.investments;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.EditText;
import android.widget.Spinner;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MainTest {

    private InvestmentDatabaseHelper db;

    @Before
    public void seed() {
        db = Seed.three();
    }

    /** Opens Main the way the list does: the record travels as the "investment" extra. */
    private Main open(long id) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), Main.class).putExtra("investment", stored(id));
        Main main = Robolectric.buildActivity(Main.class, intent).setup().get();
        Seed.idle();
        return main;
    }

    private Investment stored(long id) {
        // get throws when no record has the id, which fails the test at that point.
        return db.queryEvents().stream().filter(i -> i.getId() == id).findFirst().get();
    }

    private static void type(Main main, int field, String text) {
        ((EditText) main.findViewById(field)).setText(text);
    }

    private static void pick(Main main, int spinner, int position) {
        ((Spinner) main.findViewById(spinner)).setSelection(position);
        Seed.idle();
    }

    private static AlertDialog menu(Main main, int item) {
        shadowOf(main).clickMenuItem(item);
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    @Test
    public void everyPickAndKeystrokeIsSavedAndShowsOnTheList() {
        long id = Seed.investment(db, Seed.acme, Seed.ira, "IRA", 6, 2023, 5, "old");
        // The list is started, then paused and stopped, as it is while Main is on top. Restarting
        // it later checks that it shows the edited row on return.
        ActivityController<EventListActivity> list = Robolectric.buildActivity(EventListActivity.class).setup();
        list.pause().stop();
        Main main = open(id);
        // Each pick and keystroke is saved at once, with no save button, so the checks below read
        // the database while Main is still open. Month position 10 is saved as 11, so month
        // positions are zero-based for months 1 to 12.
        pick(main, R.id.spinnerCompany, 1);
        pick(main, R.id.spinnerMonth, 10);
        pick(main, R.id.spinnerAccount, 1);
        type(main, R.id.editYear, "2026");
        type(main, R.id.editAmount, "99.5");
        type(main, R.id.editMemo, "new memo");
        Investment saved = stored(id);
        assertEquals(Seed.zeta, saved.getCompany());
        assertEquals(11, saved.getMonth());
        assertEquals(Seed.roth, saved.getAccountID());
        assertEquals("Roth", saved.getAccount());
        assertEquals("new memo", saved.getMemo());
        list.restart().start().resume();
        Seed.idle();
        // A row reads: company, two spaces, the amount with two decimals; then the short month and
        // the year. 99.5 shows as $99.50.
        assertEquals("Zeta,  $99.50 / Nov, 2026", Seed.rows(list.get()).get(0));
    }

    @Test
    public void aYearOrAmountThatIsNotANumberIsSavedAsZero() {
        Main main = open(1);
        // "20x4" and "1.2.3" both fail to parse, and each is stored as 0.
        type(main, R.id.editYear, "20x4");
        type(main, R.id.editAmount, "1.2.3");
        assertEquals(0, stored(1).getYear());
        assertEquals(0, stored(1).getAmount(), 0);
    }

    /** Presses an add button, types the name into its dialog and presses OK. */
    private static void add(Main main, int button, String name) {
        main.findViewById(button).performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) shadowOf(dialog).getView()).setText(name);
        Seed.press(dialog, DialogInterface.BUTTON_POSITIVE);
    }

    @Test
    public void addCompanyStoresItAndShowsItInTheSpinner() {
        Main main = open(2);
        add(main, R.id.buttonAddComp, "Bolt");
        // The new company sorts by name between the others, so the spinner inserts it at position
        // 1. The record's own company stays selected and stored.
        assertEquals("[Acme, Bolt, Zeta]", db.queryTags().toString());
        Spinner spinner = main.findViewById(R.id.spinnerCompany);
        assertEquals("Bolt", spinner.getAdapter().getItem(1).toString());
        assertEquals("Zeta", spinner.getSelectedItem().toString());
        assertEquals(Seed.zeta, stored(2).getCompany());
    }

    @Test
    public void addAccountStoresItAndShowsItInTheSpinner() {
        Main main = open(2);
        add(main, R.id.buttonAddAccount, "401k");
        // "401k" sorts ahead of names that start with letters and lands at position 0. The
        // record's account name and id are unchanged.
        assertEquals("[401k, IRA, Roth]", db.queryAccounts().toString());
        assertEquals("401k", ((Spinner) main.findViewById(R.id.spinnerAccount)).getAdapter().getItem(0).toString());
        assertEquals("Roth", stored(2).getAccount());
        assertEquals(Seed.roth, stored(2).getAccountID());
    }

    @Test
    public void compareShowsThisRecordTheMostRecentOneAndTheChange() {
        // Record 3 is the February one. Compare pairs it with the most recent record for the same
        // company and account, the March one. The change is (1234.50 - 1000) / 1000 = 23.45%, and
        // the title is company, then account.
        AlertDialog dialog = menu(open(3), R.id.compare_investment);
        assertEquals("Acme, IRA", shadowOf(dialog).getTitle());
        assertEquals("Feb, 2024: $1,000.00\nMar, 2024: $1,234.50\nChange: 23.45%", shadowOf(dialog).getMessage());
    }

    @Test
    public void compareFromAnAmountOfZeroShowsNoChange() {
        // The change would divide by this record's amount of 0, so N/A is shown instead of a
        // percentage.
        long id = Seed.investment(db, Seed.acme, Seed.ira, "IRA", 1, 2024, 0, "");
        AlertDialog dialog = menu(open(id), R.id.compare_investment);
        assertTrue(shadowOf(dialog).getMessage().toString().endsWith("\nChange: N/A"));
    }

    @Test
    public void compareOnARecordWhoseCompanyIsGoneStillShowsTheAmounts() {
        // deleteCompany takes an int id, hence the casts. The record keeps its old company id, and
        // compare must still list the amounts.
        db.deleteCompany((int) Seed.acme);
        db.deleteCompany((int) Seed.zeta);
        AlertDialog dialog = menu(open(3), R.id.compare_investment);
        assertTrue(shadowOf(dialog).getMessage().toString().startsWith("Feb, 2024: $1,000.00\n"));
    }

    @Test
    public void deleteAnsweredYesRemovesTheRecordAndClosesMain() {
        Main main = open(2);
        // The positive answer removes record 2 and finishes Main. The negative answer in the next
        // test keeps both.
        Seed.press(menu(main, R.id.delete_item), DialogInterface.BUTTON_POSITIVE);
        assertEquals(2, db.queryEvents().size());
        assertTrue(db.queryEvents().stream().noneMatch(i -> i.getId() == 2));
        assertTrue(main.isFinishing());
    }

    @Test
    public void deleteAnsweredNoKeepsTheRecord() {
        Main main = open(2);
        Seed.press(menu(main, R.id.delete_item), DialogInterface.BUTTON_NEGATIVE);
        assertEquals(3, db.queryEvents().size());
        assertFalse(main.isFinishing());
    }

    @Test
    public void upGoesBackToTheList() {
        EditorTest.assertUpGoesToTheList(open(1));
    }
}
