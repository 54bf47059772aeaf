/*
 * Shows the home screen: a grid of menu tiles, a navigation bar, an optional region filter and two
 * partner ad buttons that change on a timer. onCreate builds every tile definition and the region
 * list, then initView wires the views, puts the top-level tiles into the main grid, starts the ad
 * rotation and may launch the walkthrough. Tapping a tile shrinks it, stores a screenshot in
 * BitmapScreenShot, then starts the tile's target activity with the tile's on-screen rectangle, or
 * grows a sub-menu grid out of that rectangle. Child activities answer with a result URI, which
 * onActivityResult turns into favorite-icon refreshes and tile size restores.
 */
package ch.belletro.estavayer.view;

import android.animation.Animator;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Point;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Parcelable;
import android.preference.PreferenceManager;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import ch.belletro.estavayer.App;
import ch.belletro.estavayer.Constants;
import ch.belletro.estavayer.R;
import ch.belletro.estavayer.object.Generic;
import ch.belletro.estavayer.object.GenericShort;
import ch.belletro.estavayer.object.TypeData;
import ch.belletro.estavayer.singelton.Database;
import ch.belletro.estavayer.singelton.Manager;
import ch.belletro.estavayer.util.BitmapScreenShot;
import ch.belletro.estavayer.viewsetting.HomeButton;

import com.jess.ui.TwoWayAdapterView;
import com.jess.ui.TwoWayGridView;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.Random;

/**
 * Home activity.
 * Manage the main menu, the navigation bar and the rotating ads.
 *
 */
public class HomeActivity extends Activity {

    //*************
    // UI
    //*************
    private RelativeLayout screenView;
    /**
     * Shows Manager's main background image, set once in initView.
     */
    private ImageView screenBackgroundImageView;
    private byte[] screenViewByteArray;
    private LinearLayout headerLayout;
    private ImageButton homeButton;
    private ImageButton favoriteButton;
    private ImageButton searchButton;
    private ImageButton otherButton;
    private ImageButton mapButton;

    private ImageButton adButtonLeft;
    private ImageButton adButtonRight;
    /**
     * Created only when at least one partner ad exists, so onDestroy must null-check it before
     * removing its callbacks.
     */
    private Handler backgroundAdHandler;
    private Button regionSelectionButton;
    private ListView regionSelectionListView;
    /**
     * Tracks which region row is highlighted and switches the filter button's background between
     * its on and off images.
     */
    private RegionSelectionListAdapter regionSelectionListAdapter;
    private TextView regionSelectionTextView;

    private Context context;

    //*************
    // Main menu
    //*************
    private TwoWayGridView menuGridView;
    /**
     * Adapter for the top-level grid; its get and getRect give menuButtonPressed the tapped tile's
     * image and screen rectangle.
     */
    private MenuGridViewAdapter menuGridViewAdapter;

    /**
     * Holds every tile defined in onCreate, including any sub-menu children; menuButtonPressed
     * scans it by parent to fill a sub-menu.
     */
    private ArrayList<HomeButton> originalHomeButtonArray;
    /**
     * Only the tiles whose parent is null; positions from the main grid's click listener index
     * into this list.
     */
    private ArrayList<HomeButton> homeButtonArray;


    /**
     * Computed when a sub-menu opens, as the transform that makes the full sub-menu grid fit the
     * tapped tile's rectangle; onBackPressed reuses them to shrink the sub-menu back into that
     * tile.
     */
    float translateX, translateY, scaleX, scaleY;

    //*************
    // SubMenu
    //*************
    private TwoWayGridView subMenuGridView;
    /**
     * Cleared and refilled each time a sub-menu opens; the sub-menu adapter holds this same list,
     * so positions from its clicks index into it.
     */
    private ArrayList<HomeButton> subHomeButtonArray;
    private MenuGridViewAdapter subMenuGridViewAdapter;

    //*************
    // Launcher
    //*************
    private int[] animationPreviousRect = null;
    /**
     * Image of the tile tapped last; menuButtonPressed scales it to 0.7 and
     * reInitHomeButtonAnimation scales it back to 1.
     */
    private ImageView homeButtonOpened;
    /**
     * The top-level tile that opened the current sub-menu, kept so it can also be scaled back to 1
     * once the sub-menu is hidden; null while no sub-menu tile has been tapped.
     */
    private ImageView previousHomeButtonOpened;

    private Boolean viewLoaded = false;


    /**
     * Set by the first back press and cleared again 4000 ms later; a second back press inside that
     * window quits the app.
     */
    private Boolean exit = false;

    //**********
    // Ad
    //*************
    private ArrayList<GenericShort> genericShortAdList;
    /**
     * Partner currently shown on the left ad button; null until the first rotation tick, so a tap
     * before then does nothing.
     */
    private GenericShort genericShortAdLeft;
    private GenericShort genericShortAdRight;

    /**
     * Region names shown in the filter list, with the localized "all regions" label inserted at
     * index 0; index 0 counts as no filter in the adapter's button styling.
     */
    private ArrayList<String> regionSelectionArray;

    /**
     * currentID and currentTypeData must both be set before openGenericDetailActivity runs,
     * because it reads them to build its database query.
     */
    private String currentID;
    private TypeData currentTypeData;

