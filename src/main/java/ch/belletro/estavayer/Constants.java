/*
 * Holds the app-wide settings as public static fields, grouped by concern: server and map-tile
 * addresses, ad and splash values, drawable resource ids, date patterns and content-type codes,
 * notification and intent keys, preference keys, table and column names, animation and touch
 * values, and the map zoom range and start point. The class has no methods and keeps no state
 * beyond these fields, which callers read directly. A static final field set from a literal is a
 * compile-time constant that javac copies into each class that reads it, so changing one needs
 * those classes rebuilt. A field without final can be reassigned at run time, and every later
 * reader sees the new value.
 */
package ch.belletro.estavayer;

/**
 * Only static members are declared, so nothing here depends on an instance ever being created.
 */
public class Constants {

    //-----------------------------------------------------
    //-----------------------------------------------------
    //-------------------- MAP SERVER ---------------------
    //-----------------------------------------------------
    //-----------------------------------------------------

    public static String kStoreAppLink = "";
    public static String kUrlRss = "";
    /**
     * kUrlKMZ and kUrlProfile share the same script and master parameter and differ only in the
     * action value; each is a complete request, with nothing meant to be appended.
     */
    public static String kUrlKMZ = "http://www.trails.example/getData.php?master=estavayer&action=getKmzs";
    public static String kUrlProfile = "http://www.trails.example/getData.php?master=estavayer&action=getProfiles";
    /**
     * The whole query, including the id and scene_id values, is fixed in this string, so showing
     * another scene means editing the string itself.
     */
    public static String kUrlVirtualCity = "http://panorama.tours.example/front/city/show?id=63&scene_id=3267&nolayout=true&interface=true";

    /**
     * Despite the kUrl prefix, this holds a mail address, not a web address, just like
     * kEmailErrorLink below.
     */
    public static String kUrlContact = "contact@tourism.example";
    public static String kEmailErrorLink = "support@tourism.example";

	/**
	 * Every tile base ends with a slash, so a relative tile path can be appended directly; without
	 * the slash, the last folder would run into the appended path.
	 */
	public final static String kStreetSourceTiles = "http://tiles.maps.example/wms-c/testgi/gimaps/1.0.0/street/";
	public final static String kSatelliteSourceTiles = "http://tiles.maps.example/wms-c/testgi/gimaps/1.0.0/satellite/";
	public final static String kTopoSourceTiles = "http://tiles.maps.example/wms-c/testgi/topomaps/1.0.0/ch/";
	/**
	 * The five kSuisseMobile sources share one prefix and differ only in their last folder, so a
	 * change to the common part has to be made in all five.
	 */
	public final static String kSuisseMobilePiedSourceTiles="http://tiles.maps.example/wms-c/testgi/schweizmobil/1.0.0/wander/";
	public final static String kSuisseMobileVeloSourceTiles="http://tiles.maps.example/wms-c/testgi/schweizmobil/1.0.0/velo/";
	public final static String kSuisseMobileRollerSourceTiles="http://tiles.maps.example/wms-c/testgi/schweizmobil/1.0.0/skate/";
	public final static String kSuisseMobileCanoeSourceTiles="http://tiles.maps.example/wms-c/testgi/schweizmobil/1.0.0/kanu/";
	public final static String kSuisseMobileCrossSourceTiles="http://tiles.maps.example/wms-c/testgi/schweizmobil/1.0.0/vtt/";

    //-------------------------------------------------------------
    //-------------------------------------------------------------
    //-------------------- MAIN VALUES ----------------------------
    //-------------------------------------------------------------
    //-------------------------------------------------------------

    // enable or not to regionalize the application
    public static Boolean kRegionEnabled = true;

    // sizes
    public static final int kRefreshAdSecond = 3000;
    /**
     * kTimeFullScreenAd is more than three times kRefreshAdSecond (10000 against 3000); both are
     * plain int literals with no unit in their type, so every reader has to apply the same unit.
     */
    public static final int kTimeFullScreenAd = 10000;
    /**
     * The value 10 matches the ten numbered constants in each of the fond, fond_blur and splash
     * series below, so adding or removing a picture means updating this count and all three series
     * together.
     */
    public static final int kImageSplashFondNumber = 10;

