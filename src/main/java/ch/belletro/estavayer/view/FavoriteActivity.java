/*
 * Lists the user's favorites and opens each one in a detail screen. Favorites come from Manager's
 * flat favoriteArray, which holds a type and an element ID for each entry. refreshFavoriteArray
 * turns each pair into a TypeData with its database rows, and drops any entry whose row no longer
 * exists. Tapping a row stores its index in selectedGeneric and starts DetailActivity for a
 * result. onActivityResult then refreshes the list or steps that index to the next or previous
 * favorite. The navigation buttons hand a result Uri back to the calling activity and finish,
 * except map, which starts on top.
 */
package ch.belletro.estavayer.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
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

import java.util.ArrayList;

/**
 * FavoriteActivity
 * <p/>
 * favorite listing
 */
public class FavoriteActivity extends Activity {

    // local view
    private FavoriteListAdapter favoriteListAdapter;
    // variable
    private ArrayList<TypeData> _favoriteTypeDataArray;
    /**
     * Index into _favoriteTypeDataArray of the favorite shown in the detail screen, shared by the
     * click listener, openGenericDetailActivity and onActivityResult.
     */
    int selectedGeneric;
    /**
     * True for four seconds after a first back press; a second press in that window closes the
     * app.
     */
    private Boolean _exit = false;
    // navigation bar
    private ImageButton _homeButton;
    private ImageButton _mapButton;
    private ImageButton _searchButton;
    private ImageButton _favoriteButton;
    private ImageButton _otherButton;
    private Button _searchCancelButton;
    private Context _context;

    private RelativeLayout screenView;
    private ImageView screenBackgroundImageView;
    private ListView favoriteListView;

    private Bitmap screenViewBitmap;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // get view
        setContentView(R.layout.activity_favorite);
        this._context = this;

        // reset favorite flag
        Manager.sharedInstance().hasNewFavorite = false;

        // Created before initView because the adapter is built over this same list, and
        // refreshFavoriteArray later fills it in place.
        _favoriteTypeDataArray = new ArrayList<>();

