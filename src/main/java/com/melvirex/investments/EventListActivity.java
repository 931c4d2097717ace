/*
 * Main screen: lists the stored investments and offers menu actions on them. onCreate updates the
 * company sort order, queries the investments and companies, and puts an EventDetailFragment
 * tagged "List" into event_list; it reuses that fragment if the fragment manager already has it.
 * onResume queries again and always swaps in a new fragment, so changes made in other screens
 * appear when the user returns. Tapping a row opens Main with that investment. The menu creates
 * investments, exports and imports CSV files once storage permission is granted, and opens the
 * company and account editors.
 */
package com.melvirex.investments;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.print.PrintAttributes;
import android.print.PrintDocumentAdapter;
import android.print.PrintManager;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.FragmentManager;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.webkit.WebView;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;

public class EventListActivity extends AppCompatActivity implements EventDetailFragment.Callbacks {

    private FragmentManager fm;
    File print;
    final String INITIALIZED = "initialized";
    int sort;
    private InvestmentDatabaseHelper db;
    String databaseName = "investments.sqlite";
    /**
     * The current list fragment; onCreate, onResume and the import handler each assign it before
     * adding it.
     */
    private EventDetailFragment cf;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        changeTitle();

        db = new InvestmentDatabaseHelper(this);
        // Runs before the query below, so the company data the list receives is already updated.
        db.updateCompanySort();

        ArrayList<Investment> events = db.queryEvents();
        ArrayList<Company> tags = db.queryTags();
        fm = getSupportFragmentManager();

        // The layout must be set before the fragment is put into event_list and before the toolbar
        // is looked up.
        setContentView(R.layout.activity_event_list);

        // After the activity is recreated, the fragment manager may already hold the "List"
        // fragment, so a new one is built only when none exists.
        cf = (EventDetailFragment)fm.findFragmentByTag("List");
        if(cf == null) {
            cf = new EventDetailFragment();
            Bundle extras = new Bundle();

            // Arguments are attached only when the query returned a list; both lists go into the
            // same bundle.
            if(events != null) {
                extras.putParcelableArrayList("investments", events);
                extras.putParcelableArrayList("companies", tags);
                cf.setArguments(extras);
            }
            fm.beginTransaction()
                    .replace(R.id.event_list, cf, "List")
                    .commit();
        }

