/*
 * Shows the investments as a list and reports a tapped row to the host activity. It reads its data
 * from the argument lists "investments" and "companies" in onCreate, and the row adapter looks up
 * each investment's company name in the second list. onAttach requires the host to implement
 * Callbacks; onDetach swaps in a no-op implementation, so a late click does nothing. The activated
 * row position is saved in onSaveInstanceState and restored in onViewCreated.
 */
package com.melvirex.investments;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.ListFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Locale;

public class EventDetailFragment extends ListFragment{

    private static final String STATE_ACTIVATED_POSITION = "activated_position";
    /**
     * Starts as the no-op callbacks, so clicks before onAttach or after onDetach are ignored.
     */
    private Callbacks mCallbacks = sDummyCallbacks;
    /**
     * INVALID_POSITION means no row is activated; only other values are saved.
     */
    private int mActivatedPosition = ListView.INVALID_POSITION;
    private ArrayList<Investment> events = new ArrayList<Investment>();
    private ArrayList<Company> companies = new ArrayList<Company>();
    InvestmentDatabaseHelper db;

    /**
     * The host activity implements this to learn which investment was tapped.
     */
    public interface Callbacks {
        void onItemSelected(Investment event);
    }

    private static Callbacks sDummyCallbacks = new Callbacks() {
        @Override
        public void onItemSelected(Investment event) {
        }
    };

@Override
public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    // onCreate needs the fragment to have an arguments bundle; each list is replaced only if its
    // key is present, otherwise it stays empty.
    if(getArguments().containsKey("investments")){
        events = getArguments().getParcelableArrayList("investments");
    }
    if(getArguments().containsKey("companies")){
        companies = getArguments().getParcelableArrayList("companies");
    }
    // The adapter wraps the events list taken from the arguments.
    PersonAdapter adapter = new PersonAdapter(events);
    setListAdapter(adapter);
}

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // The position is restored here and not in onCreate, because setItemChecked needs the
        // ListView, which only exists once the view is created.
        if (savedInstanceState != null
                && savedInstanceState.containsKey(STATE_ACTIVATED_POSITION)) {
            setActivatedPosition(savedInstanceState
                    .getInt(STATE_ACTIVATED_POSITION));
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        // Activities containing this fragment must implement its callbacks.
        if (!(activity instanceof Callbacks)) {
            throw new IllegalStateException(
                    "Activity must implement fragment's callbacks.");
        }
        mCallbacks = (Callbacks) activity;
    }

    @Override
    public void onDetach() {
        super.onDetach();

        // Reset the active callbacks interface to the dummy implementation.
        mCallbacks = sDummyCallbacks;
    }

    @Override
    public void onListItemClick(ListView listView, View view, int position, long id) {
        super.onListItemClick(listView, view, position, id);

        // Notify the active callbacks interface (the activity, if the
        // fragment is attached to one) that an item has been selected.
        mCallbacks.onItemSelected( (Investment)listView.getItemAtPosition(position));
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (mActivatedPosition != ListView.INVALID_POSITION) {
            // Serialize and persist the activated item position.
            outState.putInt(STATE_ACTIVATED_POSITION, mActivatedPosition);
        }
    }

    public void setActivateOnItemClick(boolean activateOnItemClick) {
        // When setting CHOICE_MODE_SINGLE, ListView will automatically
        // give items the 'activated' state when touched.
        getListView().setChoiceMode(
                activateOnItemClick ? ListView.CHOICE_MODE_SINGLE
                        : ListView.CHOICE_MODE_NONE);
    }

    private void setActivatedPosition(int position) {
        if (position == ListView.INVALID_POSITION) {
            // With INVALID_POSITION, the previously activated row is unchecked, then the field is
            // cleared below.
            getListView().setItemChecked(mActivatedPosition, false);
        } else {
            getListView().setItemChecked(position, true);
        }

        mActivatedPosition = position;
    }

    class PersonAdapter extends ArrayAdapter<Investment> {

        PersonAdapter(ArrayList<Investment> events) {
            // Every row uses the list_item layout with the events list as its data.
            super(getActivity(), R.layout.list_item, events);
        }

        public View getView(int position, View convertView, ViewGroup parent){
            Investment event = getItem(position);
            LayoutInflater inflater = getActivity().getLayoutInflater();

            // A fresh row is inflated on every call; convertView is not used.
            View item = inflater.inflate(R.layout.list_item, null);
            TextView titleText= (TextView)item.findViewById(R.id.item_list_item_titleTextView);

            String companyName = "";

            //get company name
            if(event.getCompany() != -1){

                // The loop does not stop at the first match, so if two companies share an id the
                // last one wins. If none matches, the name stays empty and the title begins with a
                // space.
                for(int i = 0; i < companies.size(); i++){
                    if(event.getCompany() == companies.get(i).getId()){
                        companyName = companies.get(i).getName() + ", ";
                    }
                }
            }

            //format currency
            NumberFormat formatter = NumberFormat.getCurrencyInstance(new Locale("en", "US"));

            // Company "Fund" and amount 1500.0 give "Fund,  $1,500.00", with two spaces, because
            // the name already ends in ", ".
            titleText.setText(companyName + " " + formatter.format(event.getAmount()));

            TextView tagText = (TextView)item.findViewById(R.id.item_list_item_tagTextView);

            //get date month
            String tagString = "";

            // Months 1 to 12 map to three-letter names. Any other value leaves the text empty, so
            // the line reads ", " followed by the year.
            if(event.getMonth() == 1){
                tagString = "Jan";
            }else if(event.getMonth() == 2){
                tagString = "Feb";
            }else if(event.getMonth() == 3){
                tagString = "Mar";
            }else if(event.getMonth() == 4){
                tagString = "Apr";
            }else if(event.getMonth() == 5){
                tagString = "May";
            }else if(event.getMonth() == 6){
                tagString = "Jun";
            }else if(event.getMonth() == 7){
                tagString = "Jul";
            }else if(event.getMonth() == 8){
                tagString = "Aug";
            }else if(event.getMonth() == 9){
                tagString = "Sep";
            }else if(event.getMonth() == 10){
                tagString = "Oct";
            }else if(event.getMonth() == 11){
                tagString = "Nov";
            }else if(event.getMonth() == 12){
                tagString = "Dec";
            }
            // Month 3 gives "Mar, " followed by the year.
            tagText.setText(tagString + ", " + event.getYear());
            return item;
        }
    }


}
