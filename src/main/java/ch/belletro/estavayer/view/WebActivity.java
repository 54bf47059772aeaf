/*
 * Shows a web page in a WebView under a title and an optional header logo, over a general
 * background image and, if asked, a screenshot bitmap. onCreate reads the launch extras and
 * normalizes the URL, then initView wires the views, starts loading and animates the frame from a
 * launching rectangle to full screen. onBackPressed first steps back through web history, then
 * reverses the animation and returns a result. The inner WebClient keeps every navigation inside
 * the WebView and watches loaded resources for partner links, opening a detail screen for the
 * matching partner row, at most once per page through the shared interceptedUrl flag.
 */
package ch.belletro.estavayer.view;

import android.animation.Animator;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.view.Display;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import ch.belletro.estavayer.Constants;
import ch.belletro.estavayer.R;
import ch.belletro.estavayer.object.Generic;
import ch.belletro.estavayer.object.TypeData;
import ch.belletro.estavayer.singelton.Database;
import ch.belletro.estavayer.singelton.Manager;
import ch.belletro.estavayer.util.BitmapScreenShot;

public class WebActivity extends Activity {

    // Différents attributs de la classe
    private Context context;
    private String title;
    private String url;
    private Bitmap screenBackgroundBitmap;
    private int headerLogoResource;

    /**
     * Set to true once a partner link has launched a detail screen, so later matching resources of
     * the same page are ignored; cleared by onPageStarted and by onActivityResult.
     */
    private Boolean interceptedUrl;
    /**
     * True when the URL contains the virtual-city substring; decides whether leaving the activity
     * tells the Manager that the virtual city was closed.
     */
    private Boolean isVirtualCity;

    // Différents objets de la vue
    private RelativeLayout screenView;
    private ImageView screenImageView;
    private ImageView screenBackgroundImageView;

    private TextView titleTextView;
    private ImageView headerLogoImageView;

    private WebView webView;