        Toolbar detailToolbar = (Toolbar) findViewById(R.id.activity_toolbar);
        setSupportActionBar(detailToolbar);
    }

    @Override
    public void onItemSelected(Investment event) {
        Intent i = new Intent(this, Main.class);
        // The investment is sent as an Intent extra, so Main receives a copy of it rather than
        // this object.
        i.putExtra("investment", event);
        startActivity(i);
    }

    @Override
    public void onStart(){
        super.onStart();
    }

    @Override
    public void onResume(){
        super.onResume();

        ArrayList<Investment> events = db.queryEvents();
        ArrayList<Company> tags = db.queryTags();

        cf = (EventDetailFragment)fm.findFragmentByTag("List");
        // A new fragment is built every time, so rows changed while this screen was hidden, for
        // example by Main or an editor, are listed again.
        cf = new EventDetailFragment();
        Bundle extras = new Bundle();

        if(events != null) {
            extras.putParcelableArrayList("investments", events);
            extras.putParcelableArrayList("companies", tags);
            cf.setArguments(extras);
        }
        fm.beginTransaction()
                .replace(R.id.event_list, cf, "List")
                .commit();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.activity_list_menu, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()){
            case R.id.menu_item_about:
                //opens developer webpage
                String url = "http://www.developer.example#androidInvestment";
                Intent i = new Intent(Intent.ACTION_VIEW);
                i.setData(Uri.parse(url));
                // resolveActivity returns null when no app can handle the view intent; checking it
                // avoids calling startActivity when it would throw ActivityNotFoundException.
                if (i.resolveActivity(getPackageManager()) != null) {
                    startActivity(i);
                }
                return true;
            case R.id.menu_item_release: {
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setMessage("Investments Version 1.0.0")
                        .setTitle("Info");

                builder.setPositiveButton("Close", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                    }
                });

                AlertDialog dialog = builder.create();
                dialog.show();
                return true;
            }

            case R.id.menu_item_new_eventItem:
                Investment event = new Investment();
                // The empty investment is inserted first so it has a database id; setting that id
                // means Main edits the existing row instead of adding a new one.
                long id = db.addEvent(event);
                event.setId(id);
                Intent intent = new Intent(this, Main.class);
                intent.putExtra("investment", event);
                startActivity(intent);
                return true;

            case R.id.menu_export:
                try {
                    // The export runs only if write permission is already held; request code 1
                    // identifies this request.
                    if (ContextCompat.checkSelfPermission(EventListActivity.this,
                            Manifest.permission.WRITE_EXTERNAL_STORAGE)
                            != PackageManager.PERMISSION_GRANTED) {

                        // Should we show an explanation?
                        if (ActivityCompat.shouldShowRequestPermissionRationale(EventListActivity.this,
                                Manifest.permission.WRITE_EXTERNAL_STORAGE)) {

                            // no explanation is shown
                        } else {

                            // No explanation needed, we can request the permission.

                            ActivityCompat.requestPermissions(EventListActivity.this,
                                    new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 1);

                        }
                        // The export waits until the permission is granted and Export is chosen again.
                        return true;
                    }
                    // An IOException from the export is shown in a dialog with the exception's
                    // message instead of ending the activity.
                    db.exportCSV();
                } catch (IOException e) {
                    new AlertDialog.Builder(this).setTitle("Export failed").setMessage(e.getMessage())
                            .setPositiveButton("OK", null).show();
                }

                return true;
            case R.id.menu_import:

                try {
                    // Import needs read permission; request code 2 keeps this request apart from
                    // the export request.
                    if (ContextCompat.checkSelfPermission(EventListActivity.this,
                            Manifest.permission.READ_EXTERNAL_STORAGE)
                            != PackageManager.PERMISSION_GRANTED) {

                        // Should we show an explanation?
                        if (ActivityCompat.shouldShowRequestPermissionRationale(EventListActivity.this,
                                Manifest.permission.READ_EXTERNAL_STORAGE)) {

                            // no explanation is shown
                        } else {

                            // No explanation needed, we can request the permission.

                            ActivityCompat.requestPermissions(EventListActivity.this,
                                    new String[]{Manifest.permission.READ_EXTERNAL_STORAGE},
                                    2);

                        }
                        // The import waits until the permission is granted and Import is chosen again.
                        return true;
                    }
                    // After the CSV rows are loaded, the sort order and account names are
                    // recomputed before querying, so the rebuilt list reflects them.
                    db.importCSV();
                    db.updateCompanySort();
                    db.updateAccountName();
                    ArrayList<Investment> imports = db.queryEvents();
                    ArrayList<Company> importTags = db.queryTags();

                    cf = (EventDetailFragment) fm.findFragmentByTag("List");
                    // A new fragment with the imported data replaces the current one, as in
                    // onResume.
                    cf = new EventDetailFragment();
                    Bundle importExtras = new Bundle();

                    if (imports != null) {
                        importExtras.putParcelableArrayList("investments", imports);
                        importExtras.putParcelableArrayList("companies", importTags);
                        cf.setArguments(importExtras);
                    }
                    fm.beginTransaction()
                            .replace(R.id.event_list, cf, "List")
                            .commit();
                } //catch file not found exception and display which csv file is missing
                catch(FileNotFoundException e){
                    // The three expected files are looked up in the Investmentscsv folder on
                    // external storage.
                    File sd = Environment.getExternalStorageDirectory();
                    db.getDatabaseName();

                    //get export file
                    File directory = new File(sd.getAbsolutePath() + "/Investmentscsv/");
                    File exportCSV = new File(directory, "DBInvestments.csv");
                    File companyCSV = new File(directory, "DBCompanies.csv");
                    File accountCSV = new File(directory, "DBAccounts.csv");

                    AlertDialog.Builder builder = new AlertDialog.Builder(this);
                    builder.setTitle("File not found");
                    //cycle through files
                    if(!exportCSV.exists()){
                        builder.setMessage(exportCSV.getName() + " not found in folder Investmentscsv");
                    } else if(!companyCSV.exists()){
                        builder.setMessage(companyCSV.getName() + " not found in folder Investmentscsv");
                    } else if(!accountCSV.exists()){
                        builder.setMessage(accountCSV.getName() + " not found in folder Investmentscsv");
                    }

                    builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            dialog.cancel();
                        }
                    });

                    AlertDialog dialog = builder.create();

                    // The dialog appears only if one of the files is actually missing; if the
                    // exception had another cause while all three exist, nothing is shown.
                    if(!exportCSV.exists() || !companyCSV.exists() || !accountCSV.exists()){
                        dialog.show();
                    }
                }
                return true;
            case R.id.menu_editCompany:
                //opens company editer
                Intent editCompany = new Intent(this, CompanyEditer.class);
                startActivity(editCompany);
                return true;
            case R.id.menu_editAccount:
                //opens account editer
                Intent editAccount = new Intent(this, AccountEditer.class);
                startActivity(editAccount);
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

    }

    private String getId(){
        return null;
    }

    // Change title
    private void changeTitle() {
        setTitle(R.string.app_name);
    }

    //pushes a web page to the default print application
    private void createWebPrintJob(WebView webView) {

        // Get a PrintManager instance
        PrintManager printManager = (PrintManager) getSystemService(Context.PRINT_SERVICE);
        // Get a print adapter instance
        PrintDocumentAdapter printAdapter = webView.createPrintDocumentAdapter();
        // Create a print job with name and adapter instance
        String jobName = getString(R.string.app_name) + " Document";
        // The print job uses default attributes and is named after the app name followed by "
        // Document".
        printManager.print(jobName, printAdapter,
                new PrintAttributes.Builder().build());

    }

    /**
     * True only if the whole string parses as a decimal long, with an optional sign. Null, empty
     * text, decimals and out-of-range values such as 9223372036854775808 all throw, so they return
     * false; "42" returns true and "4.2" returns false.
     */
    public boolean isLong(String string){
        try{
            Long.parseLong(string);
            return true;
        }catch(Exception e){
            return false;
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }
}