    //-------------------------------------------------------------
    //-------------------------------------------------------------
    //----------------------- IMAGES ------------------------------
    //-------------------------------------------------------------
    //-------------------------------------------------------------

    public static final int kImageMapTransport1 = R.drawable.map_transport_small;
    /**
     * Map category icons come in pairs with suffix 1 and 0; for most categories the 0 member
     * points to the drawable whose name ends in _off, and the 1 member to the one without it.
     */
    public static final int kImageMapTransport0 = R.drawable.map_transport_small_off;
    public static final int kImageMapManifestation1 = R.drawable.map_manifestation_small;
    public static final int kImageMapManifestation0 = R.drawable.map_manifestation_small_off;
    public static final int kImageMapSortie1 = R.drawable.map_sortie_small;
    public static final int kImageMapSortie0 = R.drawable.map_sortie_small_off;
    public static final int kImageMapRestaurant1 = R.drawable.map_restaurant_small;
    public static final int kImageMapRestaurant0 = R.drawable.map_restaurant_small_off;
    public static final int kImageMapHebergement1 = R.drawable.map_hebergement_small;
    public static final int kImageMapHebergement0 = R.drawable.map_hebergement_small_off;
    /**
     * The Divertissement pair draws the map_region images, so its resource names do not follow the
     * constant name.
     */
    public static final int kImageMapDivertissement1 = R.drawable.map_region_small;
    public static final int kImageMapDivertissement0 = R.drawable.map_region_small_off;
    public static final int kImageMapService1 = R.drawable.map_service_small;
    public static final int kImageMapService0 = R.drawable.map_service_small_off;
    public static final int kImageMapActivite1 = R.drawable.map_activite_small;
    public static final int kImageMapActivite0 = R.drawable.map_activite_small_off;
    public static final int kImageMapCommerce1 = R.drawable.map_commerce_small;
    public static final int kImageMapCommerce0 = R.drawable.map_commerce_small_off;
    public static final int kImageMapMobility1 = R.drawable.map_mobility_small;
    public static final int kImageMapMobility0 = R.drawable.map_mobility_small_off;
    public static final int kImageMapTrail1 = R.drawable.map_trail_small;
    public static final int kImageMapTrail0 = R.drawable.map_trail_small_off;
    public static final int kImageMapWebcam1 = R.drawable.map_oeil_small;
    public static final int kImageMapWebcam0 = R.drawable.map_oeil_small;
    public static final int kImageMapMyPlus1 = R.drawable.map_myplus_small;
    public static final int kImageMapMyPlus0 = R.drawable.map_myplus_small;
    public static final int kImageMapGold1 = R.drawable.map_gold_small;
    public static final int kImageMapGold0 = R.drawable.map_gold_small;
    public static final int kImageMapSilver1 = R.drawable.map_silver_small;
    public static final int kImageMapSilver0 = R.drawable.map_silver_small;
    public static final int kImageMapBronze1 = R.drawable.map_bronze_small;
    public static final int kImageMapBronze0 = R.drawable.map_bronze_small;
    /**
     * kImageMapChantier and kImageMapMonument1 have no 0 partner; each has only one image
     * reference here.
     */
    public static final int kImageMapChantier = R.drawable.map_chantier_small;
    public static final int kImageMapMonument1 = R.drawable.map_monument_small;

    /**
     * The add and delete favourite icons use the _vert and _rouge drawables respectively.
     */
    public static final int kImageFavoriteAdd = R.drawable.navigation_favoris_vert;
    public static final int kImageFavoriteDelete = R.drawable.navigation_favoris_rouge;

    /**
     * Single markers with no on/off pair: a red pin and the image for the user's own position.
     */
    public static final int kImageMapRedPin = R.drawable.map_red_pin;
    public static final int kImageMapMyPosition = R.drawable.my_point;

    /**
     * One round accessory image per partner level: or, argent and bronze.
     */
    public static final int kImageAccessoryListPartnerGold = R.drawable.rond_or;
    public static final int kImageAccessoryListPartnerSilver = R.drawable.rond_argent;
    public static final int kImageAccessoryListPartnerBronze = R.drawable.rond_bronze;

