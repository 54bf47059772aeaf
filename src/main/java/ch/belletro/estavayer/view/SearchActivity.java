/*
 * Lets the user type text, lists every loaded entry whose configured search fields contain that
 * text, and opens a chosen hit as a detail screen or a web page. Each keystroke rebuilds
 * searchTypeDataArray. The adapter holds that same list object, so a change only needs
 * notifyDataSetChanged. selectedGeneric indexes that list and is moved by results from the detail
 * screen to step to the next or previous hit. The navigation buttons, except map, finish with a
 * result URI that tells the caller which screen to show.
 */
package ch.belletro.estavayer.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.DatabaseUtils;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import ch.belletro.estavayer.Constants;
import ch.belletro.estavayer.R;
import ch.belletro.estavayer.object.Generic;
import ch.belletro.estavayer.object.GenericShort;
import ch.belletro.estavayer.object.TypeData;
import ch.belletro.estavayer.singelton.Database;
import ch.belletro.estavayer.singelton.Manager;

import com.dd.plist.NSArray;
import com.dd.plist.NSDictionary;
import com.dd.plist.NSObject;
import com.dd.plist.PropertyListParser;

import java.io.InputStream;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.Map;

public class SearchActivity extends Activity {

    private Context context;
    private EditText searchEditText;
    private Bitmap screenViewBitmap;
    private Button searchCancelButton;
    private ImageButton homeButton;
    private ImageButton mapButton;
    private ImageButton searchButton;
    private ImageButton favoriteButton;
    private ImageButton otherButton;
    private ListView searchListView;
    private SearchListAdapter searchListAdapter;

    /**
     * Search hits, one element per matching entry. Each element is a copy of its TypeData that
     * holds exactly one GenericShort, so list position and hit are one-to-one.
     */
    private ArrayList<TypeData> searchTypeDataArray;
    /**
     * Index into searchTypeDataArray of the hit being shown; it must stay within 0..size-1 when
     * openGenericDetailActivity runs.
     */
    int selectedGeneric;

