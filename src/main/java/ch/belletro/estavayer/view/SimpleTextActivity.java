/*
 * Shows a title, an optional header logo and a text, either as plain text or as HTML in a WebView,
 * all passed in as intent extras. An optional screenshot is placed behind the content. When a
 * source rectangle is given, the content grows out of that rectangle on open and shrinks back into
 * it on back. The result code is set only when the screen closes, after that shrink animation if
 * there is one.
 */
package ch.belletro.estavayer.view;

import android.animation.Animator;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.view.Display;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import ch.belletro.estavayer.Constants;
import ch.belletro.estavayer.R;
import ch.belletro.estavayer.singelton.Manager;
import ch.belletro.estavayer.util.BitmapScreenShot;

public class SimpleTextActivity extends Activity {

    private Context context;

    private ImageView screenImageView;
    private RelativeLayout screenView;
    private String title;
    private TextView titleTextView;
    private TextView textView;
    private WebView webView;
    private String text;
    private Boolean useWeb;
    private ImageView headerLogoImageView;
    private int headerLogoResource;
    private Bitmap screenBackgroundBitmap;
    private ImageView screenBackgroundImageView;

    /**
     * Rectangle the screen opens from, read as x, y, width and height; null turns off both
     * animations.
     */
    private int[] animationPreviousRect = null;
    /**
     * Start transform computed in initView and reused by onBackPressed, so closing plays the exact
     * reverse of opening.
     */
    float scaleX, scaleY, translateX, translateY;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_simple_text);
        context = this;

        Intent intent = getIntent();
        title = intent.getExtras().getString("title");
        // A headerLogo of 0 means no logo, and initView hides the image.
        headerLogoResource = intent.getIntExtra("headerLogo",0);
        text = intent.getExtras().getString("text");
        useWeb = intent.getExtras().getBoolean("useWeb");
        animationPreviousRect = getIntent().getIntArrayExtra("animationPreviousRect");

        // The screenshot comes from the shared BitmapScreenShot holder, so the caller must have
        // filled it before starting this screen.
        if (getIntent().getBooleanExtra("useBitmapScreenShot",false)) {
            screenBackgroundBitmap = BitmapScreenShot.sharedInstance().bitmap;
        } else {
            screenBackgroundBitmap = null;
        }

        initView();

    }

    private void initView() {

        screenView = (RelativeLayout)findViewById(R.id.screenView);
        // Kept hidden until the start transform is set, so the full-size view is never drawn
        // before the opening animation.
        screenView.setVisibility(View.INVISIBLE);

        screenImageView = (ImageView)findViewById(R.id.screenImageView);
        screenImageView.setImageResource(Manager.sharedInstance().generalBackgroundImage);

        screenBackgroundImageView = (ImageView)findViewById(R.id.screenBackgroundImageView);

        if (screenBackgroundBitmap != null) {
            screenBackgroundImageView.setImageDrawable(new BitmapDrawable(context.getResources(),screenBackgroundBitmap));
        }

        titleTextView = (TextView)findViewById(R.id.titleTextView);
        titleTextView.setText(title);

        headerLogoImageView = (ImageView)findViewById(R.id.headerLogoImageView);
        headerLogoImageView.setImageResource(headerLogoResource);

        if (headerLogoResource == 0) {
            headerLogoImageView.setVisibility(View.GONE);
        }

        textView = (TextView)findViewById(R.id.textView);
        textView.setText(text);

        // Web
        if (useWeb)
        {
            // The HTML is loaded against the raw resource folder, so relative links in the text
            // resolve to files in res/raw.
            textView.setVisibility(View.GONE);
            // Init WebView
            webView = (WebView) findViewById(R.id.webView);
            WebSettings webSettings = webView.getSettings();
            webSettings.setJavaScriptEnabled(true);

            webView.loadDataWithBaseURL("file:///android_res/raw/", text, "text/html", "utf-8", null);
        }

        if (animationPreviousRect != null) {

            Display display = getWindowManager().getDefaultDisplay();
            Point size = new Point();
            display.getSize(size);

            float screenWidth = size.x;
            float screenHeight = size.y;

            // The scale maps full screen size down to the rectangle size; for example, a 540 px
            // wide rectangle on a 1080 px wide screen gives 0.5.
            scaleX = (float)animationPreviousRect[2]/screenWidth;
            scaleY = (float)animationPreviousRect[3]/screenHeight;

            // The translation moves the view's centre onto the rectangle's centre. For example,
            // with x 100 and width 540 on a 1080 px screen, 100 - 540 + 270 gives -170.
            translateX = (int)(animationPreviousRect[0]-screenWidth/2.0+animationPreviousRect[2]/2.0);
            translateY = (int)(animationPreviousRect[1]-screenHeight/2.0+animationPreviousRect[3]/2.0);

            screenView.setScaleX(scaleX);
            screenView.setScaleY(scaleY);
            screenView.setTranslationX(translateX);
            screenView.setTranslationY(translateY);
            screenView.setAlpha(0);
            screenView.setVisibility(View.VISIBLE);

            // Animates from the rectangle back to the normal full-screen state with no transform.
            screenView.animate()
                    .alpha(1)
                    .translationX(0)
                    .translationY(0)
                    .scaleX(1)
                    .scaleY(1)
                    .setDuration(Constants.kHomeButtonAnimationSpeed);

        } else {

            screenView.setVisibility(View.VISIBLE);

        }
    }

    @Override
    public void onBackPressed() {

        if (animationPreviousRect != null) {

            // Runs the opening animation backwards. The result is set and the screen finished only
            // in onAnimationEnd, so the caller gets control after the view has shrunk.
            screenView.animate()
                    .alpha(0)
                    .translationX(translateX)
                    .translationY(translateY)
                    .scaleX(scaleX)
                    .scaleY(scaleY)
                    .setDuration(Constants.kHomeButtonAnimationSpeed)
                    .setListener(new Animator.AnimatorListener() {
                        @Override
                        public void onAnimationStart(Animator animation) { }

                        @Override
                        public void onAnimationEnd(Animator animation) {

                            Intent data = new Intent();
                            data.setData(Uri.parse(Constants.kSimpleTextActivityFinished));
                            setResult(RESULT_OK, data);
                            finish();
                        }

                        @Override
                        public void onAnimationCancel(Animator animation) { }

                        @Override
                        public void onAnimationRepeat(Animator animation) { }
                    });


        } else {

            // Without a rectangle, the screen closes at once with the same finished code.
            Intent data = new Intent();
            data.setData(Uri.parse(Constants.kSimpleTextActivityFinished));
            setResult(RESULT_OK, data);
            finish();

        }
    }
}