    /**
     * Builds the tile definitions before the views exist; each tile's launchView decides which
     * activity menuButtonPressed starts for it.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_home);

        //**********
        // Setup the main menu
        //*************
        context = this;

        // Order of the add calls below is the order of tiles in the grid.
        originalHomeButtonArray = new ArrayList<HomeButton>();

        homeButtonArray = new ArrayList<HomeButton>();

        subHomeButtonArray = new ArrayList<HomeButton>();

        // Each list-type tile passes its dataType and logoImage to the list screen; the label
        // background uses alpha 0, so it is fully transparent behind white text.
        HomeButton buttonNews = new HomeButton();
        buttonNews.launchView = HomeButton.LaunchView.launchViewlist;
        buttonNews.dataType = Constants.kTypeNews;
        buttonNews.labelText = context.getString(R.string.NEWS);
        buttonNews.backgroundImage = R.drawable.menu_news;
        buttonNews.logoImage = R.drawable.logo_news;
        buttonNews.argbBackgroundColor = Color.argb(0, 255, 255, 255);
        buttonNews.argbTextColor = Color.argb(255, 255, 255, 255);
        originalHomeButtonArray.add(buttonNews);

        HomeButton buttonHebergement = new HomeButton();
        buttonHebergement.launchView = HomeButton.LaunchView.launchViewlist;
        buttonHebergement.dataType = Constants.kTypeHebergement;
        buttonHebergement.labelText = context.getString(R.string.HEBERGEMENT);
        buttonHebergement.backgroundImage = R.drawable.menu_hebergement;
        buttonHebergement.logoImage = R.drawable.logo_hebergement;
        buttonHebergement.argbBackgroundColor = Color.argb(0, 255, 255, 255);
        buttonHebergement.argbTextColor = Color.argb(255, 255, 255, 255);
        originalHomeButtonArray.add(buttonHebergement);

        HomeButton buttonDestination = new HomeButton();
        buttonDestination.launchView = HomeButton.LaunchView.launchViewlist;
        buttonDestination.dataType = Constants.kTypeDestination;
        buttonDestination.labelText = context.getString(R.string.DESTINATION);
        buttonDestination.backgroundImage = R.drawable.menu_region;
        buttonDestination.logoImage = R.drawable.logo_region;
        buttonDestination.argbBackgroundColor = Color.argb(0, 255, 255, 255);
        buttonDestination.argbTextColor = Color.argb(255, 255, 255, 255);
        originalHomeButtonArray.add(buttonDestination);

        HomeButton buttonActivity = new HomeButton();
        buttonActivity.launchView = HomeButton.LaunchView.launchViewlist;
        buttonActivity.dataType = Constants.kTypeActivity;
        buttonActivity.labelText = context.getString(R.string.ACTIVITY);
        buttonActivity.backgroundImage = R.drawable.menu_activite;
        buttonActivity.logoImage = R.drawable.logo_activite;
        buttonActivity.argbBackgroundColor = Color.argb(0, 255, 255, 255);
        buttonActivity.argbTextColor = Color.argb(255, 255, 255, 255);
        originalHomeButtonArray.add(buttonActivity);

        HomeButton buttonService = new HomeButton();
        buttonService.launchView = HomeButton.LaunchView.launchViewlist;
        buttonService.dataType = Constants.kTypeService;
        buttonService.labelText = context.getString(R.string.SERVICE);
        buttonService.backgroundImage = R.drawable.menu_service;
        buttonService.logoImage = R.drawable.logo_service;
        buttonService.argbBackgroundColor = Color.argb(0, 255, 255, 255);
        buttonService.argbTextColor = Color.argb(255, 255, 255, 255);
        originalHomeButtonArray.add(buttonService);

        HomeButton buttonCommerce = new HomeButton();
        buttonCommerce.launchView = HomeButton.LaunchView.launchViewlist;
        buttonCommerce.dataType = Constants.kTypeCommerce;
        buttonCommerce.labelText = context.getString(R.string.COMMERCE);
        buttonCommerce.backgroundImage = R.drawable.menu_commerce;
        buttonCommerce.logoImage = R.drawable.logo_commerce;
        buttonCommerce.argbBackgroundColor = Color.argb(0, 255, 255, 255);
        buttonCommerce.argbTextColor = Color.argb(255, 255, 255, 255);
        originalHomeButtonArray.add(buttonCommerce);


        HomeButton buttonRestaurant = new HomeButton();
        buttonRestaurant.launchView = HomeButton.LaunchView.launchViewlist;
        buttonRestaurant.dataType = Constants.kTypeRestauration;
        buttonRestaurant.labelText = context.getString(R.string.RESTAURATION);
        buttonRestaurant.backgroundImage = R.drawable.menu_restaurant;
        buttonRestaurant.logoImage = R.drawable.logo_restaurant;
        buttonRestaurant.argbBackgroundColor = Color.argb(0, 255, 255, 255);
        buttonRestaurant.argbTextColor = Color.argb(255, 255, 255, 255);
        originalHomeButtonArray.add(buttonRestaurant);


        HomeButton buttonTrail = new HomeButton();
        buttonTrail.launchView = HomeButton.LaunchView.launchViewlist;
        buttonTrail.dataType = Constants.kTypeTrail;
        buttonTrail.labelText = context.getString(R.string.TRAIL);
        buttonTrail.backgroundImage = R.drawable.menu_trail;
        buttonTrail.logoImage = R.drawable.logo_randonnee;
        buttonTrail.argbBackgroundColor = Color.argb(0, 255, 255, 255);
        buttonTrail.argbTextColor = Color.argb(255, 255, 255, 255);
        originalHomeButtonArray.add(buttonTrail);

        HomeButton buttonManifestation = new HomeButton();
        buttonManifestation.launchView = HomeButton.LaunchView.launchViewlist;
        buttonManifestation.dataType = Constants.kTypeManifestation;
        buttonManifestation.labelText = context.getString(R.string.MANIFESTATION);
        buttonManifestation.backgroundImage = R.drawable.menu_manifestation;
        buttonManifestation.logoImage = R.drawable.logo_manifestation;
        buttonManifestation.argbBackgroundColor = Color.argb(0, 255, 255, 255);
        buttonManifestation.argbTextColor = Color.argb(255, 255, 255, 255);

        originalHomeButtonArray.add(buttonManifestation);

        // This tile opens a web page, so it sets webUrl instead of a dataType.
        HomeButton buttonVirtualCity = new HomeButton();
        buttonVirtualCity.launchView = HomeButton.LaunchView.launchViewWeb;
        buttonVirtualCity.webUrl = Constants.kUrlVirtualCity;
        buttonVirtualCity.labelText = context.getString(R.string.VIRTUAL_CITY);
        buttonVirtualCity.backgroundImage = R.drawable.menu_virtualcity;
        buttonVirtualCity.logoImage = R.drawable.logo_virtualcity;
        buttonVirtualCity.argbBackgroundColor = Color.argb(0, 255, 255, 255);
        buttonVirtualCity.argbTextColor = Color.argb(255, 255, 255, 255);
        originalHomeButtonArray.add(buttonVirtualCity);

        // Opens the map with only this tile's type data instead of a list.
        HomeButton buttonTransport = new HomeButton();
        buttonTransport.launchView = HomeButton.LaunchView.launchMap;
        buttonTransport.dataType = Constants.kTypeTransport;
        buttonTransport.labelText = context.getString(R.string.TRANSPORT);
        buttonTransport.backgroundImage = R.drawable.menu_transport;
        buttonTransport.logoImage = R.drawable.logo_transport;
        buttonTransport.argbBackgroundColor = Color.argb(0, 255, 255, 255);
        buttonTransport.argbTextColor = Color.argb(255, 255, 255, 255);
        originalHomeButtonArray.add(buttonTransport);

        HomeButton buttonWebcam = new HomeButton();
        buttonWebcam.launchView = HomeButton.LaunchView.launchViewlist;
        buttonWebcam.dataType = Constants.kTypeWebcam;
        buttonWebcam.labelText = context.getString(R.string.WEBCAM);
        buttonWebcam.backgroundImage = R.drawable.menu_webcam;
        buttonWebcam.logoImage = R.drawable.logo_webcam;
        buttonWebcam.argbBackgroundColor = Color.argb(0, 255, 255, 255);
        buttonWebcam.argbTextColor = Color.argb(255, 255, 255, 255);
        originalHomeButtonArray.add(buttonWebcam);

        HomeButton buttonMeteo = new HomeButton();
        buttonMeteo.launchView = HomeButton.LaunchView.launchSimpleText;
        buttonMeteo.dataType = Constants.kTypeMeteo;
        // Holds the String Manager has at this moment; if Manager later points weatherText at a
        // new String, this tile keeps showing the old one.
        buttonMeteo.simpleText = Manager.sharedInstance().weatherText;
        buttonMeteo.labelText = context.getString(R.string.METEO);
        buttonMeteo.backgroundImage = R.drawable.menu_meteo;
        buttonMeteo.logoImage = R.drawable.logo_meteo;
        buttonMeteo.argbBackgroundColor = Color.argb(0, 255, 255, 255);
        buttonMeteo.argbTextColor = Color.argb(255, 255, 255, 255);
        originalHomeButtonArray.add(buttonMeteo);

        // Copying the list lets index 0 get the "all regions" label without changing Manager's own
        // list.
        regionSelectionArray = new ArrayList<String>(Manager.sharedInstance().regionSelectionArray);
        regionSelectionArray.add(0, context.getString(R.string.allRegion));


        // Must run after the button lists above exist, since initView filters
        // originalHomeButtonArray into homeButtonArray.
        this.initView();
    }


    private void initView() {
        screenView = (RelativeLayout) findViewById(R.id.screenView);
        screenBackgroundImageView = (ImageView) findViewById(R.id.screenBackgroundImageView);
        // The background resource comes from Manager's state at creation time and is not refreshed
        // later.
        screenBackgroundImageView.setImageResource(Manager.sharedInstance().mainBackgroundImage);

        //**********
        // Setup the main menu
        //*************
        subMenuGridView = (TwoWayGridView) findViewById(R.id.subMenuGridView);
        menuGridView = (TwoWayGridView) findViewById(R.id.menuGridView);

        // Only tiles without a parent go to the main grid; tiles with a parent appear only when
        // their parent opens a sub-menu.
        for (HomeButton homeButton : originalHomeButtonArray) {
            if (homeButton.parent == null) {
                homeButtonArray.add(homeButton);
            }
        }

        // false marks this as the main grid, which makes get and getRect look up children in
        // menuGridView.
        menuGridViewAdapter = new MenuGridViewAdapter(context, homeButtonArray, false);

        menuGridView.setAdapter(menuGridViewAdapter);

        // Both grids send clicks to menuButtonPressed, which checks sub-menu visibility to know
        // which list the position refers to.
        menuGridView.setOnItemClickListener(new TwoWayAdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(TwoWayAdapterView parent, View v, int position, long id) {
                menuButtonPressed(position);
            }
        });

        //**************
        // NavigationBar setup
        //**************
        this.headerLayout = (LinearLayout) findViewById(R.id.headerLayout);

        this.homeButton = (ImageButton) findViewById(R.id.homeButton);
        // The user is already home, so the home button does nothing.
        this.homeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });

        this.mapButton = (ImageButton) findViewById(R.id.mapButton);
        this.mapButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A null typeDataArray opens the map without any preselected data type.
                Intent intent = new Intent("ch.belletro.estavayer.view.MapActivity");
                intent.putExtra("typeDataArray", (Parcelable[]) null);
                startActivityForResult(intent, 0);
            }
        });

        this.searchButton = (ImageButton) findViewById(R.id.searchButton);
        this.searchButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Search, favorite and other all finish this screen with RESULT_OK and a URI
                // naming where to go next; the activity that started this one decides what to
                // open.
                Intent returnIntent = new Intent();
                returnIntent.setData(Uri.parse(Constants.kCurrentActivityFinishedGoToSearch));
                setResult(RESULT_OK, returnIntent);
                finish();
            }
        });

        this.favoriteButton = (ImageButton) findViewById(R.id.favoriteButton);
        this.favoriteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent returnIntent = new Intent();
                returnIntent.setData(Uri.parse(Constants.kCurrentActivityFinishedGoToFavorite));
                setResult(RESULT_OK, returnIntent);
                finish();
            }
        });

        this.otherButton = (ImageButton) findViewById(R.id.otherButton);
        this.otherButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent returnIntent = new Intent();
                returnIntent.setData(Uri.parse(Constants.kCurrentActivityFinishedGoToOther));
                setResult(RESULT_OK, returnIntent);
                finish();
            }
        });

        this.adButtonLeft = (ImageButton) findViewById(R.id.adButtonLeft);
        this.adButtonLeft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (genericShortAdLeft != null) {
                    // Always uses the gold partner type data, whichever of the two partner lists
                    // the displayed ad came from.
                    currentTypeData = new TypeData(Manager.sharedInstance().getTypeData(Constants.kTypePartnersGold));
                    currentID = genericShortAdLeft.ID;

                    // Single quotes in the ID are doubled, which is how SQL writes a quote inside
                    // a string literal; the query aliases partners.feed_id as partnerID.
                    Generic generic = Database.sharedInstance().getGeneric("SELECT *,partners.feed_id AS partnerID FROM " + currentTypeData.databaseTable + " WHERE " + currentTypeData.databaseIDName + "='" + String.valueOf(currentID).replace("'", "''") + "'", currentTypeData.genericMatchingObjectDatabase, currentTypeData.mediaPictureGenericQuery);
                    Database.sharedInstance().queryGeneric(generic, currentTypeData.genericMatchingObjectDatabase);

                    // openGenericDetailActivity runs the same lookup again from currentTypeData
                    // and currentID before starting the detail screen.
                    openGenericDetailActivity(2);
                }
            }
        });

        this.adButtonRight = (ImageButton) findViewById(R.id.adButtonRight);
        this.adButtonRight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Unlike the left button, no lookup happens here; openGenericDetailActivity does
                // it.
                if (genericShortAdRight != null) {
                    currentTypeData = new TypeData(Manager.sharedInstance().getTypeData(Constants.kTypePartnersGold));
                    currentID = genericShortAdRight.ID;
                    openGenericDetailActivity(2);
                }
            }
        });

        // The region label and button start hidden and are shown below only when
        // Constants.kRegionEnabled is true.
        this.regionSelectionTextView = (TextView) findViewById(R.id.regionSelectionTextView);
        this.regionSelectionTextView.setVisibility(View.INVISIBLE);

        this.regionSelectionButton = (Button) findViewById(R.id.regionSelectionButton);
        this.regionSelectionButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Toggles the dropdown list; any visibility other than INVISIBLE counts as shown
                // and hides it.
                if (regionSelectionListView.getVisibility() == View.INVISIBLE) {
                    regionSelectionListView.setVisibility(View.VISIBLE);
                } else {
                    regionSelectionListView.setVisibility(View.INVISIBLE);
                }
            }
        });
        this.regionSelectionButton.setVisibility(View.INVISIBLE);

        // Created before the ListView is looked up, then attached; its getView also restyles
        // regionSelectionButton, so that field must already be assigned.
        this.regionSelectionListAdapter = new RegionSelectionListAdapter(this, R.layout.list_item_region_selection, regionSelectionArray);
        this.regionSelectionListView = (ListView) findViewById(R.id.regionSelectionListView);
        regionSelectionListView.setAdapter(regionSelectionListAdapter);

        // Picking a row highlights it, tells Manager the region name, updates the label and closes
        // the list; picking row 0 passes the "all regions" label itself.
        regionSelectionListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                regionSelectionListAdapter.setSelectedPosition(position);
                Manager.sharedInstance().changeRegion(regionSelectionArray.get(position));
                regionSelectionTextView.setText(regionSelectionArray.get(position));
                regionSelectionListView.setVisibility(View.INVISIBLE);
            }
        });

        // Starts on row 0, which colors that row red and gives the filter button its off
        // background.
        regionSelectionListAdapter.setSelectedPosition(0);
        regionSelectionListView.setVisibility(View.INVISIBLE);

        if (Constants.kRegionEnabled) {
            regionSelectionButton.setVisibility(View.VISIBLE);
            regionSelectionTextView.setVisibility(View.VISIBLE);
        }

        // Shows "all regions" until the user picks another row.
        regionSelectionTextView.setText(regionSelectionArray.get(0));


        // Marks the home icon as the active tab, since this screen is home.
        this.homeButton.setBackgroundResource(R.drawable.navigation_maison_on);
        // Lights the favorite icon if Manager already reports a new favorite.
        checkFavorite();

        //******************
        // fill AD list
        //******************
        genericShortAdList = new ArrayList<GenericShort>();

        // Gold partners are added first, then silver; each entry has the same chance of being
        // drawn, so a longer list gets more display time.
        for (GenericShort genericShort : Manager.sharedInstance().getTypeData(Constants.kTypePartnersGold).genericShortArray) {
            genericShortAdList.add(genericShort);
        }

        for (GenericShort genericShort : Manager.sharedInstance().getTypeData(Constants.kTypePartnersSilver).genericShortArray) {
            genericShortAdList.add(genericShort);
        }

        // With no partners at all no handler is created, and the ad buttons keep their layout
        // images.
        if (genericShortAdList.size() > 0) {
            //********************
            // Animate AD
            //******************
            backgroundAdHandler = new Handler();
            // The first tick runs after 10 ms, so ads appear almost at once; later ticks use
            // Constants.kRefreshAdSecond as the postDelayed delay in milliseconds.
            backgroundAdHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    // The left and right picks are independent, so both buttons can show the same
                    // partner in one tick.
                    genericShortAdLeft = genericShortAdList.get(new Random().nextInt(genericShortAdList.size()));
                    if (genericShortAdLeft != null) {

                        int index = genericShortAdLeft.thumbnailUrl.lastIndexOf("/");
                        String logoImageUrl = new StringBuilder(genericShortAdLeft.thumbnailUrl).replace(index + 1, genericShortAdLeft.thumbnailUrl.length() + index, "320x92.png").toString();
                        // Picasso loads the image in the background and shows the empty
                        // placeholder both while loading and on failure; fit plus centerInside
                        // scales it to the button without cropping.
                        Picasso.with(context).load(logoImageUrl).placeholder(R.drawable.placeholder_empty).error(R.drawable.placeholder_empty).fit().centerInside().into(adButtonLeft);
                    }

                    // Same rewrite and loading as the left button.
                    genericShortAdRight = genericShortAdList.get(new Random().nextInt(genericShortAdList.size()));
                    if (genericShortAdRight != null) {
                        int index = genericShortAdRight.thumbnailUrl.lastIndexOf("/");

                        String logoImageUrl = new StringBuilder(genericShortAdRight.thumbnailUrl).replace(index + 1, genericShortAdRight.thumbnailUrl.length() + index, "320x92.png").toString();
                        Picasso.with(context).load(logoImageUrl).placeholder(R.drawable.placeholder_empty).error(R.drawable.placeholder_empty).fit().centerInside().into(adButtonRight);
                    }

                    // Re-posting "this" keeps the rotation alive until onDestroy removes it.
                    backgroundAdHandler.postDelayed(this, Constants.kRefreshAdSecond);
                }
            }, 10);
        }


        //**********
        // Launch walkthrough if first start
        //**********
        boolean hasBeenLaunchOneTime = PreferenceManager.getDefaultSharedPreferences(App.getContext()).getBoolean(Constants.kUserNotFirstLaunch, false);

        // This method only reads kUserNotFirstLaunch and never writes it, so the walkthrough
        // starts on every creation until that preference becomes true.
        if (!hasBeenLaunchOneTime) {
            startActivity(new Intent("ch.belletro.estavayer.view.WalkthroughActivity"));
        }
    }

    /**
     * With a sub-menu open, back shrinks it into the tile that opened it; otherwise back needs two
     * presses within 4 seconds to quit.
     */
    @Override
    public void onBackPressed() {
        // Sub-menu visibility is the only state that says which grid is active.
        if (subMenuGridView.getVisibility() == View.VISIBLE) {
            // Reverses the opening animation with the translation and scale stored when the
            // sub-menu opened, so it shrinks back to that tile's rectangle.
            subMenuGridView.animate().alpha(0).translationX(translateX).translationY(translateY).scaleX(scaleX).scaleY(scaleY).setDuration(Constants.kHomeButtonAnimationSpeed).setListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animation) {

                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    // Transforms are reset only after the view is hidden, so the next sub-menu
                    // opening starts from a known state.
                    subMenuGridView.setScaleX(1);
                    subMenuGridView.setScaleY(1);
                    subMenuGridView.setTranslationX(0);
                    subMenuGridView.setTranslationY(0);
                    subMenuGridView.setVisibility(View.INVISIBLE);
                    // A ViewPropertyAnimator keeps its listener across animate() calls, so it is
                    // removed to stop this end handler from running on later animations of the
                    // same view.
                    subMenuGridView.animate().setListener(null);
                    // Runs with the sub-menu already INVISIBLE, so the parent tile in
                    // previousHomeButtonOpened is restored as well.
                    reInitHomeButtonAnimation();
                }

                @Override
                public void onAnimationCancel(Animator animation) {

                }

                @Override
                public void onAnimationRepeat(Animator animation) {

                }
            });

            // The main grid becomes visible and fades in while the sub-menu shrinks.
            menuGridView.setVisibility(View.VISIBLE);
            menuGridView.animate().alpha(1).setDuration(Constants.kHomeButtonAnimationSpeed);
        } else {  //******* force quit
            // Second press inside the window: moves the task back, finishes and then kills the
            // process.
            if (exit) {
                this.moveTaskToBack(true);
                finish();
                android.os.Process.killProcess(android.os.Process.myPid());
            } else {
                // First press: shows the quit hint and arms exit for 4000 ms.
                Toast.makeText(this, context.getString(R.string.quit_app), Toast.LENGTH_SHORT).show();
                exit = true;
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        exit = false;
                    }
                }, 4000);
            }
        }
    }

    @Override
    protected void onDestroy() {
        // Removes every pending post, including the self-reposting ad runnable, so it stops once
        // the activity is destroyed.
        if (backgroundAdHandler != null) backgroundAdHandler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    //*************
    // Utils
    //*************
    void openGenericDetailActivity(int animationDirection) {
        // Loads the full record for currentID from currentTypeData's table, then queryGeneric
        // fills in its related data before it is put into the intent.
        Generic generic = Database.sharedInstance().getGeneric("SELECT *,partners.feed_id AS partnerID FROM " + currentTypeData.databaseTable + " WHERE " + currentTypeData.databaseIDName + "='" + String.valueOf(currentID).replace("'", "''") + "'", currentTypeData.genericMatchingObjectDatabase, currentTypeData.mediaPictureGenericQuery);
        Database.sharedInstance().queryGeneric(generic, currentTypeData.genericMatchingObjectDatabase);

        // The detail screen gets the type data, the record and the animation direction; the ad
        // buttons pass 2.
        Intent intent = new Intent("ch.belletro.estavayer.view.DetailActivity");

        intent.putExtra("typeData", currentTypeData);
        intent.putExtra("generic", generic);
        intent.putExtra("animationDirection", animationDirection);

        // Every child activity here uses request code 0; onActivityResult tells them apart by the
        // returned URI instead.
        startActivityForResult(intent, 0);
    }

    //*************
    // Grid view handler
    //*************

    void menuButtonPressed(int position) {
        // The tile, its image and its rectangle come from whichever grid is visible, since both
        // grids send clicks here.
        HomeButton button;
        int[] previousRect;
        if (subMenuGridView.getVisibility() == View.INVISIBLE) {
            button = homeButtonArray.get(position);
            // Stores the tapped tile's image, so it can be scaled back later.
            homeButtonOpened = menuGridViewAdapter.get(position);
            previousRect = menuGridViewAdapter.getRect(position);
        } else {
            button = subHomeButtonArray.get(position);

            // Only the first sub-menu tap records the top-level tile that opened the sub-menu;
            // later taps must not overwrite it with a sub-menu tile.
            if (previousHomeButtonOpened == null) {
                previousHomeButtonOpened = homeButtonOpened;
            }

            homeButtonOpened = subMenuGridViewAdapter.get(position);
            previousRect = subMenuGridViewAdapter.getRect(position);
        }


        // The tile shrinks to 0.7 first; the target is opened only when that animation ends, so
        // the screenshot shows the pressed tile.
        homeButtonOpened.animate().scaleX(0.7f).scaleY(0.7f).setDuration(Constants.kHomeButtonAnimationSpeed).setListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // Enabling the drawing cache and copying it with createBitmap keeps the bitmap
                // valid after the cache is disabled again.
                screenView.setDrawingCacheEnabled(true);
                screenView.buildDrawingCache();
                Bitmap screenViewBitmap = Bitmap.createBitmap(screenView.getDrawingCache());
                screenView.setDrawingCacheEnabled(false);

                // Shared through the BitmapScreenShot singleton instead of the intent; each target
                // gets useBitmapScreenShot true to read it.
                BitmapScreenShot.sharedInstance().bitmap = screenViewBitmap;

                // Each launch passes the tile rectangle, left, top, width, width, so the next
                // screen can animate from where the tile was.
                if (button.launchView.equals(HomeButton.LaunchView.launchViewlist)) {
                    Intent intent = new Intent("ch.belletro.estavayer.view.ListActivity");
                    intent.putExtra("type", button.dataType);
                    intent.putExtra("headerLogo", button.logoImage);
                    intent.putExtra("animationPreviousRect", previousRect);
                    intent.putExtra("useBitmapScreenShot", true);
                    startActivityForResult(intent, 0);
                } else if (button.launchView.equals(HomeButton.LaunchView.launchViewWeb)) {
                    Intent intent = new Intent("ch.belletro.estavayer.view.WebActivity");
                    intent.putExtra("title", button.labelText);
                    intent.putExtra("headerLogo", button.logoImage);
                    intent.putExtra("url", button.webUrl);
                    intent.putExtra("animationPreviousRect", previousRect);
                    intent.putExtra("useBitmapScreenShot", true);

                    startActivityForResult(intent, 0);
                } else if (button.launchView.equals(HomeButton.LaunchView.launchSimpleText)) {
                    Intent intent = new Intent("ch.belletro.estavayer.view.SimpleTextActivity");
                    intent.putExtra("title", button.labelText);
                    intent.putExtra("headerLogo", button.logoImage);
                    intent.putExtra("text", button.simpleText);
                    intent.putExtra("useWeb", true);
                    intent.putExtra("animationPreviousRect", previousRect);
                    intent.putExtra("useBitmapScreenShot", true);

                    startActivityForResult(intent, 0);
                } else if (button.launchView.equals(HomeButton.LaunchView.launchPanorama)) {
                    Intent intent = new Intent("ch.belletro.estavayer.view.PanoramaActivity");
                    intent.putExtra("title", button.labelText);
                    intent.putExtra("headerLogo", button.logoImage);
                    intent.putExtra("animationPreviousRect", previousRect);
                    intent.putExtra("useBitmapScreenShot", true);

                    startActivityForResult(intent, 0);
                } else if (button.launchView.equals(HomeButton.LaunchView.launchMap)) {
                    // Wraps the one type data in an array because MapActivity reads a
                    // typeDataArray extra.
                    ArrayList<TypeData> dataTypeArray = new ArrayList<TypeData>();
                    dataTypeArray.add(Manager.sharedInstance().getTypeData(button.dataType));

                    Intent intent = new Intent("ch.belletro.estavayer.view.MapActivity");

                    // TypeData is stored as a Parcelable array, matching the null array the map
                    // button sends.
                    intent.putExtra("typeDataArray", (Parcelable[]) dataTypeArray.toArray(new TypeData[dataTypeArray.size()]));
                    intent.putExtra("title", button.labelText);
                    intent.putExtra("headerLogo", button.logoImage);
                    intent.putExtra("animationPreviousRect", previousRect);
                    intent.putExtra("useBitmapScreenShot", true);

                    startActivityForResult(intent, 0);
                } else if (button.launchView.equals(HomeButton.LaunchView.openSubMenu)) {
                    // Refills the shared list in place; the new adapter created below holds this
                    // same list.
                    subHomeButtonArray.clear();

                    for (HomeButton homeButton : originalHomeButtonArray) {
                        // Children are matched by reference to the tapped tile, not by equals.
                        if (homeButton.parent == button) {
                            subHomeButtonArray.add(homeButton);
                        }
                    }

                    // true makes get and getRect look up children in subMenuGridView instead of
                    // the main grid.
                    subMenuGridViewAdapter = new MenuGridViewAdapter(context, subHomeButtonArray, true);
                    subMenuGridView.setAdapter(subMenuGridViewAdapter);

                    subMenuGridView.setOnItemClickListener(new TwoWayAdapterView.OnItemClickListener() {
                        @Override
                        public void onItemClick(TwoWayAdapterView parent, View v, int position, long id) {
                            menuButtonPressed(position);
                        }
                    });

                    // Worked example for a 1080 by 1920 screen and a 300-pixel tile at (100, 300):
                    // scaleX = 300/1080 ≈ 0.278, scaleY = 300/1920 ≈ 0.156, translateX = 100 − 540
                    // + 150 = −290, translateY = 300 − 960 + 150 = −510.
                    Display display = getWindowManager().getDefaultDisplay();
                    Point size = new Point();
                    display.getSize(size);
                    float screenWidth = size.x;
                    float screenHeight = size.y;

                    scaleX = previousRect[2] / screenWidth;
                    scaleY = previousRect[3] / screenHeight;

                    // Moves the grid's center, its default pivot for scaling, onto the tile's
                    // center; values are truncated to whole pixels.
                    translateX = (int) (previousRect[0] - screenWidth / 2.0 + previousRect[2] / 2.0);
                    translateY = (int) (previousRect[1] - screenHeight / 2.0 + previousRect[3] / 2.0);

                    // The grid starts already shrunk onto the tile, then grows to full size while
                    // fading in.
                    subMenuGridView.setScaleX(scaleX);
                    subMenuGridView.setScaleY(scaleY);

                    subMenuGridView.setTranslationX(translateX);
                    subMenuGridView.setTranslationY(translateY);

                    subMenuGridView.setVisibility(View.VISIBLE);
                    subMenuGridView.animate().alpha(1).translationX(0).translationY(0).scaleX(1).scaleY(1).setDuration(Constants.kHomeButtonAnimationSpeed);
                    // The main grid fades out and becomes INVISIBLE only when the fade ends, which
                    // menuButtonPressed and onBackPressed then use to tell that the sub-menu is
                    // active.
                    menuGridView.animate().alpha(0).setDuration(Constants.kHomeButtonAnimationSpeed).setListener(new Animator.AnimatorListener() {
                        @Override
                        public void onAnimationStart(Animator animation) {

                        }

                        @Override
                        public void onAnimationEnd(Animator animation) {
                            menuGridView.setVisibility(View.INVISIBLE);
                            menuGridView.animate().setListener(null);
                        }

                        @Override
                        public void onAnimationCancel(Animator animation) {

                        }

                        @Override
                        public void onAnimationRepeat(Animator animation) {

                        }
                    });
                }

                // Cleared so the launch logic above does not run again when this image is later
                // scaled back to 1.
                homeButtonOpened.animate().setListener(null);
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });


    }

    /**
     * Grows the tapped tile back to full size; the sub-menu's parent tile is restored too, but
     * only once the sub-menu is hidden, and is then forgotten.
     */
    private void reInitHomeButtonAnimation() {
        if (homeButtonOpened != null) {
            homeButtonOpened.animate().scaleX(1f).scaleY(1f).setDuration(Constants.kHomeButtonAnimationSpeed);

            if (subMenuGridView.getVisibility() == View.INVISIBLE) {
                if (previousHomeButtonOpened != null) {
                    previousHomeButtonOpened.animate().scaleX(1f).scaleY(1f).setDuration(Constants.kHomeButtonAnimationSpeed);
                    previousHomeButtonOpened = null;
                }
            }
        }
    }

    //**************
    // Navigation Bar
    //**************

    private void checkFavorite() {
        // Only turns the favorite icon on; nothing here turns it back off.
        if (Manager.sharedInstance().hasNewFavorite) {
            this.favoriteButton.setBackgroundResource(R.drawable.navigation_etoile_selected);
        }
    }


    //**************
    // Activity result management
    //**************

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Results other than RESULT_OK, such as the back key, change nothing here; with RESULT_OK,
        // data and its URI are expected to be present.
        if (resultCode == RESULT_OK) {
            String code = data.getData().toString();

            // List and map screens can change favorites and leave a tile shrunk, so both updates
            // run.
            if (code.equals(Constants.kListActivityFinished)) {
                checkFavorite();
                reInitHomeButtonAnimation();
            } else if (code.equals(Constants.kMapActivityFinished)) {
                checkFavorite();
                reInitHomeButtonAnimation();
            } else if (code.equals(Constants.kDetailActivityFinished)) {
                checkFavorite();
            } else if (code.equals(Constants.kSimpleTextActivityFinished)) {
                reInitHomeButtonAnimation();
            } else if (code.equals(Constants.kWebActivityFinished)) {
                reInitHomeButtonAnimation();
            } else if (code.equals(Constants.kPanoramaActivityFinished)) {
                reInitHomeButtonAnimation();
            }
        }
    }

    //*************
    // Inner class
    //*************

    public class RegionSelectionListAdapter extends ArrayAdapter<String> {

        /**
         * Kept separately because the adapter inflates rows through it itself.
         */
        private final Context context;
        /**
         * Row 0, the "all regions" entry, means no filter.
         */
        private int selectedPos = 0;
        private ArrayList<String> data;
        private int resource;

        /**
         * The same list passed to the superclass is kept as data, so getView reads the entries the
         * ArrayAdapter counts.
         */
        public RegionSelectionListAdapter(Context context, int resource, ArrayList<String> data) {
            super(context, resource, data);

            this.resource = resource;
            this.context = context;
            this.data = data;
        }

        /**
         * Inflates a new row on every call, ignoring convertView; the selected row is red and all
         * other rows white.
         */
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            LayoutInflater inflater = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View rowView = inflater.inflate(this.resource, parent, false);
            TextView titleLabel = (TextView) rowView.findViewById(R.id.titleLabel);

            titleLabel.setText(data.get(position));

            if (position == selectedPos) {
                titleLabel.setTextColor(getResources().getColor(R.color.red));
            } else {
                titleLabel.setTextColor(getResources().getColor(R.color.white));
            }

            // Every row render also updates the filter button, on when any real region is chosen,
            // off for row 0.
            if (selectedPos == 0) {
                regionSelectionButton.setBackgroundResource(R.drawable.home_barre_selection_filtre_off);
            } else {
                regionSelectionButton.setBackgroundResource(R.drawable.home_barre_selection_filtre_on);
            }

            return rowView;
        }

        /**
         * notifyDataSetChanged makes the list redraw its rows, which recolors them and updates the
         * button.
         */
        public void setSelectedPosition(int pos) {
            selectedPos = pos;
            // inform the view of this change
            notifyDataSetChanged();
        }

        /**
         * Position of the highlighted row.
         */
        public int getSelectedPosition() {
            return selectedPos;
        }
    }

    /**
     * Shows HomeButton tiles with their label, text color, label background and image; it also
     * looks up tile views in one of the two grids by screen position.
     */
    public class MenuGridViewAdapter extends BaseAdapter {
        /**
         * Decides which grid get and getRect search, subMenuGridView or menuGridView.
         */
        Boolean isSubMenu;
        private ArrayList<HomeButton> data;
        private Context context;

        public MenuGridViewAdapter(Context context, ArrayList<HomeButton> data, Boolean isSubMenu) {
            super();
            this.data = data;
            this.context = context;
            this.isSubMenu = isSubMenu;
        }

        @Override
        public int getCount() {
            return data.size();
        }

        /**
         * Returns no item; callers use homeButtonArray or subHomeButtonArray directly.
         */
        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        /**
         * Reuses convertView when given, and sets every field each time, so a recycled view shows
         * no stale tile.
         */
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View view = convertView;

            if (view == null) {
                LayoutInflater inflater = LayoutInflater.from(context);
                // Inflated with no parent, so layout params of the item's root are not applied.
                view = inflater.inflate(R.layout.grid_item_home, null);
            }

            TextView textView = (TextView) view.findViewById(R.id.grid_item_label);
            textView.setText(data.get(position).labelText);
            textView.setTextColor(data.get(position).argbTextColor);
            textView.setBackgroundColor(data.get(position).argbBackgroundColor);

            ImageView imageView = (ImageView) (view.findViewById(R.id.grid_item_image));
            imageView.setImageResource(data.get(position).backgroundImage);

            return view;
        }

        /**
         * Returns the tile's on-screen rectangle as left, top, width, width; the height uses the
         * width because the tile layout is square.
         */
        public int[] getRect(int position) {
            int[] rect = {0, 0, 0, 0};
            int[] loc = {0, 0};

            // Sub-menu positions are used directly as child indexes.
            if (isSubMenu) {
                subMenuGridView.getChildAt(position).getLocationOnScreen(loc);
                rect[0] = loc[0];
                rect[1] = loc[1];
                rect[2] = subMenuGridView.getChildAt(position).getWidth(); // this layout is a square
                rect[3] = subMenuGridView.getChildAt(position).getWidth(); // this layout is a square
            } else if (previousHomeButtonOpened == null) {
                // Grid children exist only for visible items, so the adapter position is shifted
                // by the first visible position; for example position 7 with first visible 4 is
                // child 3.
                int viewPosition = position - menuGridView.getFirstVisiblePosition();
                menuGridView.getChildAt(viewPosition).getLocationOnScreen(loc);
                rect[0] = loc[0];
                rect[1] = loc[1];
                rect[2] = menuGridView.getChildAt(viewPosition).getWidth(); // this layout is a square
                rect[3] = menuGridView.getChildAt(viewPosition).getWidth(); // this layout is a square
            } else {
                // Used while previousHomeButtonOpened is set; here the position is used as the
                // child index without the shift.
                menuGridView.getChildAt(position).getLocationOnScreen(loc);
                rect[0] = loc[0];
                rect[1] = loc[1];
                rect[2] = menuGridView.getChildAt(position).getWidth(); // this layout is a square
                rect[3] = menuGridView.getChildAt(position).getWidth(); // this layout is a square
            }

            return rect;
        }

        /**
         * Returns the image view of a tile currently on screen, found the same way as in getRect,
         * for the shrink and restore animations.
         */
        public ImageView get(int position) {
            ImageView view;

            if (isSubMenu) {
                view = (ImageView) subMenuGridView.getChildAt(position).findViewById(R.id.grid_item_image);
            } else {
                // Same shift as getRect, since the main grid's children are only its visible
                // tiles.
                int viewPosition = position - menuGridView.getFirstVisiblePosition();
                view = (ImageView) menuGridView.getChildAt(viewPosition).findViewById(R.id.grid_item_image);
            }

            return view;
        }

    }
}
