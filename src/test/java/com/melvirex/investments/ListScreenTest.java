/*
 * Exercises the list screen under Robolectric after seeding the same three investments. It covers
 * the toolbar title and menu, row order, new records, opening a record in Main, CSV export and
 * import behind runtime permissions, the About link and the release dialog. Menu clicks go through
 * click, which idles the main looper and returns the next started intent, or null if none. Export
 * and import use three files in one folder of external storage. The permission tests rely on
 * Robolectric recording each request and granting only what grant adds.
 */
package com.melvirex.investments;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Environment;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ListScreenTest {

    private InvestmentDatabaseHelper db;
    private EventListActivity list;

    @Before
    public void start() {
        db = Seed.three();
        list = Seed.list();
    }

    /**
     * Idling after the click lets work posted to the main looper finish before the started intent
     * or any dialog is read.
     */
    private Intent click(int item) {
        shadowOf(list).clickMenuItem(item);
        Seed.idle();
        return shadowOf(list).getNextStartedActivity();
    }

    private static void grant(String... permissions) {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(permissions);
    }

    private String lastRequestedPermission() {
        // Only the first permission of the last request is checked.
        return shadowOf(list).getLastRequestedPermission().requestedPermissions[0];
    }

    @Test
    public void showsTheInvestmentsNewestFirstUnderTheAppsToolbarAndMenu() {
        Toolbar toolbar = list.findViewById(R.id.activity_toolbar);
        assertEquals("Investments", toolbar.getTitle());
        Menu menu = toolbar.getMenu();
        assertEquals(7, menu.size());
        assertEquals("New investment", menu.findItem(R.id.menu_item_new_eventItem).getTitle());
        // Rows run newest first by year, then by month. The later-year record heads the list, then
        // the two same-year ones in descending month. Amounts show grouped, with two decimals.
        assertEquals(Arrays.asList("Zeta,  $200.00 / Jan, 2025", "Acme,  $1,234.50 / Mar, 2024",
                "Acme,  $1,000.00 / Feb, 2024"), Seed.rows(list));
    }

    @Test
    public void newInvestmentIsInsertedAndOpensInMain() {
        Intent intent = click(R.id.menu_item_new_eventItem);
        // The new record is stored as soon as the menu item is picked, before Main has run, so the
        // count is already four.
        assertEquals(4, db.queryEvents().size());
        Investment made = intent.getParcelableExtra("investment");
        assertEquals(Main.class.getName(), intent.getComponent().getClassName());
        Robolectric.buildActivity(Main.class, intent).setup();
        Seed.idle();
        // Once Main opens the new record and the looper idles, the stored row has month 1, so a
        // new record does not stay at month 0.
        assertTrue(db.queryEvents().stream().anyMatch(i -> i.getId() == made.getId() && i.getMonth() == 1));
    }

    @Test
    public void tappingARowOpensMainFilledWithThatRecord() {
        ListView view = list.findViewById(android.R.id.list);
        // Position 1 is the second row, the March record of the first company. Every field of Main
        // is checked against that seeded record, and the amount shows as plain double text,
        // 1234.5.
        shadowOf(view).performItemClick(1);
        Intent intent = shadowOf(list).getNextStartedActivity();
        Main main = Robolectric.buildActivity(Main.class, intent).setup().get();
        Seed.idle();
        assertEquals("Acme", ((Spinner) main.findViewById(R.id.spinnerCompany)).getSelectedItem().toString());
        assertEquals("March", ((Spinner) main.findViewById(R.id.spinnerMonth)).getSelectedItem());
        assertEquals("IRA", ((Spinner) main.findViewById(R.id.spinnerAccount)).getSelectedItem().toString());
        assertEquals("2024", ((EditText) main.findViewById(R.id.editYear)).getText().toString());
        assertEquals("1234.5", ((EditText) main.findViewById(R.id.editAmount)).getText().toString());
        assertEquals("first", ((EditText) main.findViewById(R.id.editMemo)).getText().toString());
    }

    @Test
    public void exportWritesOneLineARecordToEachFile() throws Exception {
        File dir = new File(Environment.getExternalStorageDirectory(), "Investmentscsv");
        // Without the write permission, export only requests it and writes nothing. The second
        // click, after grant, writes the files.
        click(R.id.menu_export);
        assertEquals(Manifest.permission.WRITE_EXTERNAL_STORAGE, lastRequestedPermission());
        assertFalse(new File(dir, "DBInvestments.csv").exists());
        grant(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        click(R.id.menu_export);
        // Records are written in the order they were added, not the list's order. Each has six
        // comma-separated fields. The memo's comma becomes ";;;" and its newline ":::", so a
        // record stays on one line.
        assertEquals(Arrays.asList(acmeLine(3, 2024, "1234.5", "first"),
                Seed.zeta + ",1,2025," + Seed.roth + ",200.0,second;;; with:::comma",
                acmeLine(2, 2024, "1000.0", "")), Files.readAllLines(new File(dir, "DBInvestments.csv").toPath()));
        // The company and account files hold one id,name line each.
        assertEquals(Arrays.asList(Seed.acme + ",Acme", Seed.zeta + ",Zeta"),
                Files.readAllLines(new File(dir, "DBCompanies.csv").toPath()));
        assertEquals(Arrays.asList(Seed.ira + ",IRA", Seed.roth + ",Roth"),
                Files.readAllLines(new File(dir, "DBAccounts.csv").toPath()));
    }

    /**
     * Builds the export line of a record under the first company and first account, in field
     * order: company id, month, year, account id, amount, memo.
     */
    private static String acmeLine(int month, int year, String amount, String memo) {
        return Seed.acme + "," + month + "," + year + "," + Seed.ira + "," + amount + "," + memo;
    }

    @Test
    public void importGivesBackWhatWasExportedWithIdsRemapped() {
        List<String> before = Seed.rows(list);
        grant(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        click(R.id.menu_export);
        // Without the read permission, import only requests it. The first company still has its
        // seeded id, so nothing was imported.
        click(R.id.menu_import);
        assertEquals(Manifest.permission.READ_EXTERNAL_STORAGE, lastRequestedPermission());
        assertEquals(Seed.acme, db.queryTags().get(0).getId());
        grant(Manifest.permission.READ_EXTERNAL_STORAGE);
        // After import the rows read as before and the memo escapes are undone. The companies
        // carry new ids, so each record's company and account ids must be remapped to the new
        // rows.
        click(R.id.menu_import);
        assertEquals(before, Seed.rows(list));
        ArrayList<Company> companies = db.queryTags();
        ArrayList<Company> accounts = db.queryAccounts();
        assertEquals("[Acme, Zeta]", companies.toString());
        assertEquals("[IRA, Roth]", accounts.toString());
        assertNotEquals(Seed.acme, companies.get(0).getId());
        // Index 0 is the newest record, the one under the second company and second account, so
        // the remapping is checked away from the first company's records.
        Investment zeta = db.queryEvents().get(0);
        assertEquals(companies.get(1).getId(), zeta.getCompany());
        assertEquals(accounts.get(1).getId(), zeta.getAccountID());
        assertEquals("Roth", zeta.getAccount());
        assertEquals("second, with\ncomma", zeta.getMemo());
    }

    @Test
    public void importWithoutAFileNamesItAndKeepsTheData() {
        grant(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
        // With both permissions but no files, import stops on the investments file and reports it
        // by name. The seeded rows stay as they are.
        click(R.id.menu_import);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("File not found", shadowOf(dialog).getTitle());
        assertEquals("DBInvestments.csv not found in folder Investmentscsv", shadowOf(dialog).getMessage());
        assertEquals(3, db.queryEvents().size());
        assertEquals(2, db.queryTags().size());

        click(R.id.menu_export);
        // With only the accounts file gone, import names that file. Accounts and the first
        // company's seeded id stay unchanged, so no table was replaced.
        new File(Environment.getExternalStorageDirectory(), "Investmentscsv/DBAccounts.csv").delete();
        click(R.id.menu_import);
        assertEquals("DBAccounts.csv not found in folder Investmentscsv",
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
        assertEquals("[IRA, Roth]", db.queryAccounts().toString());
        assertEquals(Seed.acme, db.queryTags().get(0).getId());
    }

    @Test
    public void aboutOpensTheDeveloperPageOnlyWhenSomeAppHandlesIt() {
        // With no activity able to handle the view intent, About starts nothing. Registering a
        // resolver for that exact intent makes it start one with the same action and data.
        assertNull(click(R.id.menu_item_about));
        Intent view = new Intent(Intent.ACTION_VIEW, Uri.parse("http://www.developer.example#androidInvestment"));
        ResolveInfo browser = new ResolveInfo();
        browser.activityInfo = new android.content.pm.ActivityInfo();
        browser.activityInfo.packageName = "browser";
        browser.activityInfo.name = "Browser";
        shadowOf(list.getPackageManager()).addResolveInfoForIntent(view, browser);
        Intent opened = click(R.id.menu_item_about);
        assertEquals(Intent.ACTION_VIEW, opened.getAction());
        assertEquals(view.getData(), opened.getData());
    }

    @Test
    public void releaseInfoShowsTheVersion() {
        click(R.id.menu_item_release);
        assertEquals("Investments Version 1.0.0", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
    }
}