        // init view
        initView();
    }

    private void initView() {

        // find screen view
        screenView = (RelativeLayout) findViewById(R.id.screenView);

        // find and set background image
        screenBackgroundImageView = (ImageView) findViewById(R.id.screenBackgroundImageView);
        // The background image resource comes from the shared Manager, so every screen shows the
        // same picture.
        screenBackgroundImageView.setImageResource(Manager.sharedInstance().generalBackgroundImage);

        //
        // setup favoriteListView
        //
        // set list adapter
        favoriteListAdapter = new FavoriteListAdapter(this, R.layout.list_item_search_favorite, _favoriteTypeDataArray);

        // set favoriteListView
        favoriteListView = (ListView) findViewById(R.id.favoriteListView);

        // set adapter
        favoriteListView.setAdapter(favoriteListAdapter);

        // set item click listener
        favoriteListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The adapter stores the position, but rows are drawn without reading it.
                favoriteListAdapter.setSelectedPosition(position);
                selectedGeneric = position;

                // Direction 0 is passed for a direct tap; next and previous navigation in
                // onActivityResult passes 1 or -1 instead.
                openGenericDetailActivity(0);
            }
        });

        //
        // setup navigation bar
        //

        // initiate button home
        _homeButton = (ImageButton) findViewById(R.id.homeButton);
        // Home, search and other do not start activities here; each sets a RESULT_OK Uri that the
        // calling activity reads to decide where to go, then closes this screen.
        _homeButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Intent result = new Intent();
                result.setData(Uri.parse(Constants.kCurrentActivityFinishedGoToHome));
                setResult(RESULT_OK, result);
                finish();
            }
        });

        // initiate button map
        _mapButton = (ImageButton) findViewById(R.id.mapButton);
        _mapButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Map is started by its action string on top of this screen, so returning from it
                // comes back here.
                Intent intent = new Intent("ch.belletro.estavayer.view.MapActivity");
                startActivity(intent, null);
            }
        });

        // initiate button search
        _searchButton = (ImageButton) findViewById(R.id.searchButton);
        _searchButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Intent result = new Intent();
                result.setData(Uri.parse(Constants.kCurrentActivityFinishedGoToSearch));
                setResult(RESULT_OK, result);
                finish();
            }
        });

        // initiate button favorite
        _favoriteButton = (ImageButton) findViewById(R.id.favoriteButton);
        // Favorite is the current screen, so its button does nothing.
        _favoriteButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // nothing to do
            }
        });

        // initiate button other
        _otherButton = (ImageButton) findViewById(R.id.otherButton);
        _otherButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Intent result = new Intent();
                result.setData(Uri.parse(Constants.kCurrentActivityFinishedGoToOther));
                setResult(RESULT_OK, result);
                finish();
            }
        });

        // update favorite button
        _favoriteButton.setBackgroundResource(R.drawable.navigation_etoile_on);
        // hasNewFavorite is set to false in onCreate before initView runs, so this highlight is
        // picked only if something sets the flag in between.
        if (Manager.sharedInstance().hasNewFavorite)
            _favoriteButton.setBackgroundResource(R.drawable.navigation_etoile_selected);

        // refresh array
        refreshFavoriteArray();
    }

    //
    // refresh favorite array
    //

    /**
     * retrieve all generic from favorite array
     */
    void refreshFavoriteArray() {
        // clear typeDataArray
        _favoriteTypeDataArray.clear();

        // retrieve all data
        // index must start to 0 and be increment by 2
        for (int i = 0; i < Manager.sharedInstance().favoriteArray.size(); i += 2) {
            // get typeData
            TypeData typeData = new TypeData(Manager.sharedInstance().getTypeData(Manager.sharedInstance().favoriteArray.get(i)));

            // get ID according favorite array
            String elementID = Manager.sharedInstance().favoriteArray.get(i + 1);

            // formulate query
            String query;
            // Tables other than the partner table are joined to partners on source_id, so a
            // partner's feed_id comes back as partnerID when one exists. The partner table is read
            // directly by its ID column.
            if (!typeData.databaseTable.equals(Constants.kPartnerTable))
                query = "SELECT *,partners.feed_id AS partnerID FROM " + typeData.databaseTable + " LEFT JOIN partners ON partners.source_id LIKE '" + elementID + "' WHERE " +
                        typeData.databaseTable + "." + typeData.databaseIDName + "='" + elementID + "'";
            else
                query = "SELECT *,partners.feed_id AS partnerID FROM " + typeData.databaseTable +
                        " WHERE " + typeData.databaseIDName + "='" + elementID + "'";

            // query
            typeData.genericShortArray = Database.sharedInstance().getGenericShortArray(query, typeData.genericShortMatchingObjectDatabase);

            // add to favorite
            if (!typeData.genericShortArray.isEmpty())
                _favoriteTypeDataArray.add(typeData);
                // delete unexisting favorite; the next pair moves down into index i
            else {
                // The loop adds 2 right after this, so i returns to the same index. For example,
                // with [A,1,B,2] and no row for A,1, i goes 0, -2, 0 and then reads the entry that
                // now sits first.
                Manager.sharedInstance().deleteFavorite(typeData.type, elementID);
                i -= 2;
            }
        }

        // refresh list view
        favoriteListAdapter.notifyDataSetChanged();
    }

    //
    // custom list adapter class
    //
    public class FavoriteListAdapter extends ArrayAdapter<TypeData> {

        /**
         * Kept so getView can get the layout inflater service.
         */
        private final Context context;
        /**
         * The same list object as _favoriteTypeDataArray, so refreshFavoriteArray's changes show
         * after notifyDataSetChanged.
         */
        private ArrayList<TypeData> data;
        /**
         * The row layout id, inflated once for each row.
         */
        private int resource;
        private int selectedPos = -1;	// init value for not-selected

        public FavoriteListAdapter(Context context, int resource, ArrayList<TypeData> data) {
            super(context, resource, data);

            this.resource = resource;
            this.context = context;
            this.data = data;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // inflate a new row view
            LayoutInflater	inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // A new row is inflated on every call and convertView is not reused.
            View rowView = inflater.inflate(resource, parent, false);

            // current generic
            GenericShort genericShortItem = data.get(position).genericShortArray.get(0);

            //
            // bind title view
            //
            TextView titleLabel = (TextView) rowView.findViewById(R.id.titleLabel);
            // Only the first GenericShort of each TypeData is shown. refreshFavoriteArray adds
            // only TypeData with a non-empty array, so index 0 exists.
            titleLabel.setText(genericShortItem.name1);

            //
            // bind sub title view
            //
            TextView subTitleLabel = (TextView) rowView.findViewById(R.id.subTitleLabel);
            String category = data.get(position).genericShortArray.get(0).category;
            // A category of "0" is shown as an empty subtitle.
            if (!category.equals("0"))
                subTitleLabel.setText(category);
            else
                subTitleLabel.setText("");

            return rowView;
        }

        public void setSelectedPosition(int pos){
            selectedPos = pos;
        }

        public int getSelectedPosition(){
            return selectedPos;
        }
    }

    //
    // open generic detail view
    //
    void openGenericDetailActivity(int animationDirection) {
        // get typeData
        TypeData typeData = _favoriteTypeDataArray.get(selectedGeneric);

        // check typeData databaseIDName
        if (typeData.databaseIDName != null) {
            // get query
            String query;
            // Uses the same query as refreshFavoriteArray, with the ID taken from the loaded row.
            // Nothing opens when databaseIDName is null.
            if (!typeData.databaseTable.equals(Constants.kPartnerTable))
                query = "SELECT *,partners.feed_id AS partnerID FROM " + typeData.databaseTable + " LEFT JOIN partners ON partners.source_id LIKE '" + typeData.genericShortArray.get(0).ID + "' WHERE " +
                        typeData.databaseTable + "." + typeData.databaseIDName + "='" + typeData.genericShortArray.get(0).ID + "'";
            else
                query = "SELECT *,partners.feed_id AS partnerID FROM " + typeData.databaseTable + " WHERE " + typeData.databaseIDName + "='" + typeData.genericShortArray.get(0).ID + "'";



            // create generic
            Generic generic = Database.sharedInstance().getGeneric(query, typeData.genericMatchingObjectDatabase, typeData.mediaPictureGenericQuery);

            // query
            Database.sharedInstance().queryGeneric(generic, typeData.genericMatchingObjectDatabase);

            // create and launch intent
            Intent intent = new Intent("ch.belletro.estavayer.view.DetailActivity");
            // The detail screen receives the type, the fully loaded Generic and the slide
            // direction. Request code 0 routes its answer to onActivityResult.
            intent.putExtra("typeData", typeData);
            intent.putExtra("generic", generic);
            intent.putExtra("animationDirection", animationDirection);
            startActivityForResult(intent, 0);
        }
    }

    //
    // activityResult
    //
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only RESULT_OK answers are handled, and each must carry a data Uri holding one of the
        // Constants strings.
        if (resultCode == RESULT_OK) {
            // A plain finish from the detail screen reloads the list, because a favorite may have
            // been removed there.
            String resultData = data.getData().toString();

            // handle matching activity result
            if (resultData.equals(Constants.kDetailActivityFinished))
                refreshFavoriteArray();
            else if (resultData.equals(Constants.kDetailViewFinishedAndOpenNext)) {
                // Next past the end stays on the last item and reopens it with direction -1. For
                // example, with 3 favorites at index 2, the index becomes 3, is not below 3, and
                // goes back to 2.
                selectedGeneric += 1;
                if (selectedGeneric < _favoriteTypeDataArray.size())
                    openGenericDetailActivity(1);
                else {
                    selectedGeneric = _favoriteTypeDataArray.size() - 1;

                    openGenericDetailActivity(-1);
                }
            } else if (resultData.equals(Constants.kDetailViewFinishedAndOpenPrevious)) {
                // Previous before the start reopens item 0 with direction 1. For example, index 0
                // becomes -1, fails the check, and is reset to 0.
                selectedGeneric -= 1;
                if (selectedGeneric >= 0)
                    openGenericDetailActivity(-1);
                else {
                    selectedGeneric = 0;

                    openGenericDetailActivity(1);
                }
            }

        }
    }

    //
    // back arrow button management
    //
    @Override
    public void onBackPressed() {
        // if back button already pressed once, close the application
        if (_exit)
        {
            // close app
            moveTaskToBack(true);
            // finish then killProcess ends the whole process, not just this activity.
            finish();
            android.os.Process.killProcess(android.os.Process.myPid());
        }
        // otherwise, display toast an init timer
        else
        {
            // The first press only shows the toast and arms _exit, and the Handler clears it 4000
            // ms later.
            Toast.makeText(this, _context.getString(R.string.quit_app), Toast.LENGTH_SHORT).show();

            _exit = true;
            new Handler().postDelayed(new Runnable() {

                @Override
                public void run() {
                    _exit = false;
                }
            }, 4000);	// 4s delay
        }
    }

}
