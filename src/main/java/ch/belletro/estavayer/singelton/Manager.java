/*
 * Holds the app-wide state of a regional guide app in one lazily created instance: connectivity,
 * storage location, device position, season, randomly chosen images, favorites, region filter and
 * weather text. The constructor probes the device, starts a weather download on a worker thread,
 * sets up the trail folder paths and loads favorites from a text file. Callers run
 * generateAllDataType to register one TypeData per content category with its column mappings. They
 * then run buildAllTypeDataGenericShortArray to fill each category's list from the database or a
 * raw plist, before changeRegion or getTypeData read those lists. Favorites are kept as type@ID
 * lines, and the whole file is rewritten on each change.
 */
package ch.belletro.estavayer.singelton;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;

import ch.belletro.estavayer.App;
import ch.belletro.estavayer.Constants;
import ch.belletro.estavayer.R;
import ch.belletro.estavayer.object.GenericShort;
import ch.belletro.estavayer.object.TypeData;
import ch.belletro.estavayer.util.Downloader;
import ch.belletro.estavayer.util.GPSTracker;
import ch.belletro.estavayer.util.XMLParser;

import com.dd.plist.NSArray;
import com.dd.plist.NSDictionary;
import com.dd.plist.NSObject;
import com.dd.plist.PropertyListParser;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.text.Collator;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;
import java.util.Random;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * Reached only through sharedInstance(). The private constructor keeps a single instance, whose
 * public fields serve as shared mutable state for every caller in the app.
 */
public class Manager {

    //***Global var***
    public Boolean isNetworkConnected = false;
    /**
     * Set true only by getLocation, when the tracker can deliver a position; nothing in this class
     * sets it back to false.
     */
    public Boolean isLocalizationFounded = false;
    /**
     * Decided once by checkExternalStorage in the constructor. It chooses whether trails and
     * favorites live in app-specific external storage or in the internal data directory.
     */
    public Boolean hasExternalStorage = false;
    /**
     * Stays 0 until getLocation succeeds, so check isLocalizationFounded before computing
     * distances from myLatitude and myLongitude.
     */
    public double myLatitude = 0;
    public double myLongitude = 0;
    /**
     * Computed only in the constructor from the current month; see getSeasonTime for the month
     * range.
     */
    public Boolean summerSeason = true;
    /**
     * These three values are always assigned together from the same random index in
     * getSplashAndBackgroundImage, so the main, blurred and splash images belong to one set.
     */
    public int mainBackgroundImage;
    public int generalBackgroundImage;
    public int generalSplashImage;
    /**
     * Flat list of pairs: each even index holds a type key and the next odd index that item's ID.
     * Every favorite method steps by 2 and relies on the size staying even.
     */
    public ArrayList<String> favoriteArray;
    /**
     * Set false by the constructor and true by addFavorite; nothing in this class clears it
     * afterwards, so resetting it is up to the reader.
     */
    public Boolean hasNewFavorite;
    /**
     * Index 0 is the whole region and the later entries are its towns. changeRegion treats index 0
     * as everything except the listed towns, so the order of the entries matters.
     */
    public ArrayList<String> regionSelectionArray;
    /**
     * Counters of open screens, changed only through the open and closed methods below. They are
     * plain ints with no lower bound, so every open call needs a matching closed call.
     */
    public int numberOfOpenMapActivity;
    public int numberOfOpenVirtualCityActivity;
    /**
     * Created empty by checkRss before its worker thread starts, then filled in place with one map
     * per RSS item holding title, link and description.
     */
    public ArrayList<HashMap<String, String>> rssHashMap;
    /**
     * volatile, so a reader on another thread sees the finished HTML string once the weather
     * thread assigns it. It stays "" while loading, when offline and after any failure.
     */
    public volatile String weatherText;
    //***All data type***
    public ArrayList<TypeData> allTypeDataArray = new ArrayList<>();
    /**
     * Its directory depends on hasExternalStorage. Both readFavoriteArray and writeFavoriteArray
     * go through this file.
     */
    private File favoriteFile;
    /**
     * The constructor only sets the paths. The folders are created by the download methods and
     * removed by cleanKmzAndProfile.
     */
    public File profileFolder;
    public File kmzFolder;

