/*
 * Lets the user pick a company from a spinner and rename or delete it, using the same dialog flow
 * as the account editor but on the company rows. onCreate reads the companies with queryTags, puts
 * a placeholder entry with id -1 in front of them and binds the list to the spinner. Choosing a
 * real entry opens a dialog whose OK calls updateCompany with the typed name, and whose Delete
 * asks for confirmation before deleteCompany. Each change is followed by a fresh query and a new
 * adapter, so the spinner matches the database.
 */
package com.melvirex.investments;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.InputType;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.Spinner;

import java.util.ArrayList;

public class CompanyEditer extends AppCompatActivity {

    private Toolbar detailToolbar;
    /**
     * Kept so the anonymous listeners can reach the activity for dialogs and the input field.
     */
    private Context context;

    /**
     * Created in onCreate; the listeners below use it for queryTags, updateCompany and
     * deleteCompany.
     */
    InvestmentDatabaseHelper db;
    Spinner tagSpinner;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must contain main_toolbar and tagspinner, because both are looked up by id
        // below.
        setContentView(R.layout.load_company);
        db = new InvestmentDatabaseHelper(this);
        context = this;

        detailToolbar = (Toolbar) findViewById(R.id.main_toolbar);
        setSupportActionBar(detailToolbar);

        // These calls need the toolbar already set as the action bar by the line above.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);

        tagSpinner = (Spinner) findViewById(R.id.tagspinner);

        //display default tag
        Company defaultTag = new Company();
        // The id -1 marks this entry as "not a company"; the listener skips it, so showing the
        // first entry does not start an edit.
        defaultTag.setName("Choose Company to Edit");
        defaultTag.setId(-1);

        //get custom tags from database
        ArrayList<Company> dbTags = db.queryTags();

        // The placeholder goes at index 0 and the companies follow in the order queryTags returns;
        // with no companies only the placeholder is listed.
        ArrayList<Company> tags = new ArrayList<Company>();
        tags.add(defaultTag);

        for(int i = 0; i < dbTags.size(); i++){
            tags.add(dbTags.get(i));
        }

        // The spinner text for each entry comes from the item's toString().
        ArrayAdapter<Company> adapter = new ArrayAdapter<Company>(this, android.R.layout.simple_spinner_item, tags);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        tagSpinner.setAdapter(adapter);

        tagSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View v, int position, long id) {
                // The selected object is read from the spinner and kept final, so the rename and
                // delete handlers act on exactly this company.
                final Company tag = (Company) tagSpinner.getSelectedItem();

                //if user chose something other than default
                if(tag.getId() != -1){
                    AlertDialog.Builder builder = new AlertDialog.Builder(context);
                    builder.setTitle("Edit company " + tag.getName() );

                    // A blank single-line text field; the current name is not copied into it.
                    final EditText input = new EditText(context);
                    input.setPadding(10, 0, 10, 0);

                    input.setInputType(InputType.TYPE_CLASS_TEXT);//set input type to text
                    builder.setView(input); //set input

                    builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Empty input is accepted and saved as the name; the in-memory Company
                            // is changed first, then updateCompany writes it.
                            tag.setName(input.getText().toString());
                            db.updateCompany(tag);

                            //get custom tags from database
                            ArrayList<Company> dbTags = db.queryTags();

                            // The list is built again from the database with the same placeholder,
                            // and a new adapter makes the spinner show the new name.
                            ArrayList<Company> tags = new ArrayList<Company>();
                            tags.add(defaultTag);

                            for(int i = 0; i < dbTags.size(); i++){
                                tags.add(dbTags.get(i));
                            }

                            ArrayAdapter<Company> adapter = new ArrayAdapter<Company>(context, android.R.layout.simple_spinner_item, tags);
                            adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                            tagSpinner.setAdapter(adapter);
                        }
                    });

                    // The neutral button chains a confirm dialog; the company is deleted only if
                    // that dialog's OK is pressed.
                    builder.setNeutralButton("Delete", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            AlertDialog.Builder builder = new AlertDialog.Builder(context);
                            builder.setTitle("Delete company " + tag.getName() + "?");

                            builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    // The long id is cast to int to match deleteCompany.
                                    db.deleteCompany( (int) tag.getId());

                                    //get custom tags from database
                                    ArrayList<Company> dbTags = db.queryTags();

                                    // After the delete, the fresh query no longer returns the
                                    // company, so it drops out of the spinner.
                                    ArrayList<Company> tags = new ArrayList<Company>();
                                    tags.add(defaultTag);

                                    for(int i = 0; i < dbTags.size(); i++){
                                        tags.add(dbTags.get(i));
                                    }

                                    ArrayAdapter<Company> adapter = new ArrayAdapter<Company>(context, android.R.layout.simple_spinner_item, tags);
                                    adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                                    tagSpinner.setAdapter(adapter);
                                }
                            });

                            builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    // Backing out of the delete confirmation changes nothing.
                                    dialog.cancel();
                                }
                            });

                            builder.create().show();
                        }
                    });

                    builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Cancel closes the edit dialog without writing anything.
                            dialog.cancel();
                        }
                    });

                    builder.create().show();
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
    }
}