    /**
     * The same number n in this series and in kImageFondBlur1 to kImageFondBlur10 names fond n and
     * fond_blur n, so the two series must stay in step when a picture is added or replaced.
     */
    public static final int kImageFond1 = R.drawable.fond1;
    public static final int kImageFond2 = R.drawable.fond2;
    public static final int kImageFond3 = R.drawable.fond3;
    public static final int kImageFond4 = R.drawable.fond4;
    public static final int kImageFond5 = R.drawable.fond5;
    public static final int kImageFond6 = R.drawable.fond6;
    public static final int kImageFond7 = R.drawable.fond7;
    public static final int kImageFond8 = R.drawable.fond8;
    public static final int kImageFond9 = R.drawable.fond9;
    public static final int kImageFond10 = R.drawable.fond10;

    public static final int kImageFondBlur1 = R.drawable.fond_blur1;
    public static final int kImageFondBlur2 = R.drawable.fond_blur2;
    public static final int kImageFondBlur3 = R.drawable.fond_blur3;
    public static final int kImageFondBlur4 = R.drawable.fond_blur4;
    public static final int kImageFondBlur5 = R.drawable.fond_blur5;
    public static final int kImageFondBlur6 = R.drawable.fond_blur6;
    public static final int kImageFondBlur7 = R.drawable.fond_blur7;
    public static final int kImageFondBlur8 = R.drawable.fond_blur8;
    public static final int kImageFondBlur9 = R.drawable.fond_blur9;
    public static final int kImageFondBlur10 = R.drawable.fond_blur10;

    /**
     * Splash images are numbered 1 to 10 like the fond series, and their count is the one held in
     * kImageSplashFondNumber.
     */
    public static final int kImageSplash1 = R.drawable.splash1;
    public static final int kImageSplash2 = R.drawable.splash2;
    public static final int kImageSplash3 = R.drawable.splash3;
    public static final int kImageSplash4 = R.drawable.splash4;
    public static final int kImageSplash5 = R.drawable.splash5;
    public static final int kImageSplash6 = R.drawable.splash6;
    public static final int kImageSplash7 = R.drawable.splash7;
    public static final int kImageSplash8 = R.drawable.splash8;
    public static final int kImageSplash9 = R.drawable.splash8;
    public static final int kImageSplash10 = R.drawable.splash10;

    //-------------------------------------------------------------
    //-------------------------------------------------------------
    //---------------------- BDD ----------------------------------
    //-------------------------------------------------------------
    //-------------------------------------------------------------
    
    public static final String kDatabaseDateFormat = "yyyy-MM-dd";
    /**
     * Read as SimpleDateFormat letters: HH is a 24-hour clock, zzz a time-zone name, and EEE and
     * MMM short day and month names, which are locale-dependent text, unlike the numeric fields of
     * kDatabaseDateFormat; in every pattern here uppercase MM is the month and lowercase mm would
     * be minutes.
     */
    public static final String kDatabaseDateLastModifiedFormat = "EEE, dd MMM yyyy HH:mm:ss zzz";
    /**
     * Name of the local SQLite file; renaming it means a store under the old name is no longer
     * opened by this name.
     */
    public static final String kDatabaseFileName = "database.sqlite";
    /**
     * Puts the day first with slashes, so a value stored as yyyy-MM-dd, once parsed with
     * kDatabaseDateFormat and formatted with this pattern, shows day/month/year.
     */
    public static final String kDateDisplayFormat = "dd/MM/yyyy";

    /**
     * Type codes are compared as strings; every value in this group and the two below is distinct,
     * so no two types can match the same code.
     */
    public static final String kTypeOneGeneric = "ONE_GENERIC";

    /**
     * kTypeKmlItinerary holds "KML", a value that differs from its constant name, so any search
     * for the code must use the value.
     */
    public static final String kTypeAddress = "ADDRESS";
    public static final String kTypeKmlItinerary = "KML";
    public static final String kTypeVirtualCity = "VIRTUAL_CITY";
    public static final String kTypeDestination = "DESTINATION";
    public static final String kTypeActivity = "ACTIVITY";
    public static final String kTypeTransport = "TRANSPORT";
    public static final String kTypeInfrastructure = "INFRASTRUCTURE";
    public static final String kTypeWebcam = "WEBCAM";
    public static final String kTypeNews = "NEWS";