    // Paramètres de l'animation de lancement
    private int[] animationPreviousRect = null;
    /**
     * These four values are computed once in initView and reused by onBackPressed, so the closing
     * animation returns exactly to the launch rectangle.
     */
    float scaleX;
    float scaleY;
    float translateX;
    float translateY;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_web);

        context = this;

        // On charge les paramètres de lancement de l'activité

        Intent intent = getIntent();
        // The title and url extras are required, since the url is searched with indexOf further
        // down.
        title = intent.getExtras().getString("title");
        // Default 0 means no logo, which initView turns into a hidden logo view.
        headerLogoResource = intent.getIntExtra("headerLogo", 0);
        url = intent.getExtras().getString("url");

        animationPreviousRect = intent.getIntArrayExtra("animationPreviousRect");

        // When true, the bitmap held by the BitmapScreenShot singleton is shown behind the screen.
        Boolean useBitmapScreenShot = intent.getBooleanExtra("useBitmapScreenShot", false);
        if (useBitmapScreenShot) {
            screenBackgroundBitmap = BitmapScreenShot.sharedInstance().bitmap;
        } else {
            screenBackgroundBitmap = null;
        }

        // On s'assure que l'url est correcte

        if (url.indexOf("http://") == -1 && url.indexOf("https://") == -1) {
            url = "http://" + url;
        }

        if (url.indexOf("krpano.thevirtualcity") != -1) {
            isVirtualCity = true;

            // Tells the Manager that a virtual-city page is open; the matching close call is made
            // in onBackPressed.
            Manager.sharedInstance().virtualCityActivityOpen();
        } else {
            isVirtualCity = false;
        }

        initView();
    }

    private void initView() {

        // On connecte toutes les vues de la classe aux vues du layout

        screenView = (RelativeLayout) findViewById(R.id.screenView);
        // Kept hidden until the animation's start state is set, so the frame never flashes in its
        // final position.
        screenView.setVisibility(View.INVISIBLE);

        screenImageView = (ImageView) findViewById(R.id.screenImageView);
        screenImageView.setImageResource(Manager.sharedInstance().generalBackgroundImage);

        screenBackgroundImageView = (ImageView) findViewById(R.id.screenBackgroundImageView);
        if (screenBackgroundBitmap != null) {
            screenBackgroundImageView.setImageDrawable(new BitmapDrawable(context.getResources(), screenBackgroundBitmap));
        }

        titleTextView = (TextView) findViewById(R.id.titleTextView);
        titleTextView.setText(title);

        headerLogoImageView = (ImageView) findViewById(R.id.headerLogoImageView);
        headerLogoImageView.setImageResource(headerLogoResource);
        // A logo resource of 0 sets the view to GONE, so it takes no space in the layout.
        if (headerLogoResource == 0) {
            headerLogoImageView.setVisibility(View.GONE);
        }

        webView = (WebView) findViewById(R.id.webView);
        webView.getSettings().setJavaScriptEnabled(true);
        // The client is set before loadUrl, so resources of the very first page are already
        // watched for partner links.
        webView.setWebViewClient(new WebClient());
        webView.loadUrl(url);

        // On dessine d'abord le layout dans sa position finale, puis à partir de la position initiale, on réalise
        // une animation vers la position finale

        if (animationPreviousRect != null) {

            Display display = getWindowManager().getDefaultDisplay();
            Point size = new Point();
            display.getSize(size);

            float screenWidth = size.x;
            float screenHeight = size.y;

            // Scale is the rectangle size over the screen size; with a 1080x1920 screen and
            // rectangle {100, 200, 540, 480}, scaleX = 0.5 and scaleY = 0.25.
            scaleX = (float) animationPreviousRect[2] / screenWidth;
            scaleY = (float) animationPreviousRect[3] / screenHeight;

            // Moves the view's centre, around which it scales by default, onto the rectangle's
            // centre, truncated to whole pixels: with the same numbers, translateX = 100 - 540 +
            // 270 = -170 and translateY = 200 - 960 + 240 = -520.
            translateX = (int) (animationPreviousRect[0] - (screenWidth / 2.0) + (animationPreviousRect[2] / 2.0));
            translateY = (int) (animationPreviousRect[1] - (screenHeight / 2.0) + (animationPreviousRect[3] / 2.0));

            screenView.setScaleX(scaleX);
            screenView.setScaleY(scaleY);
            screenView.setTranslationX(translateX);
            screenView.setTranslationY(translateY);
            screenView.setAlpha(0.0f);
            screenView.setVisibility(View.VISIBLE);
            // Animates from the rectangle to the identity transform while fading in.
            screenView.animate().alpha(1.0f).translationX(0).translationY(0).scaleX(1).scaleY(1).setDuration(Constants.kHomeButtonAnimationSpeed);
        } else {
            screenView.setVisibility(View.VISIBLE);
        }

        // Si on n'a pas d'accès Internet, on lance une alerte

        if (Manager.sharedInstance().isNetworkConnected == false) {
            AlertDialog.Builder alertDialog = new AlertDialog.Builder(context);
            alertDialog.setTitle(context.getString(R.string.no_connection)).setMessage(context.getString(R.string.internet_required)).setCancelable(false).setPositiveButton(context.getString(R.string.OK), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(final DialogInterface dialog, final int id) {
                }
            });
            AlertDialog alert = alertDialog.create();
            alert.show();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // On a RESULT_OK return from the detail screen, the flag is cleared and the first URL is
        // reloaded, so the page starts fresh and its partner links can fire again.
        if (resultCode == RESULT_OK) {
            interceptedUrl = false;
            webView.loadUrl(url);
        }
    }

    @Override
    public void onBackPressed() {

        // Si le navigateur de la webview peut revenir en arrière, on le fait

        if (webView.canGoBack()) {
            webView.goBack();
        } else if (animationPreviousRect != null) {

            // Sinon on fait l'animation de fermeture de l'activité

            screenView.animate().alpha(0.0f).translationX(translateX).translationY(translateY).scaleX(scaleX).scaleY(scaleY).setDuration(Constants.kHomeButtonAnimationSpeed).setListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animation) {

                }

                @Override
                public void onAnimationEnd(Animator animation) {

                    Intent data = new Intent();
                    // The result carries kWebActivityFinished as its data URI, which lets the
                    // caller tell that this screen was closed.
                    data.setData(Uri.parse(Constants.kWebActivityFinished));
                    setResult(RESULT_OK, data);

                    finish();

                    if (isVirtualCity) {
                        Manager.sharedInstance().virtualCityActivityClosed();
                    }
                }

                @Override
                public void onAnimationCancel(Animator animation) {

                }

                @Override
                public void onAnimationRepeat(Animator animation) {

                }
            });
        } else {

            // Si on n'a plus besoin de l'animation, on ferme l'activité

            Intent data = new Intent();
            data.setData(Uri.parse(Constants.kWebActivityFinished));
            setResult(RESULT_OK, data);

            finish();

            if (isVirtualCity) {
                Manager.sharedInstance().virtualCityActivityClosed();
            }
        }

    }

    // WebClient
    // La classe WebClient a pour but d'intercepter les ressources demandées par la webview, afin de lancer les
    // activités voulues si la ressource est à intercepter

    public class WebClient extends WebViewClient {

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);

            // Each new page allows one partner interception again.
            interceptedUrl = false;

            view.getSettings().setDisplayZoomControls(false);

            view.getSettings().setLoadWithOverviewMode(true);
            view.getSettings().setUseWideViewPort(true);
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // Every requested URL is loaded in this same WebView and true is returned, so links
            // never leave the activity.
            view.loadUrl(url);

            return true;
        }

        @Override
        public void onLoadResource(WebView view, String url) {
            super.onLoadResource(view, url);

            // Called for every resource the page loads; only the first one holding
            // "partnerbox?id=" per page is handled.
            if (url.indexOf("partnerbox?id=") != -1) {
                if (!interceptedUrl) {
                    interceptedUrl = true;

                    // Takes the text after "?id=" up to "&lang", or to the end when there is no
                    // "&lang".
                    String partnerID = url.substring(url.indexOf("?id=") + 4);
                    if (partnerID.indexOf("&lang") != -1) partnerID = partnerID.substring(0, partnerID.indexOf("&lang"));

                    // The partner table, its id column and the object mapping all come from the
                    // gold partners type data.
                    TypeData typeData = Manager.sharedInstance().getTypeData(Constants.kTypePartnersGold);
                    // Single quotes in the id are doubled before it is placed in the SQL string
                    // literal; the query also exposes partners.feed_id as partnerID.
                    Generic generic = Database.sharedInstance().getGeneric("SELECT *,partners.feed_id AS partnerID FROM " + typeData.databaseTable + " WHERE " + typeData.databaseIDName + "='" + partnerID.replace("'", "''") + "'", typeData.genericMatchingObjectDatabase, typeData.mediaPictureGenericQuery);
                    Database.sharedInstance().queryGeneric(generic, typeData.genericMatchingObjectDatabase);

                    // No matching partner row, or an empty first name, opens no detail screen.
                    if (generic != null && !generic.name1.equals("")) {
                        // Started for a result so that onActivityResult reloads the page when the
                        // detail screen returns.
                        Intent intent = new Intent("ch.belletro.estavayer.view.DetailActivity");
                        intent.putExtra("typeData", typeData);
                        intent.putExtra("generic", generic);
                        startActivityForResult(intent, 0);
                    }
                }
            }
        }
    }
}