    /**
     * Runs once, on the first sharedInstance() call. The order matters: checkNetworkConnection
     * must set the flag before checkMeteo reads it, and checkExternalStorage must run before the
     * branch below reads hasExternalStorage.
     */
    private Manager() {
        checkNetworkConnection();
        checkExternalStorage();
        getLocation();
        getSeasonTime();
        getSplashAndBackgroundImage();
        checkMeteo();
        // Both branches build the same layout: a trails folder holding profile and kmz paths, with
        // favorite.txt beside it. Only the base directory differs.
        if (hasExternalStorage) {
            try {
                // getExternalFilesDir(null) gives the app's own directory on external storage.
                // mkdir creates only the trails level under it.
                File trailsFolder = new File(App.getContext().getExternalFilesDir(null).getAbsolutePath() + File.separator + "trails");
                if (!trailsFolder.exists()) {
                    trailsFolder.mkdir();
                }
                // Joining a File and a String uses the File's path, giving trails/profile and
                // trails/kmz. Neither folder is created here.
                profileFolder = new File(trailsFolder + File.separator + "profile");
                kmzFolder = new File(trailsFolder + File.separator + "kmz");

                favoriteFile = new File(App.getContext().getExternalFilesDir(null).getAbsolutePath() + File.separator + "favorite.txt");
                // An empty file is created up front so that readFavoriteArray below has a file to
                // open on first launch.
                if (!favoriteFile.exists()) {
                    favoriteFile.createNewFile();
                }
            } catch (Exception e) {
                // A failure here is only printed, and favoriteFile and the folder paths may then
                // be left unset.
                e.printStackTrace();
            }
        } else {
            try {
                // Without mounted external storage, the package's internal data directory, read
                // from PackageManager, is the base instead.
                File trailsFolder = new File(App.getContext().getPackageManager().getPackageInfo(App.getContext().getPackageName(), 0).applicationInfo.dataDir + File.separator + "trails");
                if (!trailsFolder.exists()) {
                    trailsFolder.mkdir();
                }
                profileFolder = new File(trailsFolder + File.separator + "profile");
                kmzFolder = new File(trailsFolder + File.separator + "kmz");

                favoriteFile = new File(App.getContext().getPackageManager().getPackageInfo(App.getContext().getPackageName(), 0).applicationInfo.dataDir + File.separator + "favorite.txt");
                if (!favoriteFile.exists()) {
                    favoriteFile.createNewFile();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // Must follow the branch above, because it reads through favoriteFile.
        readFavoriteArray();
        // The list is rebuilt on each construction with the whole region at index 0. changeRegion
        // compares callers' region strings against these exact entries.
        regionSelectionArray = new ArrayList<>();
        regionSelectionArray.add("Région La Broye");
        regionSelectionArray.add("Estavayer-le-Lac");
        regionSelectionArray.add("Portalban");
        regionSelectionArray.add("Cheyres");
        regionSelectionArray.add("Payerne");
        hasNewFavorite = false;
        numberOfOpenMapActivity = 0;
        numberOfOpenVirtualCityActivity = 0;
    }

    /**
     * Java initializes this holder, and so builds the Manager, only when sharedInstance first
     * touches INSTANCE. Class initialization runs once even when several threads call at the same
     * time.
     */
    private static class ManagerHolder {
        private static final Manager INSTANCE = new Manager();
    }

    public static Manager sharedInstance() {
        return ManagerHolder.INSTANCE;
    }

    //*******************************************************
    public void generateAllDataType() {
        // Registers fourteen categories in a fixed order. The four working collections are reused
        // by every block, and populateTypeDataArray copies each one, so clearing or overwriting
        // them for the next category leaves the earlier TypeData entries unchanged.
        HashMap<String, String> genericShortMatchingObjectDatabase = new HashMap<>();
        // The short map links GenericShort property names to a database column or a bracketed
        // query for list rows. The full map adds the detail-only entries on top of it.
        HashMap<String, String> genericMatchingObjectDatabase = new HashMap<>();
        // objectSearch names the GenericShort properties a search looks at. sortElementMap maps a
        // localized label to a comparator key.
        ArrayList<String> objectSearch = new ArrayList<>();
        HashMap<String, String> sortElementMap = new HashMap<>();

        // ************** Populate "PARTNERS_GOLD" and sort ****************
        genericShortMatchingObjectDatabase.put("ID", "feed_id");
        genericShortMatchingObjectDatabase.put("name1", "name_1");
        genericShortMatchingObjectDatabase.put("thumbnailUrl", "thumbnail_url");
        genericShortMatchingObjectDatabase.put("description", "description");
        genericShortMatchingObjectDatabase.put("category", "mapgate_label");
        genericShortMatchingObjectDatabase.put("latitude", "lat");
        genericShortMatchingObjectDatabase.put("longitude", "lng");
        genericShortMatchingObjectDatabase.put("partnerRank", "partner_type");
        genericShortMatchingObjectDatabase.put("regionLocation", "[SELECT city FROM partners WHERE partner_type='10']");
        // The detail map, search list and sort map set here for the first partner block are reused
        // unchanged by the next two, because none of them is cleared until the restauration block.
        genericMatchingObjectDatabase.put("virtualCity", "vcity_url");
        genericMatchingObjectDatabase.put("city", "city");
        genericMatchingObjectDatabase.put("street", "street");
        genericMatchingObjectDatabase.put("zip", "zip");
        genericMatchingObjectDatabase.put("telephone", "tel");
        genericMatchingObjectDatabase.put("fax", "fax");
        genericMatchingObjectDatabase.put("internet", "internet");
        genericMatchingObjectDatabase.put("email", "email");
        //Searchable
        objectSearch.add("name1");
        objectSearch.add("description");
        //Sorting
        sortElementMap.put(App.getContext().getString(R.string.name), "COMPARE_BY_NAME");
        sortElementMap.put(App.getContext().getString(R.string.distance), "COMPARE_BY_DISTANCE");
        //Query
        populateTypeDataArray(Constants.kTypePartnersGold, App.getContext().getString(R.string.PARTNER), Constants.kPartnerTable, null,
                "SELECT * FROM partners WHERE partner_type='10'", "id",
                objectSearch, genericShortMatchingObjectDatabase, genericMatchingObjectDatabase, sortElementMap, null);

        // ************** Populate "PARTNERS_SILVER" and sort ****************
        genericShortMatchingObjectDatabase.put("ID", "feed_id");
        genericShortMatchingObjectDatabase.put("name1", "name_1");
        genericShortMatchingObjectDatabase.put("thumbnailUrl", "thumbnail_url");
        genericShortMatchingObjectDatabase.put("description", "description");
        genericShortMatchingObjectDatabase.put("category", "mapgate_label");
        genericShortMatchingObjectDatabase.put("latitude", "lat");
        genericShortMatchingObjectDatabase.put("longitude", "lng");
        genericShortMatchingObjectDatabase.put("partnerRank", "partner_type");
        genericShortMatchingObjectDatabase.put("regionLocation", "[SELECT city FROM partners WHERE partner_type='20']");
        //Query
        populateTypeDataArray(Constants.kTypePartnersSilver, App.getContext().getString(R.string.PARTNER), Constants.kPartnerTable, null,
                "SELECT * FROM partners WHERE partner_type='20'", "id", objectSearch,
                genericShortMatchingObjectDatabase, genericMatchingObjectDatabase, sortElementMap, null);

        // ************** Populate "PARTNERS_BRONZE" and sort ****************
        genericShortMatchingObjectDatabase.put("ID", "feed_id");
        genericShortMatchingObjectDatabase.put("name1", "name_1");
        genericShortMatchingObjectDatabase.put("thumbnailUrl", "thumbnail_url");
        genericShortMatchingObjectDatabase.put("description", "description");
        genericShortMatchingObjectDatabase.put("category", "mapgate_label");
        genericShortMatchingObjectDatabase.put("latitude", "lat");
        genericShortMatchingObjectDatabase.put("longitude", "lng");
        genericShortMatchingObjectDatabase.put("partnerRank", "partner_type");
        genericShortMatchingObjectDatabase.put("regionLocation", "[SELECT city FROM partners WHERE partner_type='30']");
        //Query
        populateTypeDataArray(Constants.kTypePartnersBronze, App.getContext().getString(R.string.PARTNER), Constants.kPartnerTable, null,
                "SELECT * FROM partners WHERE partner_type='30'", "id", objectSearch,
                genericShortMatchingObjectDatabase, genericMatchingObjectDatabase, sortElementMap, null);

        // ************* Populate "RESTAURATION" and sort ***************
        genericShortMatchingObjectDatabase.put("ID", "feed_id");
        genericShortMatchingObjectDatabase.put("name1", "name_1");
        // Some values are a bracketed SELECT instead of a column name. This one joins street, zip,
        // city and phone into one multiline subtitle, adding the newline after street only when
        // street is not empty.
        genericShortMatchingObjectDatabase.put("name2", "[SELECT street || (CASE WHEN street<>'' THEN '\n' ELSE '' END)|| zip || ' ' || city || '\n' || tel FROM restauration GROUP BY restauration.name_1 ORDER BY id]");
        // In this category the realDistance property is filled from the description_nohtml column.
        genericShortMatchingObjectDatabase.put("realDistance", "description_nohtml");
        genericShortMatchingObjectDatabase.put("description", "description");
        genericShortMatchingObjectDatabase.put("thumbnailUrl", "thumbnail_url");
        genericShortMatchingObjectDatabase.put("category", "[SELECT restauration_type.label FROM restauration LEFT JOIN restauration_type ON restauration_type.id=restauration.restauration_type GROUP BY restauration.name_1 ORDER BY restauration.id]");
        genericShortMatchingObjectDatabase.put("latitude", "lat");
        genericShortMatchingObjectDatabase.put("longitude", "lng");
        genericShortMatchingObjectDatabase.put("partnerRank", "partner_type");
        genericShortMatchingObjectDatabase.put("regionLocation", "[SELECT city FROM restauration GROUP BY restauration.name_1 ORDER BY id]");
        //Searchable
        objectSearch.clear();
        objectSearch.add("name1");
        objectSearch.add("name2");
        //Sorting
        sortElementMap.clear();
        sortElementMap.put(App.getContext().getString(R.string.name), "COMPARE_BY_NAME");
        sortElementMap.put(App.getContext().getString(R.string.distance), "COMPARE_BY_DISTANCE");
        //Query
        genericMatchingObjectDatabase.clear();
        // Detail values that contain the $ID$ token are per-item queries. This one lists the
        // service labels linked to a restaurant through its join table.
        genericMatchingObjectDatabase.put("services", "[SELECT (SELECT service_label FROM restauration_services WHERE restauration_restaurationservice.restaurationservice_id=restauration_services.id) AS service_label FROM restauration_restaurationservice WHERE restauration_id='$ID$']");
        genericMatchingObjectDatabase.put("city", "city");
        genericMatchingObjectDatabase.put("street", "street");
        genericMatchingObjectDatabase.put("zip", "zip");
        genericMatchingObjectDatabase.put("telephone", "tel");
        genericMatchingObjectDatabase.put("fax", "fax");
        genericMatchingObjectDatabase.put("email", "email");
        genericMatchingObjectDatabase.put("internet", "internet");
        // For restaurants, teaser, duration and label carry the opening time, the weekly closing
        // day and the flatware number columns.
        genericMatchingObjectDatabase.put("teaser", "opening_time");
        genericMatchingObjectDatabase.put("duration", "weekly_closing_day");
        genericMatchingObjectDatabase.put("label", "flatware_number");
        genericMatchingObjectDatabase.put("virtualCity", "vcity_url");
        genericMatchingObjectDatabase.put("partnerID", "partnerID");
        // The main query left-joins partners whose source_id contains the feed_id as a substring,
        // and groups by name_1 so that one row remains per restaurant name. The last argument, the
        // sorted restaurant type labels, becomes the filter list.
        populateTypeDataArray(Constants.kTypeRestauration, App.getContext().getString(R.string.RESTAURATION), "restauration", null,
                "SELECT * FROM restauration LEFT JOIN partners ON partners.source_id LIKE '%'||restauration.feed_id||'%' GROUP BY restauration.name_1 ORDER BY id", "feed_id",
                objectSearch, genericShortMatchingObjectDatabase, genericMatchingObjectDatabase, sortElementMap, Database.sharedInstance().getArrayResult("SELECT label FROM restauration_type ORDER BY label ASC"));

        // ************** Populate "TRAIL" and sort ****************
        genericShortMatchingObjectDatabase.clear();
        genericShortMatchingObjectDatabase.put("ID", "feed_id");
        genericShortMatchingObjectDatabase.put("name1", "name");
        // name2 and description both come from sum_up, and the detail entries services and teaser
        // reuse the same column.
        genericShortMatchingObjectDatabase.put("name2", "sum_up");
        genericShortMatchingObjectDatabase.put("description", "sum_up");
        genericShortMatchingObjectDatabase.put("thumbnailUrl", "picture");
        genericShortMatchingObjectDatabase.put("category", "activity_label");
        genericShortMatchingObjectDatabase.put("latitude", "lat");
        genericShortMatchingObjectDatabase.put("longitude", "lng");
        genericShortMatchingObjectDatabase.put("realDistance", "real_distance");
        genericShortMatchingObjectDatabase.put("downHill", "down_hill");
        // Trails are the only category offering duration, real distance, uphill and difficulty
        // sort keys; the columns mapped here carry those values.
        genericShortMatchingObjectDatabase.put("duration", "duration_m");
        genericShortMatchingObjectDatabase.put("upHill", "up_hill");
        genericShortMatchingObjectDatabase.put("maxAltitude", "alti_max");
        genericShortMatchingObjectDatabase.put("minAltitude", "alti_min");
        genericShortMatchingObjectDatabase.put("difficulty", "difficulty_label");
        //Searchable
        objectSearch.clear();
        objectSearch.add("name1");
        objectSearch.add("name2");
        //Sorting
        sortElementMap.clear();
        sortElementMap.put(App.getContext().getString(R.string.name), "COMPARE_BY_NAME");
        sortElementMap.put(App.getContext().getString(R.string.distance), "COMPARE_BY_DISTANCE");
        sortElementMap.put(App.getContext().getString(R.string.duration), "COMPARE_BY_DURATION");
        sortElementMap.put(App.getContext().getString(R.string.realDistance), "COMPARE_BY_REAL_DISTANCE");
        sortElementMap.put(App.getContext().getString(R.string.upHill), "COMPARE_BY_UPHILL");
        sortElementMap.put(App.getContext().getString(R.string.difficulty), "COMPARE_BY_DIFFICULTY");
        //Query
        genericMatchingObjectDatabase.clear();
        genericMatchingObjectDatabase.put("services", "sum_up");
        genericMatchingObjectDatabase.put("teaser", "sum_up");
        populateTypeDataArray(Constants.kTypeTrail, App.getContext().getString(R.string.TRAIL), "trails", null,
                "SELECT * FROM trails", "feed_id", objectSearch,
                genericShortMatchingObjectDatabase, genericMatchingObjectDatabase, sortElementMap, Database.sharedInstance().getArrayResult("SELECT DISTINCT activity_label FROM trails ORDER BY activity_label ASC"));

        // ************** Populate "DESTINATION" and sort ****************
        genericShortMatchingObjectDatabase.clear();
        genericShortMatchingObjectDatabase.put("ID", "feed_id");
        genericShortMatchingObjectDatabase.put("name1", "name_1");
        genericShortMatchingObjectDatabase.put("name2", "description");
        genericShortMatchingObjectDatabase.put("description", "description");
        genericShortMatchingObjectDatabase.put("thumbnailUrl", "thumbnail_url");
        // The category and regionLocation queries here run over the whole table ordered by
        // destination.id, the same ORDER BY as the main query, and have no GROUP BY because the
        // main query has none.
        genericShortMatchingObjectDatabase.put("category", "[SELECT destination_type.label FROM destination LEFT JOIN destination_type ON destination_type.id=destination.destination_type ORDER BY destination.id]");
        genericShortMatchingObjectDatabase.put("latitude", "lat");
        genericShortMatchingObjectDatabase.put("longitude", "lng");
        genericShortMatchingObjectDatabase.put("regionLocation", "[SELECT city FROM destination ORDER BY id]");
        //Searchable
        objectSearch.clear();
        objectSearch.add("name1");
        objectSearch.add("name2");
        //Sorting
        sortElementMap.clear();
        sortElementMap.put(App.getContext().getString(R.string.name), "COMPARE_BY_NAME");
        sortElementMap.put(App.getContext().getString(R.string.distance), "COMPARE_BY_DISTANCE");
        //Query
        genericMatchingObjectDatabase.clear();
        genericMatchingObjectDatabase.put("city", "city");
        genericMatchingObjectDatabase.put("street", "street");
        genericMatchingObjectDatabase.put("zip", "zip");
        genericMatchingObjectDatabase.put("telephone", "tel");
        genericMatchingObjectDatabase.put("fax", "fax");
        genericMatchingObjectDatabase.put("email", "email");
        genericMatchingObjectDatabase.put("internet", "internet");
        genericMatchingObjectDatabase.put("virtualCity", "vcity_url");
        genericMatchingObjectDatabase.put("partnerID", "partnerID");
        // Unlike the substring joins in the other categories, destinations join partners on exact
        // equality of destination.id and source_id.
        populateTypeDataArray(Constants.kTypeDestination, App.getContext().getString(R.string.DESTINATION), "destination", null,
                "SELECT * FROM destination LEFT JOIN partners ON destination.id=partners.source_id ORDER BY id", "feed_id",
                objectSearch, genericShortMatchingObjectDatabase, genericMatchingObjectDatabase, sortElementMap, Database.sharedInstance().getArrayResult("SELECT label FROM destination_type ORDER BY type_title ASC"));

        // ************** Populate "SERVICE" and sort ****************
        genericShortMatchingObjectDatabase.clear();
        genericShortMatchingObjectDatabase.put("ID", "feed_id");
        genericShortMatchingObjectDatabase.put("name1", "name_1");
        genericShortMatchingObjectDatabase.put("name2", "description_nohtml");
        genericShortMatchingObjectDatabase.put("description", "description");
        genericShortMatchingObjectDatabase.put("thumbnailUrl", "thumbnail_url");
        genericShortMatchingObjectDatabase.put("category", "[SELECT service_type.label FROM service LEFT JOIN service_type ON service_type.id=service.service_type ORDER BY service.id]");
        genericShortMatchingObjectDatabase.put("latitude", "lat");
        genericShortMatchingObjectDatabase.put("longitude", "lng");
        genericShortMatchingObjectDatabase.put("partnerRank", "partner_type");
        genericShortMatchingObjectDatabase.put("regionLocation", "[SELECT city FROM service ORDER BY id]");
        //Searchable
        objectSearch.clear();
        objectSearch.add("name1");
        objectSearch.add("name2");
        //Sorting
        sortElementMap.clear();
        sortElementMap.put(App.getContext().getString(R.string.name), "COMPARE_BY_NAME");
        sortElementMap.put(App.getContext().getString(R.string.distance), "COMPARE_BY_DISTANCE");
        //Query
        genericMatchingObjectDatabase.clear();
        genericMatchingObjectDatabase.put("city", "city");
        genericMatchingObjectDatabase.put("street", "street");
        // Services and activities map streetNb and have no zip entry, unlike the other categories.
        genericMatchingObjectDatabase.put("streetNb", "street_nb");
        genericMatchingObjectDatabase.put("telephone", "tel");
        genericMatchingObjectDatabase.put("fax", "fax");
        genericMatchingObjectDatabase.put("email", "email");
        genericMatchingObjectDatabase.put("internet", "internet");
        genericMatchingObjectDatabase.put("virtualCity", "vcity_url");
        genericMatchingObjectDatabase.put("partnerID", "partnerID");
        populateTypeDataArray(Constants.kTypeService, App.getContext().getString(R.string.SERVICE), "service", null,
                "SELECT * FROM service LEFT JOIN partners ON partners.source_id LIKE '%'||service.feed_id||'%' ORDER BY id", "feed_id",
                objectSearch, genericShortMatchingObjectDatabase, genericMatchingObjectDatabase, sortElementMap, Database.sharedInstance().getArrayResult("SELECT label FROM service_type ORDER BY label ASC"));

        // ************** Populate "ACTIVITY" and sort ****************
        genericShortMatchingObjectDatabase.clear();
        genericShortMatchingObjectDatabase.put("ID", "feed_id");
        genericShortMatchingObjectDatabase.put("name1", "name_1");
        genericShortMatchingObjectDatabase.put("name2", "description_nohtml");
        genericShortMatchingObjectDatabase.put("description", "description");
        genericShortMatchingObjectDatabase.put("thumbnailUrl", "thumbnail_url");
        genericShortMatchingObjectDatabase.put("category", "[SELECT activite_type.label FROM activite LEFT JOIN activite_type ON activite_type.id=activite.activite_type GROUP BY activite.name_1 ORDER BY activite.id]");
        genericShortMatchingObjectDatabase.put("latitude", "lat");
        genericShortMatchingObjectDatabase.put("longitude", "lng");
        genericShortMatchingObjectDatabase.put("partnerRank", "partner_type");
        genericShortMatchingObjectDatabase.put("regionLocation", "[SELECT city FROM activite GROUP BY activite.name_1 ORDER BY id]");
        //Searchable
        objectSearch.clear();
        objectSearch.add("name1");
        objectSearch.add("name2");
        //Sorting
        sortElementMap.clear();
        sortElementMap.put(App.getContext().getString(R.string.name), "COMPARE_BY_NAME");
        sortElementMap.put(App.getContext().getString(R.string.distance), "COMPARE_BY_DISTANCE");
        //Query
        genericMatchingObjectDatabase.clear();
        genericMatchingObjectDatabase.put("city", "city");
        genericMatchingObjectDatabase.put("street", "street");
        genericMatchingObjectDatabase.put("streetNb", "street_nb");
        genericMatchingObjectDatabase.put("telephone", "tel");
        genericMatchingObjectDatabase.put("fax", "fax");
        genericMatchingObjectDatabase.put("email", "email");
        genericMatchingObjectDatabase.put("internet", "internet");
        genericMatchingObjectDatabase.put("virtualCity", "vcity_url");
        genericMatchingObjectDatabase.put("partnerID", "partnerID");
        populateTypeDataArray(Constants.kTypeActivity, App.getContext().getString(R.string.ACTIVITY), "activite", null,
                "SELECT * FROM activite LEFT JOIN partners ON partners.source_id LIKE '%'||activite.feed_id||'%' GROUP BY activite.name_1 ORDER BY id", "feed_id",
                objectSearch, genericShortMatchingObjectDatabase, genericMatchingObjectDatabase, sortElementMap, Database.sharedInstance().getArrayResult("SELECT label FROM activite_type ORDER BY label ASC"));

        // ************** Populate "HEBERGEMENT" and sort ****************
        genericShortMatchingObjectDatabase.clear();
        genericShortMatchingObjectDatabase.put("ID", "feed_id");
        genericShortMatchingObjectDatabase.put("name1", "name_1");
        // Same subtitle query as the restaurant block, built from the hebergement table.
        genericShortMatchingObjectDatabase.put("name2", "[SELECT street || (CASE WHEN street<>'' THEN '\n' ELSE '' END)|| zip || ' ' || city || '\n' || tel FROM hebergement GROUP BY hebergement.name_1 ORDER BY id]");
        genericShortMatchingObjectDatabase.put("realDistance", "description_nohtml");
        genericShortMatchingObjectDatabase.put("description", "description");
        genericShortMatchingObjectDatabase.put("thumbnailUrl", "thumbnail_url");
        genericShortMatchingObjectDatabase.put("category", "[SELECT hebergement_type.label FROM hebergement LEFT JOIN hebergement_type ON hebergement_type.id=hebergement.hebergement_type GROUP BY hebergement.name_1 ORDER BY hebergement.id]");
        genericShortMatchingObjectDatabase.put("latitude", "lat");
        genericShortMatchingObjectDatabase.put("longitude", "lng");
        genericShortMatchingObjectDatabase.put("partnerRank", "partner_type");
        genericShortMatchingObjectDatabase.put("regionLocation", "[SELECT city FROM hebergement GROUP BY hebergement.name_1 ORDER BY id]");
        //Searchable
        objectSearch.clear();
        objectSearch.add("name1");
        objectSearch.add("name2");
        //Sorting
        sortElementMap.clear();
        sortElementMap.put(App.getContext().getString(R.string.name), "COMPARE_BY_NAME");
        sortElementMap.put(App.getContext().getString(R.string.distance), "COMPARE_BY_DISTANCE");
        //Query
        genericMatchingObjectDatabase.clear();
        // Per-item services query for lodging, built like the restaurant one but on the
        // hebergement join tables.
        genericMatchingObjectDatabase.put("services", "[SELECT (SELECT service_label FROM hebergement_services WHERE hebergement_hebergementservice.hebergementservice_id=hebergement_services.id) AS service_label FROM hebergement_hebergementservice WHERE hebergement_id='$ID$']");
        genericMatchingObjectDatabase.put("city", "city");
        genericMatchingObjectDatabase.put("street", "street");
        genericMatchingObjectDatabase.put("zip", "zip");
        genericMatchingObjectDatabase.put("telephone", "tel");
        genericMatchingObjectDatabase.put("fax", "fax");
        genericMatchingObjectDatabase.put("email", "email");
        genericMatchingObjectDatabase.put("internet", "internet");
        genericMatchingObjectDatabase.put("teaser", "teaser");
        genericMatchingObjectDatabase.put("label", "classification_label");
        genericMatchingObjectDatabase.put("virtualCity", "vcity_url");
        genericMatchingObjectDatabase.put("partnerID", "partnerID");
        populateTypeDataArray(Constants.kTypeHebergement, App.getContext().getString(R.string.HEBERGEMENT), "hebergement", null,
                "SELECT * FROM hebergement LEFT JOIN partners ON partners.source_id LIKE '%'||hebergement.feed_id||'%' GROUP BY hebergement.name_1 ORDER BY id", "feed_id",
                objectSearch, genericShortMatchingObjectDatabase, genericMatchingObjectDatabase, sortElementMap, Database.sharedInstance().getArrayResult("SELECT label FROM hebergement_type ORDER BY label ASC"));

        // ************** Populate "MANIFESTATION" and sort ****************
        genericShortMatchingObjectDatabase.clear();
        genericShortMatchingObjectDatabase.put("ID", "feed_id");
        // Events take their name from titre, their date from date_to and their image from picture.
        // They are the only category searchable by date and sortable with COMPARE_BY_DATE.
        genericShortMatchingObjectDatabase.put("name1", "titre");
        genericShortMatchingObjectDatabase.put("name2", "description_nohtml");
        genericShortMatchingObjectDatabase.put("description", "description");
        genericShortMatchingObjectDatabase.put("thumbnailUrl", "picture");
        genericShortMatchingObjectDatabase.put("category", "category_label");
        genericShortMatchingObjectDatabase.put("latitude", "lat");
        genericShortMatchingObjectDatabase.put("longitude", "lng");
        // date_to is the value isPast checks, so an event is disabled once its end date is before
        // today.
        genericShortMatchingObjectDatabase.put("date", "date_to");
        genericShortMatchingObjectDatabase.put("regionLocation", "[SELECT city FROM manifestations GROUP BY manifestations.titre ORDER BY id]");
        //Searchable
        objectSearch.clear();
        objectSearch.add("name1");
        objectSearch.add("date");
        //Sorting
        sortElementMap.clear();
        sortElementMap.put(App.getContext().getString(R.string.name), "COMPARE_BY_NAME");
        sortElementMap.put(App.getContext().getString(R.string.distance), "COMPARE_BY_DISTANCE");
        sortElementMap.put(App.getContext().getString(R.string.date), "COMPARE_BY_DATE");
        //Query
        genericMatchingObjectDatabase.clear();
        // Builds one string from the organiser company, the date range, the start time and the
        // price. The company and the price are optional, and IFNULL and CASE keep a missing one
        // from leaving a stray newline.
        genericMatchingObjectDatabase.put("services", "[SELECT IFNULL(contact_company,'') || (CASE WHEN contact_company IS NOT NULL THEN '\n' ELSE '' END) || date_from || ' -> ' || date_to || '  ' || time_from || (CASE WHEN price_from IS NOT NULL THEN '\n' ELSE '' END) || IFNULL(price_from,'') FROM manifestations WHERE feed_id='$ID$']");
        genericMatchingObjectDatabase.put("city", "city");
        genericMatchingObjectDatabase.put("zip", "zip");
        genericMatchingObjectDatabase.put("street", "street");
        genericMatchingObjectDatabase.put("telephone", "contact_phone");
        genericMatchingObjectDatabase.put("fax", "contact_fax");
        genericMatchingObjectDatabase.put("email", "contact_email");
        genericMatchingObjectDatabase.put("internet", "contact_url");
        genericMatchingObjectDatabase.put("partnerID", "partnerID");
        populateTypeDataArray(Constants.kTypeManifestation, App.getContext().getString(R.string.MANIFESTATION), "manifestations", null,
                "SELECT * FROM manifestations GROUP BY manifestations.titre ORDER BY id", "feed_id",
                objectSearch, genericShortMatchingObjectDatabase, genericMatchingObjectDatabase, sortElementMap, Database.sharedInstance().getArrayResult("SELECT DISTINCT category_label FROM manifestations WHERE category_label <>'' ORDER BY category_label ASC"));

        // ************** Populate "COMMERCE" and sort ****************
        genericShortMatchingObjectDatabase.clear();
        genericShortMatchingObjectDatabase.put("ID", "feed_id");
        genericShortMatchingObjectDatabase.put("name1", "name_1");
        // The subtitle is the partner address on one line, in the form street - zip city.
        genericShortMatchingObjectDatabase.put("name2", "[SELECT street || ' - ' || zip || ' ' || city FROM partners ORDER BY id]");
        genericShortMatchingObjectDatabase.put("realDistance", "description_nohtml");
        genericShortMatchingObjectDatabase.put("description", "description");
        genericShortMatchingObjectDatabase.put("thumbnailUrl", "thumbnail_url");
        genericShortMatchingObjectDatabase.put("category", "partner_category_label");
        genericShortMatchingObjectDatabase.put("latitude", "lat");
        genericShortMatchingObjectDatabase.put("longitude", "lng");
        genericShortMatchingObjectDatabase.put("partnerRank", "partner_type");
        genericShortMatchingObjectDatabase.put("regionLocation", "[SELECT city FROM partners ORDER BY id]");
        //Searchable
        objectSearch.clear();
        objectSearch.add("name1");
        objectSearch.add("name2");
        //Sorting
        sortElementMap.clear();
        sortElementMap.put(App.getContext().getString(R.string.name), "COMPARE_BY_NAME");
        sortElementMap.put(App.getContext().getString(R.string.distance), "COMPARE_BY_DISTANCE");
        //Query
        genericMatchingObjectDatabase.clear();
        genericMatchingObjectDatabase.put("city", "city");
        genericMatchingObjectDatabase.put("street", "street");
        genericMatchingObjectDatabase.put("zip", "zip");
        genericMatchingObjectDatabase.put("telephone", "tel");
        genericMatchingObjectDatabase.put("fax", "fax");
        genericMatchingObjectDatabase.put("email", "email");
        genericMatchingObjectDatabase.put("internet", "internet");
        genericMatchingObjectDatabase.put("teaser", "teaser");
        genericMatchingObjectDatabase.put("label", "classification_label");
        genericMatchingObjectDatabase.put("virtualCity", "vcity_url");
        // This category lists every partner row with no rank condition and no join, and it has no
        // partnerID detail entry.
        populateTypeDataArray(Constants.kTypeCommerce, App.getContext().getString(R.string.COMMERCE), Constants.kPartnerTable, null,
                "SELECT * FROM partners ORDER BY id", "feed_id",
                objectSearch, genericShortMatchingObjectDatabase, genericMatchingObjectDatabase, sortElementMap, Database.sharedInstance().getArrayResult("SELECT DISTINCT partner_category_label FROM partners ORDER BY partner_category_label ASC"));

        // ************** Populate "TRANSPORT" and sort ****************
        genericShortMatchingObjectDatabase.clear();
        genericShortMatchingObjectDatabase.put("ID", "feed_id");
        genericShortMatchingObjectDatabase.put("name1", "name_1");
        genericShortMatchingObjectDatabase.put("name2", "description_nohtml");
        genericShortMatchingObjectDatabase.put("description", "description");
        genericShortMatchingObjectDatabase.put("thumbnailUrl", "thumbnail_url");
        genericShortMatchingObjectDatabase.put("category", "[SELECT transport_type.label FROM transport LEFT JOIN transport_type ON transport_type.id=transport.type_id ORDER BY transport.id]");
        genericShortMatchingObjectDatabase.put("latitude", "lat");
        genericShortMatchingObjectDatabase.put("longitude", "lng");
        genericShortMatchingObjectDatabase.put("regionLocation", "[SELECT city FROM transport ORDER BY id]");
        genericShortMatchingObjectDatabase.put("partnerRank", "partner_type");
        //Searchable
        objectSearch.clear();
        objectSearch.add("name1");
        objectSearch.add("name2");
        //Sorting
        sortElementMap.clear();
        sortElementMap.put(App.getContext().getString(R.string.name), "COMPARE_BY_NAME");
        sortElementMap.put(App.getContext().getString(R.string.distance), "COMPARE_BY_DISTANCE");
        //Query
        genericMatchingObjectDatabase.clear();
        // For transport, the services detail shows the opening_period column.
        genericMatchingObjectDatabase.put("services", "opening_period");
        genericMatchingObjectDatabase.put("city", "city");
        genericMatchingObjectDatabase.put("street", "street");
        genericMatchingObjectDatabase.put("zip", "zip");
        genericMatchingObjectDatabase.put("telephone", "tel");
        genericMatchingObjectDatabase.put("fax", "fax");
        genericMatchingObjectDatabase.put("email", "email");
        genericMatchingObjectDatabase.put("internet", "internet");
        genericMatchingObjectDatabase.put("virtualCity", "vcity_url");
        genericMatchingObjectDatabase.put("partnerID", "partnerID");
        populateTypeDataArray(Constants.kTypeTransport, App.getContext().getString(R.string.TRANSPORT), "transport", null,
                "SELECT * FROM transport LEFT JOIN partners ON partners.source_id LIKE '%'||transport.feed_id||'%' ORDER BY id", "feed_id",
                objectSearch, genericShortMatchingObjectDatabase, genericMatchingObjectDatabase, sortElementMap, Database.sharedInstance().getArrayResult("SELECT label FROM transport_type ORDER BY label ASC"));

        // ************** Populate "NEWS" and sort ****************
        genericShortMatchingObjectDatabase.clear();
        genericShortMatchingObjectDatabase.put("ID", "feed_id");
        genericShortMatchingObjectDatabase.put("name1", "name_1");
        genericShortMatchingObjectDatabase.put("name2", "description_nohtml");
        genericShortMatchingObjectDatabase.put("description", "description");
        genericShortMatchingObjectDatabase.put("thumbnailUrl", "thumbnail_url");
        genericShortMatchingObjectDatabase.put("category", "[SELECT news_type.label FROM news LEFT JOIN news_type ON news_type.id=news.type ORDER BY news.id]");
        genericShortMatchingObjectDatabase.put("latitude", "lat");
        genericShortMatchingObjectDatabase.put("longitude", "lng");
        genericShortMatchingObjectDatabase.put("regionLocation", "[SELECT city FROM news ORDER BY id]");
        genericShortMatchingObjectDatabase.put("partnerRank", "partner_type");
        //Searchable
        objectSearch.clear();
        objectSearch.add("name1");
        objectSearch.add("name2");
        //Sorting
        sortElementMap.clear();
        sortElementMap.put(App.getContext().getString(R.string.name), "COMPARE_BY_NAME");
        sortElementMap.put(App.getContext().getString(R.string.distance), "COMPARE_BY_DISTANCE");
        //Query
        genericMatchingObjectDatabase.clear();
        genericMatchingObjectDatabase.put("city", "city");
        genericMatchingObjectDatabase.put("street", "street");
        genericMatchingObjectDatabase.put("zip", "zip");
        genericMatchingObjectDatabase.put("telephone", "tel");
        genericMatchingObjectDatabase.put("fax", "fax");
        genericMatchingObjectDatabase.put("email", "email");
        genericMatchingObjectDatabase.put("internet", "internet");
        genericMatchingObjectDatabase.put("virtualCity", "vcity_url");
        genericMatchingObjectDatabase.put("partnerID", "partnerID");
        // News rows are read from their own table without a partner join.
        populateTypeDataArray(Constants.kTypeNews, App.getContext().getString(R.string.NEWS), "news", null,
                "SELECT * FROM news ORDER BY id", "feed_id",
                objectSearch, genericShortMatchingObjectDatabase, genericMatchingObjectDatabase, sortElementMap, Database.sharedInstance().getArrayResult("SELECT label FROM news_type ORDER BY label ASC"));

        // ************** Populate "WEBCAM" and sort ****************
        genericShortMatchingObjectDatabase.clear();
        genericShortMatchingObjectDatabase.put("ID", "feed_id");
        genericShortMatchingObjectDatabase.put("name1", "name_1");
        genericShortMatchingObjectDatabase.put("name2", "description_nohtml");
        genericShortMatchingObjectDatabase.put("description", "description");
        genericShortMatchingObjectDatabase.put("thumbnailUrl", "thumbnail_url");
        genericShortMatchingObjectDatabase.put("category", "[SELECT webcam_type.label FROM webcam LEFT JOIN webcam_type ON webcam_type.id=webcam.type ORDER BY webcam.id]");
        genericShortMatchingObjectDatabase.put("latitude", "lat");
        genericShortMatchingObjectDatabase.put("longitude", "lng");
        genericShortMatchingObjectDatabase.put("regionLocation", "[SELECT city FROM webcam ORDER BY id]");
        genericShortMatchingObjectDatabase.put("partnerRank", "partner_type");
        //Searchable
        objectSearch.clear();
        objectSearch.add("name1");
        objectSearch.add("name2");
        //Sorting
        sortElementMap.clear();
        sortElementMap.put(App.getContext().getString(R.string.name), "COMPARE_BY_NAME");
        sortElementMap.put(App.getContext().getString(R.string.distance), "COMPARE_BY_DISTANCE");
        //Query
        genericMatchingObjectDatabase.clear();
        genericMatchingObjectDatabase.put("city", "city");
        genericMatchingObjectDatabase.put("street", "street");
        genericMatchingObjectDatabase.put("zip", "zip");
        genericMatchingObjectDatabase.put("telephone", "tel");
        genericMatchingObjectDatabase.put("fax", "fax");
        genericMatchingObjectDatabase.put("email", "email");
        genericMatchingObjectDatabase.put("internet", "internet");
        genericMatchingObjectDatabase.put("virtualCity", "vcity_url");
        genericMatchingObjectDatabase.put("partnerID", "partnerID");
        // Webcams, like news, take all rows from their table without a partner join.
        populateTypeDataArray(Constants.kTypeWebcam, App.getContext().getString(R.string.WEBCAM), "webcam", null,
                "SELECT * FROM webcam ORDER BY id", "feed_id",
                objectSearch, genericShortMatchingObjectDatabase, genericMatchingObjectDatabase, sortElementMap, Database.sharedInstance().getArrayResult("SELECT label FROM webcam_type ORDER BY label ASC"));
    }

    /**
     * Builds one TypeData from the given values and appends it to allTypeDataArray. Each
     * collection is copied, so the caller can clear and refill its maps and lists for the next
     * category, and a null collection leaves that TypeData field at its default.
     */
    private void populateTypeDataArray(String _type, String _typeStringName, String _databaseTable,
                                       String _mediaPictureGenericQuery, String _genericShortGenerationQuery,
                                       String _databaseIDName, ArrayList<String> _objectSearch,
                                       HashMap<String, String> _genericShortMatchingObjectDatabase,
                                       HashMap<String, String> _genericMatchingObjectDatabase,
                                       HashMap<String, String> _sortElementMap, ArrayList<String> _allFilterCategoryArray) {
        TypeData typeData = new TypeData();
        typeData.type = _type;
        typeData.typeStringName = _typeStringName;
        typeData.databaseTable = _databaseTable;
        typeData.mediaPictureGenericQuery = _mediaPictureGenericQuery;
        typeData.genericShortGenerationQuery = _genericShortGenerationQuery;
        typeData.databaseIDName = _databaseIDName;
        if (_objectSearch != null) {
            typeData.objectSearch = new ArrayList<>(_objectSearch);
        }
        if (_genericShortMatchingObjectDatabase != null) {
            typeData.genericShortMatchingObjectDatabase = new HashMap<>(_genericShortMatchingObjectDatabase);
        }
        if (_genericShortMatchingObjectDatabase != null) {
            // The full matching map is the short map extended with the detail entries
            typeData.genericMatchingObjectDatabase = new HashMap<>(_genericShortMatchingObjectDatabase);
            // The detail entries are copied after the short ones, so when both maps have the same
            // key, the detail value replaces the short value.
            Iterator iterator = _genericMatchingObjectDatabase.entrySet().iterator();
            while (iterator.hasNext()) {
                Map.Entry pairs = (Map.Entry) iterator.next();
                typeData.genericMatchingObjectDatabase.put(pairs.getKey().toString(), pairs.getValue().toString());
            }
        }
        if (_sortElementMap != null) {
            typeData.sortElementMap = new HashMap<>(_sortElementMap);
        }
        if (_allFilterCategoryArray != null) {
            typeData.allFilterCategoryArray = new ArrayList<>(_allFilterCategoryArray);
        }
        allTypeDataArray.add(typeData);
    }

    /**
     * Must run after generateAllDataType. Each TypeData's genericShortGenerationQuery picks the
     * source: a SQL query, or a raw resource name that starts with "raw/". The method prints READY
     * once every category has been processed.
     */
    public void buildAllTypeDataGenericShortArray() {
        for (TypeData typeData : allTypeDataArray) {
            if (!typeData.genericShortGenerationQuery.startsWith("raw/")) {
                // getGenericShortArray builds the list from the main query and the short map.
                // queryGenericShortArray then receives that same list and map, so it depends on
                // the first call having run.
                typeData.genericShortArray = Database.sharedInstance().getGenericShortArray(typeData.genericShortGenerationQuery, typeData.genericShortMatchingObjectDatabase);
                Database.sharedInstance().queryGenericShortArray(typeData.genericShortArray, typeData.genericShortMatchingObjectDatabase);
                for (int i = 0; i < typeData.genericShortArray.size(); i++) { //Check date
                    GenericShort genericShort = typeData.genericShortArray.get(i);
                    // Example: "2000-01-01" is before today, so the item is disabled. Items dated
                    // today stay enabled, and an empty or unreadable date leaves the item as it was.
                    if (isPast(genericShort)) {
                        genericShort.enabled = false;
                    }
                }
            } else {
                // Raw plist resource: fill public GenericShort fields by matching dictionary keys
                try (InputStream rawStream = App.getContext().getResources().openRawResource(
                        App.getContext().getResources().getIdentifier(typeData.genericShortGenerationQuery, null, App.getContext().getPackageName()))) {
                    // getIdentifier receives the whole "raw/name" string with a null type, so it
                    // resolves it as type/entry in the app package; the try-with-resources closes
                    // the stream. getFields returns only public fields, and a dictionary key fills
                    // the field whose name equals it exactly, using the value's toString.
                    Field[] fields = GenericShort.class.getFields();
                    ArrayList<GenericShort> genericShortArray = new ArrayList<>();
                    // The plist root must be an array. Any other root, a parse error or a missing
                    // resource goes to the outer catch and leaves this TypeData's
                    // genericShortArray as it was.
                    NSArray array = (NSArray) PropertyListParser.parse(rawStream);
                    for (NSObject item : array.getArray()) {
                        GenericShort genericShort = new GenericShort();
                        // An entry that is not a dictionary still adds a GenericShort, with every
                        // field left at its default.
                        if (item.getClass().equals(NSDictionary.class)) {
                            NSDictionary dictionary = (NSDictionary) item;
                            Iterator iterator = dictionary.entrySet().iterator();
                            while (iterator.hasNext()) {
                                Map.Entry pairs = (Map.Entry) iterator.next();
                                for (int j = 0; j < fields.length; j++) {
                                    if (fields[j].getName().equals(pairs.getKey())) {
                                        try {
                                            fields[j].set(genericShort, pairs.getValue().toString());
                                        } catch (IllegalAccessException e) {
                                            e.printStackTrace();
                                        }
                                        // Field names are unique, so the search stops at the first
                                        // hit. A key with no matching field is ignored.
                                        break;
                                    }
                                }
                            }
                        }
                        genericShortArray.add(genericShort);
                    }
                    // The list is assigned only after the whole plist has been read, so a failure
                    // partway through never leaves a partial list on the TypeData.
                    typeData.genericShortArray = genericShortArray;
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        System.out.println("READY");
    }

    //***Return data***
    public TypeData getTypeData(String type) {
        // Linear scan that compares the type key with equals. It returns the first match, or null
        // for an unknown type or when generateAllDataType has not run yet.
        for (TypeData typeData : allTypeDataArray) {
            if (typeData.type.equals(type))
                return typeData;
        }
        return null;
    }

    //**Region modification**
    public void changeRegion(String region) {
        // PRIMARY strength ignores case and accents, so "estavayer-le-lac" compares equal to
        // "Estavayer-le-Lac". The branch is chosen with exact equals on the region string, and
        // only the per-item comparison uses the collator.
        Collator compareOperator = Collator.getInstance(Locale.FRENCH);
        compareOperator.setStrength(Collator.PRIMARY);
        // Every category is filtered again. buildAllTypeDataGenericShortArray must have run first,
        // because this loop walks each genericShortArray.
        for (TypeData typeData : allTypeDataArray) {
            // All regions: every item is enabled again unless its date is past, which undoes any
            // earlier town filter.
            if (region.equals(App.getContext().getString(R.string.allRegion))) {
                for (int i = 0; i < typeData.genericShortArray.size(); i++) {
                    typeData.genericShortArray.get(i).enabled = !isPast(typeData.genericShortArray.get(i));
                }
            } else if (regionSelectionArray.get(0).equals(region)) {
                for (int i = 0; i < typeData.genericShortArray.size(); i++) {
                    Boolean otherRegionMatch = false;
                    // Starts at 1 so that the whole-region entry itself is never counted as a
                    // town.
                    for (int j = 1; j < regionSelectionArray.size(); j++) {
                        if (compareOperator.compare(typeData.genericShortArray.get(i).regionLocation, regionSelectionArray.get(j)) == 0) {
                            otherRegionMatch = true;
                            break;
                        }
                    }
                    if (otherRegionMatch) {
                        typeData.genericShortArray.get(i).enabled = false;
                    } else {
                        typeData.genericShortArray.get(i).enabled = !isPast(typeData.genericShortArray.get(i));
                    }
                }
            } else {
                // For a sub-region, only an exact collator match is enabled. A region string
                // missing from regionSelectionArray changes nothing. Items that the date check
                // disabled stay disabled in every region.
                for (String reg : regionSelectionArray) {
                    // The region string must equal a list entry exactly before any item changes;
                    // each category is then filtered once and the scan stops.
                    if (region.equals(reg)) {
                        for (int i = 0; i < typeData.genericShortArray.size(); i++) {
                            if (compareOperator.compare(typeData.genericShortArray.get(i).regionLocation, region) == 0) {
                                typeData.genericShortArray.get(i).enabled = !isPast(typeData.genericShortArray.get(i));
                            } else {
                                typeData.genericShortArray.get(i).enabled = false;
                            }
                        }
                        break;
                    }
                }
            }
        }
    }

    /**
     * True when the item's date (yyyy-MM-dd) is before today: the rule by which
     * buildAllTypeDataGenericShortArray disables items. An empty or unreadable date is not past.
     */
    private Boolean isPast(GenericShort genericShort) {
        try {
            SimpleDateFormat simpleDateFormat = new SimpleDateFormat(Constants.kDatabaseDateFormat);
            // Formatting today and parsing it back drops the time of day, so the item's date is
            // compared with midnight today. A null date throws inside the try and also counts as
            // not past.
            return !genericShort.date.equals("") && simpleDateFormat.parse(genericShort.date).before(simpleDateFormat.parse(simpleDateFormat.format(new Date())));
        } catch (Exception e) {
            return false;
        }
    }

    //***Clean trails profile and kmz***
    public void cleanKmzAndProfile() {
        // File.delete removes only empty directories, so each folder's direct children are deleted
        // before the folder itself. Afterwards isKmzFounded and isProfileFounded return false once
        // the folders are gone.
        for (File file : kmzFolder.listFiles()) {
            file.delete();
        }
        kmzFolder.delete();
        for (File file : profileFolder.listFiles()) {
            file.delete();
        }
        profileFolder.delete();
    }

    //***Check existing***
    public Boolean isKmzFounded() {
        // Only the folder's existence is checked, so an empty folder also returns true.
        return (kmzFolder.exists()) ? true : false;
    }

    public Boolean isProfileFounded() {
        return (profileFolder.exists()) ? true : false;
    }

    //***Download files***
    public void downloadKmz() {
        // mkdir creates one level and relies on the trails folder the constructor made; its
        // boolean result is ignored.
        try {
            if (!kmzFolder.exists()) {
                kmzFolder.mkdir();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The Downloader is built with the two kmz notification constants. startDownloadAndUnzip
        // then receives Constants.kUrlKMZ and the target path kmz.zip inside the kmz folder.
        Downloader downloader = new Downloader(Constants.kNotificationKmzDownloadSuccess, Constants.kNotificationKmzDownloadError);
        downloader.startDownloadAndUnzip(Constants.kUrlKMZ, kmzFolder.getPath() + File.separator + "kmz.zip");
    }

    public void downloadProfile() {
        try {
            if (!profileFolder.exists()) {
                profileFolder.mkdir();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Same steps as downloadKmz, with the profile URL, folder, zip name and notification
        // constants.
        Downloader downloader = new Downloader(Constants.kNotificationProfileDownloadSuccess, Constants.kNotificationProfileDownloadError);
        downloader.startDownloadAndUnzip(Constants.kUrlProfile, profileFolder.getPath() + File.separator + "profile.zip");
    }

    //**Option calculate**
    private void getSeasonTime() {
        // Calendar.MONTH is zero-based (January is 0), so values 4 to 10, May to November, count
        // as summer. Example: June gives 5, which is summer; April gives 3 and December gives 11,
        // neither of which is.
        int month = Calendar.getInstance().get(Calendar.MONTH);
        if (month > 3 && month < 11) {
            summerSeason = true;
        } else {
            summerSeason = false;
        }
    }

    /**
     * Public, so a caller can draw a new image set later; the constructor calls it once. Each call
     * uses a new Random.
     */
    public void getSplashAndBackgroundImage() {
        // nextInt returns 0 to 9, so there is exactly one case per value. kImageSplash9, used by
        // case 8, is the same image as case 7's kImageSplash8.
        int randomSplash = new Random().nextInt(Constants.kImageSplashFondNumber);
        switch (randomSplash) {
            case 0:
                mainBackgroundImage = Constants.kImageFond1;
                generalBackgroundImage = Constants.kImageFondBlur1;
                generalSplashImage = Constants.kImageSplash1;
                break;
            case 1:
                mainBackgroundImage = Constants.kImageFond2;
                generalBackgroundImage = Constants.kImageFondBlur2;
                generalSplashImage = Constants.kImageSplash2;
                break;
            case 2:
                mainBackgroundImage = Constants.kImageFond3;
                generalBackgroundImage = Constants.kImageFondBlur3;
                generalSplashImage = Constants.kImageSplash3;
                break;
            case 3:
                mainBackgroundImage = Constants.kImageFond4;
                generalBackgroundImage = Constants.kImageFondBlur4;
                generalSplashImage = Constants.kImageSplash4;
                break;
            case 4:
                mainBackgroundImage = Constants.kImageFond5;
                generalBackgroundImage = Constants.kImageFondBlur5;
                generalSplashImage = Constants.kImageSplash5;
                break;
            case 5:
                mainBackgroundImage = Constants.kImageFond6;
                generalBackgroundImage = Constants.kImageFondBlur6;
                generalSplashImage = Constants.kImageSplash6;
                break;
            case 6:
                mainBackgroundImage = Constants.kImageFond7;
                generalBackgroundImage = Constants.kImageFondBlur7;
                generalSplashImage = Constants.kImageSplash7;
                break;
            case 7:
                mainBackgroundImage = Constants.kImageFond8;
                generalBackgroundImage = Constants.kImageFondBlur8;
                generalSplashImage = Constants.kImageSplash8;
                break;
            case 8:
                mainBackgroundImage = Constants.kImageFond9;
                generalBackgroundImage = Constants.kImageFondBlur9;
                generalSplashImage = Constants.kImageSplash9;
                break;
            case 9:
                mainBackgroundImage = Constants.kImageFond10;
                generalBackgroundImage = Constants.kImageFondBlur10;
                generalSplashImage = Constants.kImageSplash10;
                break;
        }
    }

    //***Favorite management***
    public void addFavorite(String type, String ID) {
        // Appends without checking for duplicates, so callers use checkFavorite first. The file is
        // rewritten before hasNewFavorite is raised.
        favoriteArray.add(type);
        favoriteArray.add(ID);
        writeFavoriteArray();
        hasNewFavorite = true;
    }

    public Boolean checkFavorite(String type, String ID) {
        Boolean alreadyExists = false;
        // Walks the pairs, with i at the type slot and i + 1 at the ID slot. It stops at the first
        // match, and an empty list gives false.
        for (int i = 0; i < favoriteArray.size(); i += 2) {
            if (favoriteArray.get(i).equals(type) && favoriteArray.get(i + 1).equals(ID)) {
                alreadyExists = true;
                break;
            }
        }
        return alreadyExists;
    }

    public void deleteFavorite(String type, String ID) {
        for (int i = 0; i < favoriteArray.size(); i += 2) {
            if (favoriteArray.get(i).equals(type) && favoriteArray.get(i + 1).equals(ID)) {
                // Removing index i twice deletes the whole pair, because after the first removal
                // the ID moves into slot i. Example: [a, 1, b, 2] with b/2 at i = 2 becomes [a, 1,
                // 2], then [a, 1].
                favoriteArray.remove(i);
                favoriteArray.remove(i);
                // Only the first matching pair is removed.
                break;
            }
        }
        // The file is rewritten even when no pair matched.
        writeFavoriteArray();
    }

    private void writeFavoriteArray() {
        // FileWriter without append truncates the file, so it always matches the whole list, with
        // one type@ID line per pair.
        try (BufferedWriter bw = new BufferedWriter(new FileWriter(favoriteFile.getAbsoluteFile()))) {
            for (int i = 0; i < favoriteArray.size(); i += 2) {
                bw.write(favoriteArray.get(i) + "@" + favoriteArray.get(i + 1) + "\n");
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    private void readFavoriteArray() {
        // A new list is created before reading, so a missing or unreadable file, which raises an
        // IOException, leaves an empty favorite list.
        favoriteArray = new ArrayList<>();
        try (BufferedReader br = new BufferedReader(new FileReader(favoriteFile.getAbsoluteFile()))) {
            String line;
            while ((line = br.readLine()) != null) {
                // The -1 limit keeps an empty ID after the "@". A line without "@" throws
                // ArrayIndexOutOfBoundsException, which is not caught by the IOException handler.
                String[] parts = line.split("@", -1);
                favoriteArray.add(parts[0]);
                favoriteArray.add(parts[1]);
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    //***MapView and virtual city activity counters***
    public void mapViewActivityOpen() {
        // Each open call raises the count by one, and the matching closed call below lowers it
        // again.
        numberOfOpenMapActivity++;
    }

    public void mapViewActivityClosed() {
        numberOfOpenMapActivity--;
    }

    public void virtualCityActivityOpen() {
        numberOfOpenVirtualCityActivity++;
    }

    public void virtualCityActivityClosed() {
        numberOfOpenVirtualCityActivity--;
    }

    //***Rss***
    private void checkRss() {
        // The list exists before the thread starts, so readers never get null, but they may see it
        // empty or partly filled while parsing runs. When offline it stays empty.
        rssHashMap = new ArrayList<>();
        if (isNetworkConnected) {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    XMLParser parser = new XMLParser();
                    String xml = parser.getXmlFromUrl(Constants.kUrlRss);
                    // Each item element in the fetched XML becomes one map, added in document
                    // order.
                    NodeList nl = parser.getDomElement(xml).getElementsByTagName("item");
                    for (int i = 0; i < nl.getLength(); i++) {
                        HashMap<String, String> map = new HashMap<>();
                        Element e = (Element) nl.item(i);
                        map.put("title", parser.getValue(e, "title"));
                        map.put("link", parser.getValue(e, "link"));
                        map.put("description", parser.getValue(e, "description"));
                        rssHashMap.add(map);
                    }
                }
            }).start();
        }
    }

    //***Meteo***
    private void checkMeteo() {
        // Set to "" first, so readers get an empty string until the thread finishes, and keep
        // getting it when offline or after a failure.
        weatherText = "";
        if (isNetworkConnected) {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        DefaultHttpClient httpClient = new DefaultHttpClient();
                        // Sends a POST to the URL stored as a string resource. The body is parsed
                        // as a JSON array, and only its first object is read.
                        HttpPost httpPost = new HttpPost(App.getContext().getString(R.string.kUrlMeteo));
                        HttpResponse httpResponse = httpClient.execute(httpPost);
                        HttpEntity httpEntity = httpResponse.getEntity();
                        String json = EntityUtils.toString(httpEntity);
                        JSONArray jsonArray = new JSONArray(json);
                        // Each day block is HTML with a date header, an image named code_ plus the
                        // symbol value, looked up in res/raw through the android_res scheme, min
                        // and max temperatures, and the day's text. A missing key throws
                        // JSONException, and no weather text is stored.
                        String weatherDay0 = "<table width=300px><tr class=style1><td>" + jsonArray.getJSONObject(0).getString("day0_date") +
                                "</td></tr></table><table width=300px><tr><td class=style2><img width=\"90\" src=\"file:///android_res/raw/code_" + jsonArray.getJSONObject(0).getString("day0_symbole") +
                                ".png\"></td><td class=style2>" + jsonArray.getJSONObject(0).getString("day0_temp_min") + " °C / " + jsonArray.getJSONObject(0).getString("day0_temp_max") +
                                " °C</td></tr></table><table width=300px><tr><td class=style3>" + jsonArray.getJSONObject(0).getString("day0_text") +
                                "</td></tr></table><table><tr><td><br></td></tr></table>";
                        String weatherDay1 = "<table width=300px><tr class=style1><td>" + jsonArray.getJSONObject(0).getString("day1_date") +
                                "</td></tr></table><table width=300px><tr><td class=style2><img width=\"90\" src=\"file:///android_res/raw/code_" + jsonArray.getJSONObject(0).getString("day1_symbole") +
                                ".png\"></td><td class=style2>" + jsonArray.getJSONObject(0).getString("day1_temp_min") + " °C / " + jsonArray.getJSONObject(0).getString("day1_temp_max") +
                                " °C</td></tr></table><table width=300px><tr><td class=style3>" + jsonArray.getJSONObject(0).getString("day1_text") +
                                "</td></tr></table><table><tr><td><br></td></tr></table>";
                        String weatherDay2 = "<table width=300px><tr class=style1><td>" + jsonArray.getJSONObject(0).getString("day2_date") +
                                "</td></tr></table><table width=300px><tr><td class=style2><img width=\"90\" src=\"file:///android_res/raw/code_" + jsonArray.getJSONObject(0).getString("day2_symbole") +
                                ".png\"></td><td class=style2>" + jsonArray.getJSONObject(0).getString("day2_temp_min") + " °C / " + jsonArray.getJSONObject(0).getString("day2_temp_max") +
                                " °C</td></tr></table><table width=300px><tr><td class=style3>" + jsonArray.getJSONObject(0).getString("day2_text") +
                                "</td></tr></table><table><tr><td><br></td></tr></table>";
                        String weatherDay3 = "<table width=300px><tr class=style1><td>" + jsonArray.getJSONObject(0).getString("day3_date") +
                                "</td></tr></table><table width=300px><tr><td class=style2><img width=\"90\" src=\"file:///android_res/raw/code_" + jsonArray.getJSONObject(0).getString("day3_symbole") +
                                ".png\"></td><td class=style2>" + jsonArray.getJSONObject(0).getString("day3_temp_min") + " °C / " + jsonArray.getJSONObject(0).getString("day3_temp_max") +
                                " °C</td></tr></table><table width=300px><tr><td class=style3>" + jsonArray.getJSONObject(0).getString("day3_text") +
                                "</td></tr></table><table><tr><td><br></td></tr></table>";
                        // The four day blocks go into one HTML page with inline styles. The single
                        // assignment at the end means readers see either "" or the finished page,
                        // never a half-built one.
                        weatherText = "<meta http-equiv=\"Content-Type\" content=\"text/html; charset=UTF-8\" /><html><head><style media=\"screen\" type=\"text/css\">.style1{font-family:helvetica-light;background-color:#696969;color:#FFFFFF;}" +
                                ".style2{font-family:helvetica-light;color:#696969;}.style3{font-family:helvetica-light;color:#696969;font-size:13px}</style></head><body>" +
                                weatherDay0 + weatherDay1 + weatherDay2 + weatherDay3 + "<br><br><br><br></body></html>";
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }).start();
        }
    }

    //***Initialization class and conditions***
    private void checkNetworkConnection() {
        // Called only from the constructor, so isNetworkConnected holds the connection state at
        // the first sharedInstance() call. That state decides whether the weather and RSS threads
        // start.
        ConnectivityManager conMgr = (ConnectivityManager) App.getContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetwork = conMgr.getActiveNetworkInfo();
        // A null active network, meaning no current connection, counts as offline.
        if (activeNetwork != null && activeNetwork.isConnected()) {
            isNetworkConnected = true;
        } else {
            isNetworkConnected = false;
        }
    }

    /**
     * Public, so the position can be refreshed. When no location is available, the previous
     * coordinates stay and isLocalizationFounded keeps its value, and the tracker is stopped in
     * both cases.
     */
    public void getLocation() {
        GPSTracker gps = new GPSTracker(App.getContext());
        if (gps.canGetLocation()) {
            myLatitude = gps.getLatitude();
            myLongitude = gps.getLongitude();
            isLocalizationFounded = true;
        }
        gps.stopUsingGPS();
    }

    private void checkExternalStorage() {
        // MEDIA_MOUNTED means storage mounted with read and write access. Read-only or missing
        // storage sends trails and favorites to the internal data directory.
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            hasExternalStorage = true;
        } else {
            hasExternalStorage = false;
        }
    }
}