    /**
     * Content categories; the value spelling, such as RESTAURATION and HEBERGEMENT, is what has to
     * match, whatever language it is in.
     */
    public static final String kTypeInformation = "INFORMATION";
    public static final String kTypeRestauration = "RESTAURATION";
    public static final String kTypeService = "SERVICE";
    public static final String kTypeManifestation = "MANIFESTATION";
    public static final String kTypeHebergement = "HEBERGEMENT";
    public static final String kTypeDecouverte = "DECOUVERTE";
    public static final String kTypeCommerce = "COMMERCE";
    public static final String kTypeTrail = "TRAIL";
    public static final String kTypeMyPlus = "MY_PLUS";
    /**
     * Partner levels as three separate codes, with kTypeAllPartners below as a distinct fourth
     * code rather than a combination of these.
     */
    public static final String kTypePartnersGold = "PARTNERS_GOLD";
    public static final String kTypePartnersSilver = "PARTNERS_SILVER";
    public static final String kTypePartnersBronze = "PARTNERS_BRONZE";

    public static final String kTypeMeteo = "METEO";
    public static final String kTypeCircle = "CIRCLE";
    public static final String kTypeAllPartners="ALL_PARTNERS";

    //-------------------------------------------------------------
    //-------------------------------------------------------------
    //----------------------- URL ---------------------------------
    //-------------------------------------------------------------
    //-------------------------------------------------------------

    public static final String kUrlFindCityAddress = "http://mobile.maps.example/webservices/index.php?app=getAddress&city=";
    /**
     * An address query is built by string concatenation: kUrlFindCityAddress already ends in
     * "city=", then the city is added, then each of the pieces below followed by its value. Values
     * go into the query as they are, so one containing a space or an ampersand has to be
     * URL-encoded first, otherwise it splits or breaks the parameters.
     */
    public static final String kUrlFindAppendStreetAddress = "&street=";
    public static final String kUrlFindAppendStreetIDAddress = "&street_id=";
    public static final String kUrlFindAppendStreetNumberAddress = "&street_nb=";

    /**
     * Each notification name equals its own constant name, which keeps all of them unique; every
     * download kind has one success and one error name.
     */
    public static final String kNotificationDatabaseDownloadSuccess = "kNotificationDatabaseDownloadSuccess";
    public static final String kNotificationDatabaseDownloadError   = "kNotificationDatabaseDownloadError";
    
    /**
     * Pair for the database date check, kept apart from the database download pair above.
     */
    public static final String kNotificationDatabaseDateSuccess     = "kNotificationDatabaseDateSuccess";
    public static final String kNotificationDatabaseDateError       = "kNotificationDatabaseDateError";

    /**
     * Pair for the address lookup that uses the URL pieces above.
     */
    public static final String kNotificationAddressDownloadSuccess  = "kNotificationAddressDownloadSuccess";
    public static final String kNotificationAddressDownloadError    = "kNotificationAddressDownloadError";

    /**
     * Pair for the download from kUrlKMZ.
     */
    public static final String kNotificationKmzDownloadSuccess      = "kNotificationKmzDownloadSuccess";
    public static final String kNotificationKmzDownloadError        = "kNotificationKmzDownloadError";
    
    /**
     * Pair for the download from kUrlProfile.
     */
    public static final String kNotificationProfileDownloadSuccess      = "kNotificationProfileDownloadSuccess";
    public static final String kNotificationProfileDownloadError        = "kNotificationProfileDownloadError";
  
    //-------------------------------------------------------------
    //-------------------------------------------------------------
    //---------------------- PREFERENCES --------------------------
    //-------------------------------------------------------------
    //-------------------------------------------------------------

    public static final String kUserHomeButtonIndexArray        = "homeButtonIndexArray";
    /**
     * Stored values are filed under these key strings, so changing a string means anything saved
     * under the old key is no longer found.
     */
    public static final String kUserNotFirstLaunch              = "notFirstLaunch";
    public static final String kUserDatabaseNeedUpdate          = "needDatabaseUpdate";

    /**
     * The constant kUserNewNumber stores under "newsNumber"; the key string, not the constant
     * name, is what persists.
     */
    public static final String kUserNewNumber                   = "newsNumber";

    //-------------------------------------------------------------
    //-------------------------------------------------------------
    //----------------------- INTENT ------------------------------
    //-------------------------------------------------------------
    //-------------------------------------------------------------