    /**
     * Set by a first back press and cleared again after 4000 ms; a second press while it is true
     * quits.
     */
    private Boolean exit = false;
    private ImageView screenBackgroundImageView;
    private RelativeLayout screenView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search);
        context = this;
        // Must exist before initView, because the adapter is built around this exact list and the
        // text watcher refills it in place rather than replacing it.
        searchTypeDataArray = new ArrayList<>();
        initView();
    }

    private void initView() {

        // Hintergrund
        screenView = (RelativeLayout) findViewById(R.id.screenView);

        screenBackgroundImageView = (ImageView) findViewById(R.id.screenBackgroundImageView);
        screenBackgroundImageView.setImageResource(Manager.sharedInstance().generalBackgroundImage);

        // Abbrechen Button
        searchCancelButton = (Button) findViewById(R.id.searchCancelButton);
        // setText("") fires onTextChanged, and an empty string is found in every non-null value,
        // so the watcher fills the list with all entries and shows it. The clear, notify and
        // INVISIBLE steps that follow must come after setText to undo that.
        searchCancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                searchEditText.setText("");
                searchTypeDataArray.clear();
                searchListAdapter.notifyDataSetChanged();
                searchListView.setVisibility(View.INVISIBLE);
                hideKeyboard();
            }
        });

        // Such Feld
        searchEditText = (EditText) findViewById(R.id.searchEditText);
        searchEditText.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {

                // Posted so the keyboard request runs after the touch has been handled and the
                // field can take focus.
                searchEditText.post(new Runnable() {
                    @Override
                    public void run() {
                        showKeyboard();
                    }
                });

                // Returning false leaves the touch unconsumed, so the EditText still handles it
                // normally and places focus and cursor.
                return false;
            }
        });

        searchEditText.addTextChangedListener(new TextWatcher() {
            public void afterTextChanged(Editable s) {
            }

            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            public void onTextChanged(CharSequence s, int start, int before, int count) {

                // Read from the field, not from s, though both hold the same text here; with an
                // empty string every non-null field value matches.
                String searchString = String.valueOf(searchEditText.getText());

                searchTypeDataArray.clear();

                // Public fields of GenericShort, looked up by name against each TypeData's
                // objectSearch list.
                Field[] fields = GenericShort.class.getFields();

                // For each type and each field name it searches, each of its entries is tested. An
                // entry that matches in two searched fields is added twice.
                for (TypeData typeData : Manager.sharedInstance().allTypeDataArray) {
                    for (String objectSearch : typeData.objectSearch) {

                        // The labelled block lets the inner break skip the remaining fields once
                        // the field with the wanted name has been scanned.
                        previousLoop:
                        {
                            for (int j = 0; j < fields.length; j++) {

                                if (fields[j].getName().equals(objectSearch)) {

                                    for (int i = 0; i < typeData.genericShortArray.size(); i++) {

                                        try {
                                            // The matched field must hold a String; a null value
                                            // matches nothing. The match is case sensitive.
                                            String value = (String) fields[j].get(typeData.genericShortArray.get(i));
                                            if (value != null && value.indexOf(searchString) != -1) {
                                                // Copy the TypeData and keep only the matching
                                                // entry. For example, a type with entries A, B and C
                                                // where only B matches yields one copy holding just
                                                // B.
                                                TypeData _typeData = new TypeData(typeData);
                                                _typeData.genericShortArray.clear();
                                                _typeData.genericShortArray.add(typeData.genericShortArray.get(i));
                                                searchTypeDataArray.add(_typeData);
                                            }
                                        } catch (IllegalAccessException e) {
                                            e.printStackTrace();
                                        }
                                    }
                                    break previousLoop;
                                }
                            }
                        }
                    }
                }

                // Runs after every change, even when no hit was found, so an empty list is still
                // shown visible.
                searchListAdapter.notifyDataSetChanged();
                searchListView.setVisibility(View.VISIBLE);
            }
        });

        searchEditText.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Only the key-down half of Enter is consumed; returning true keeps the field from
                // acting on Enter itself.
                if ((event.getAction() == KeyEvent.ACTION_DOWN)
                        && (keyCode == KeyEvent.KEYCODE_ENTER)) {
                    hideKeyboard();
                    return true;
                }
                return false;
            }
        });

        // Ergebnisliste
        searchListAdapter = new SearchListAdapter(this, R.layout.list_item_search_favorite, searchTypeDataArray);
        searchListView = (ListView) findViewById(R.id.searchListView);
        // The adapter reads searchTypeDataArray directly, so no data is handed over on each
        // search.
        searchListView.setAdapter(searchListAdapter);
        searchListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView parent, View view,
                                    int position, long id) {
                // position equals the index in searchTypeDataArray, because the adapter draws one
                // row per list element.
                searchListAdapter.setSelectedPosition(position);
                selectedGeneric = position;
                hideKeyboard();
                // Direction 0 marks a plain open from the list rather than a next or previous
                // step.
                openGenericDetailActivity(0);
            }
        });
        // Hidden until the first text change fills the list.
        searchListView.setVisibility(View.INVISIBLE);

        // Home Button
        homeButton = (ImageButton) findViewById(R.id.homeButton);
        // The caller reads the result URI and switches to home; favorite and other below work the
        // same way with their own codes.
        homeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent data = new Intent();
                data.setData(Uri.parse(Constants.kCurrentActivityFinishedGoToHome));
                setResult(RESULT_OK, data);
                finish();
            }
        });

        // Map Button
        mapButton = (ImageButton) findViewById(R.id.mapButton);
        // Started by action string and not for a result, so this screen stays underneath.
        mapButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent("ch.belletro.estavayer.view.MapActivity");
                startActivity(intent, null);
            }
        });

        // Suche Button
        searchButton = (ImageButton) findViewById(R.id.searchButton);
        // The search tab is the current screen, so pressing it again changes nothing.
        searchButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Mache Nichts
            }
        });

        // Favoriten Button
        favoriteButton = (ImageButton) findViewById(R.id.favoriteButton);
        favoriteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent data = new Intent();
                data.setData(Uri.parse(Constants.kCurrentActivityFinishedGoToFavorite));
                setResult(RESULT_OK, data);
                finish();
            }
        });

        // Weitere Button
        otherButton = (ImageButton) findViewById(R.id.otherButton);
        otherButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent data = new Intent();
                data.setData(Uri.parse(Constants.kCurrentActivityFinishedGoToOther));
                setResult(RESULT_OK, data);
                finish();
            }
        });

        // Suche wurde geöffnet
        searchButton.setBackgroundResource(R.drawable.navigation_loupe_on);

        // Überprüfe ob Favorite vorhanden
        checkFavorite();

    }

    /**
     * Opens the hit at selectedGeneric. A type with a database ID column is loaded by SQL and
     * shown in DetailActivity. Otherwise the entry is looked up in a plist raw resource and opened
     * in WebActivity. animationDirection is only passed on to DetailActivity.
     */
    void openGenericDetailActivity(int animationDirection) {

        Generic generic = null;
        final TypeData selectedTypeData = searchTypeDataArray.get(selectedGeneric);

        if (selectedTypeData.databaseIDName != null) {

            // Open with Database

            String query = null;
            // The entry ID is quoted and escaped once, then used both for the join condition and
            // for the WHERE clause.
            String idLiteral = DatabaseUtils.sqlEscapeString(String.valueOf(selectedTypeData.genericShortArray.get(0).ID));
            // Non-partner tables are left-joined to the partner table, where the partner source
            // column is compared to this ID with LIKE. The partner table itself is read without a
            // join.
            if (!selectedTypeData.databaseTable.equals(Constants.kPartnerTable)) {
                query = "SELECT *,partners.feed_id AS partnerID FROM " + selectedTypeData.databaseTable + " LEFT JOIN " + Constants.kPartnerTable + " ON " + Constants.kPartnerTable + "." + Constants.kPartnerIDSourceColumn + " LIKE " + idLiteral + " WHERE " + selectedTypeData.databaseTable + "." + selectedTypeData.databaseIDName + "=" + idLiteral;
            } else {
                query = "SELECT *,partners.feed_id AS partnerID FROM " + selectedTypeData.databaseTable + " WHERE " + selectedTypeData.databaseIDName + "=" + idLiteral;
            }

            generic = Database.sharedInstance().getGeneric(query, selectedTypeData.genericMatchingObjectDatabase, selectedTypeData.mediaPictureGenericQuery);

            // The object from getGeneric and the same matching descriptor go into a second query,
            // which completes that object before it is sent on.
            Database.sharedInstance().queryGeneric(generic, selectedTypeData.genericMatchingObjectDatabase);

            Intent intent = new Intent("ch.belletro.estavayer.view.DetailActivity");
            intent.putExtra("typeData", selectedTypeData);
            intent.putExtra("generic", generic);
            intent.putExtra("animationDirection", animationDirection);
            // Started for a result, so a next, previous or finished code comes back to
            // onActivityResult.
            startActivityForResult(intent, 0);

        } else {

            // Open with WebView

            // Plist lesen
            try (InputStream is = context.getResources().openRawResource(context.getResources().getIdentifier(selectedTypeData.genericShortGenerationQuery, null, context.getPackageName()))) {

                Field[] fields = Generic.class.getFields();

                NSArray array = (NSArray) PropertyListParser.parse(is);

                NSObject[] item;
                item = array.getArray();

                for (NSObject anItem : item) {
                    if (anItem.getClass().equals(NSDictionary.class)) {

                        NSDictionary dict = ((NSDictionary) anItem);

                        // The plist ID is compared as a string. If several dictionaries share an
                        // ID, the last one read wins.
                        if (selectedTypeData.genericShortArray.get(0).ID.equals(dict.get("ID").toString())) {

                            generic = new Generic();

                            Iterator it = dict.entrySet().iterator();
                            while (it.hasNext()) {
                                Map.Entry pairs = (Map.Entry) it.next();

                                for (int j = 0; j < fields.length; j++) {
                                    // Each plist key is copied into the Generic field of the same
                                    // name as the value's string form. Keys with no matching field
                                    // are ignored.
                                    if (fields[j].getName().equals(pairs.getKey())) {

                                        try {
                                            fields[j].set(generic, pairs.getValue().toString());
                                        } catch (IllegalAccessException e) {
                                            e.printStackTrace();
                                        }
                                        break;
                                    }
                                }
                            }
                        }
                    }
                }

            } catch (Exception e) {
                e.printStackTrace();
            }

            // If no entry matched or reading failed, generic is still null and nothing opens.
            if (generic == null) return;
            // Not started for a result, so returning from the web page triggers no next or
            // previous handling.
            Intent intent = new Intent("ch.belletro.estavayer.view.WebActivity");
            intent.putExtra("title", generic.name1);
            intent.putExtra("url", generic.webUrl);

            startActivity(intent);
        }
    }

    /**
     * Shows the highlighted star when the Manager reports a new favorite. It runs on setup and
     * again whenever the detail screen reports that it has finished.
     */
    private void checkFavorite() {
        // Überprüfe ob Favorite geändert wurde
        if (Manager.sharedInstance().hasNewFavorite) {
            favoriteButton.setBackgroundResource(R.drawable.navigation_etoile_selected);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == RESULT_OK) {

            // Only RESULT_OK results are read, and they carry their code as the intent's data URI.
            String code = data.getData().toString();

            if (code.equals(Constants.kDetailActivityFinished)) {

                // DetailActivity beendet
                checkFavorite();

            } else if (code.equals(Constants.kDetailViewFinishedAndOpenNext)) {

                // DetailActivity beendet und öffne das Nächste
                selectedGeneric++;

                // Stepping past the end reopens the last hit with the opposite direction. For
                // example, with 3 hits and index 2, the index becomes 3, which is not below 3, so
                // it goes back to 2 and the hit opens with -1.
                if (selectedGeneric < searchTypeDataArray.size()) {
                    openGenericDetailActivity(1);
                } else {
                    selectedGeneric = searchTypeDataArray.size() - 1;
                    openGenericDetailActivity(-1);
                }

            } else if (code.equals(Constants.kDetailViewFinishedAndOpenPrevious)) {

                // DetailActivity beendet und öffne das Vorherige
                selectedGeneric--;

                // Stepping before the start reopens the first hit. An index of 0 becomes -1, is
                // set back to 0, and the hit opens with direction 1.
                if (selectedGeneric >= 0) {
                    openGenericDetailActivity(-1);
                } else {
                    selectedGeneric = 0;
                    openGenericDetailActivity(1);
                }
            }

        }
    }

    private void showKeyboard() {
        InputMethodManager keyboard = (InputMethodManager)
                getSystemService(Context.INPUT_METHOD_SERVICE);
        // Flag 1 is InputMethodManager.SHOW_IMPLICIT.
        keyboard.showSoftInput(searchEditText, 1);
    }

    private void hideKeyboard() {
        InputMethodManager keyboard = (InputMethodManager)
                getSystemService(Context.INPUT_METHOD_SERVICE);
        keyboard.hideSoftInputFromWindow(searchEditText.getWindowToken(), 0);
    }

    @Override
    public void onBackPressed() {
        // The app quits only when back is pressed twice within 4000 ms; the first press just shows
        // the toast and arms exit.
        if (exit) {
            moveTaskToBack(true);
            finish();
            android.os.Process.killProcess(android.os.Process.myPid());
        } else {
            Toast.makeText(this, context.getString(R.string.quit_app), Toast.LENGTH_SHORT).show();
            exit = true;
            // Clears the flag after 4000 ms, so a late second press counts as a first press again.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    exit = false;
                }
            }, 4000);
        }
    }


    // LISTVIEW
    // ______________________________________________________________________________

    public class SearchListAdapter extends ArrayAdapter<TypeData> {

        private final Context context;
        private ArrayList<TypeData> data;
        private int resource;
        /**
         * -1 means no row selected; the value is stored here and is only read through
         * getSelectedPosition.
         */
        private int selectedPos = -1;    // init value for not-selected

        public SearchListAdapter(Context context, int layoutResourceId,
                                 ArrayList<TypeData> data) {

            super(context, layoutResourceId, data);
            this.resource = layoutResourceId;
            this.context = context;
            this.data = data;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            LayoutInflater inflater = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // A new row is inflated for every call; convertView is not reused.
            View rowView = inflater.inflate(resource, parent, false);

            TextView titleLabel = (TextView) rowView.findViewById(R.id.titleLabel);
            // Each hit holds exactly one entry, so index 0 is the hit itself.
            titleLabel.setText(data.get(position).genericShortArray.get(0).name1);

            TextView subTitleLabel = (TextView) rowView.findViewById(R.id.subTitleLabel);
            String category = data.get(position).genericShortArray.get(0).category;

            // A category of "0" is shown as an empty subtitle.
            if (!category.equals("0")) {
                subTitleLabel.setText(category);
            } else {
                subTitleLabel.setText("");
            }

            return rowView;
        }

        public void setSelectedPosition(int pos) {
            selectedPos = pos;
        }

        public int getSelectedPosition() {
            return selectedPos;
        }
    }
}