    public static String kCurrentActivityFinishedGoToHome = "kCurrentActivityFinishedGoToHome";
    /**
     * These intent keys lack final, so any code can reassign them; each one equals its own
     * constant name.
     */
    public static String kCurrentActivityFinishedGoToSearch = "kCurrentActivityFinishedGoToSearch";
    public static String kCurrentActivityFinishedGoToFavorite = "kCurrentActivityFinishedGoToFavorite";
    public static String kCurrentActivityFinishedGoToOther = "kCurrentActivityFinishedGoToOther";

    /**
     * One finished key for each screen kind, each distinct from the others.
     */
    public static String kScreenAdActivityFinished = "kScreenAdActivityFinished";
    public static String kDetailActivityFinished = "kDetailActivityFinished";
    public static String kListActivityFinished = "kListActivityFinished";
    public static String kMapActivityFinished = "kMapActivityFinished";
    public static String kSimpleTextActivityFinished = "kSimpleTextActivityFinished";
    public static String kWebActivityFinished = "kWebActivityFinished";
	public static String kPanoramaActivityFinished = "kPanoramaActivityFinished";

	/**
	 * kDetailActivityFinishedAndOpenSame differs from kDetailActivityFinished, so a receiver can
	 * tell a plain close from a close that reopens the same detail.
	 */
	public static String kDetailActivityFinishedAndOpenSame = "kDetailActivityFinishedAndOpenSame";
    /**
     * kFullScreenAd is a boxed Boolean, so, unlike the final primitives and strings, it is not a
     * compile-time constant and is not copied into the classes that read it.
     */
    public static final Boolean kFullScreenAd = true;

    /**
     * Next and previous keys are distinct strings, so the two directions cannot be confused.
     */
    public static String kDetailViewFinishedAndOpenNext = "kDetailViewFinishedAndOpenNext";
    public static String kDetailViewFinishedAndOpenPrevious = "kDetailViewFinishedAndOpenPrevious";

    // partners
    public static final String kPartnerTable = "partners";
    /**
     * The partners table is addressed by the feed_id and source_id columns; kPartnerID holds
     * "partnerID", a value not in the column naming style of the other two.
     */
    public static final String kPartnerIDColumn = "feed_id";
    public static final String kPartnerIDSourceColumn = "source_id";
    public static final String kPartnerID = "partnerID";

    // medias
    public static final String kMediaTable = "media";
    /**
     * Column that holds a media picture's url within kMediaTable.
     */
    public static final String kMediaPictureUrlColumn = "url";

    // display
    public static long kHomeButtonAnimationSpeed = 500;
    /**
     * Both durations are long and not final, with the sliding view value (200) smaller than the
     * home button value (500).
     */
    public static long kSlidingViewAnimationSpeed = 200;

    //-------------------------------------------------------------
    //-------------------------------------------------------------
    //------------------------ FRAGMENT ---------------------------
    //-------------------------------------------------------------
    //-------------------------------------------------------------
  
    // touch management
    public static float kBorderClickWidth = 70.0f;
    /**
     * Touch values are not final floats, so they can be tuned at run time; a change affects every
     * later reader.
     */
    public static float kTouchMoveThresholdForClick = 3.0f;

    //-------------------------------------------------------------
    //-------------------------------------------------------------
    //------------------------ MAP MAX MIN ------------------------
    //-------------------------------------------------------------
    //-------------------------------------------------------------

    public static final int kCloseZoom = 17;
    /**
     * Zoom levels keep the order kMinZoom 3 < kDefaultZoom 12 < kCloseZoom 17 < kMaxZoom 18; a new
     * value should stay inside the 3 to 18 range so that the default and close levels remain
     * reachable.
     */
    public static final int kDefaultZoom = 12;
    public static final int kMaxZoom = 18;
    public static final int kMinZoom = 3;

    /**
     * Default map centre, given as decimal latitude and longitude in the same double fields the
     * rest of the map values use.
     */
    public static final double kDefaultLatitude         = 46.832;
    public static final double kDefaultLongitude        = 6.889;

    /**
     * A single blur radius value, held as a float like the touch values above.
     */
    public static final float kBlurRadius               = 20.0f;

}
