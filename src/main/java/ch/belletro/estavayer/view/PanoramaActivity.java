/*
 * Shows a zoomable image, loaded from the raw resource "plan_post", in a TouchImageView. A title
 * and an optional header logo come from the intent. A background can come from the bitmap held by
 * the BitmapScreenShot singleton when the intent sets useBitmapScreenShot. If the intent gives
 * animationPreviousRect (x, y, width, height), the first window focus shrinks the screen view onto
 * that rect and animates it to full size. Back plays the reverse and then returns
 * kPanoramaActivityFinished to the caller.
 */
package ch.belletro.estavayer.view;

import android.animation.Animator;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.view.Display;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import ch.belletro.estavayer.Constants;
import ch.belletro.estavayer.R;
import ch.belletro.estavayer.singelton.Manager;
import ch.belletro.estavayer.util.BitmapScreenShot;

import com.ortiz.touch.TouchImageView;

import java.io.IOException;
import java.io.InputStream;

/**
 * PanoramaActivity
 * <p/>
 * display image
 */
public class PanoramaActivity extends Activity {

    // variable
    private Context context;
    /**
     * Title shown in the header, read from the intent extras.
     */
    private String title;
    /**
     * Header logo resource; 0, the default when absent, hides the logo.
     */
    private int headerLogoResource;

    private RelativeLayout screenView;
    private ImageView screenBackgroundImageView;
    private ImageView screenImageView;
    private TextView titleTextView;
    private ImageView headerLogoImageView;
    private TouchImageView touchImageView;

    /**
     * Shown behind the screen view; null when the caller did not ask for the screenshot.
     */
    private Bitmap screenBackgroundBitmap;
    /**
     * Start rectangle of the opening animation as x, y, width, height; null means no animation
     * either way.
     */
    private int[] animationPreviousRect = null;
    /**
     * Computed once when the window first gains focus and reused by onBackPressed, so closing
     * returns to the exact rect it opened from.
     */
    float scaleX, scaleY, translateX, translateY;

    /**
     * Guards onWindowFocusChanged, which can run each time focus changes, so the opening animation
     * plays once.
     */
    private Boolean viewLoaded = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // get view
        setContentView(R.layout.activity_panorama);
        this.context = this;

        // init var from intent
        final Intent intent = getIntent();
        title = intent.getExtras().getString("title");
        headerLogoResource = intent.getIntExtra("headerLogo", 0);
        animationPreviousRect = intent.getIntArrayExtra("animationPreviousRect");
        boolean useBitmapScreenShot = intent.getBooleanExtra("useBitmapScreenShot", false);
        if (useBitmapScreenShot) {
            // The bitmap is whatever another screen last stored in the shared singleton; it is
            // read without copying.
            screenBackgroundBitmap = BitmapScreenShot.sharedInstance().bitmap;
        }
        else{
            screenBackgroundBitmap = null;
        }

        // init views
        initView();
    }

    private void initView() {
        // find screen view
        screenView = (RelativeLayout) findViewById(R.id.screenView);

        // populate and set screen background image background
        screenBackgroundImageView = (ImageView) findViewById(R.id.screenBackgroundImageView);
        if (screenBackgroundBitmap != null)
            screenBackgroundImageView.setImageDrawable(new BitmapDrawable(context.getResources(), screenBackgroundBitmap));

        // set general screen background image
        screenImageView = (ImageView) findViewById(R.id.screenImageView);
        screenImageView.setImageResource(Manager.sharedInstance().generalBackgroundImage);

        // populate and set title text view
        titleTextView = (TextView) findViewById(R.id.titleTextView);
        titleTextView.setText(title);

        // popuplate and set header logo image view
        headerLogoImageView = (ImageView) findViewById(R.id.headerLogoImageView);
        headerLogoImageView.setImageResource(headerLogoResource);

        // hide logo in case logo is 0
        if (headerLogoResource == 0)
            headerLogoImageView.setVisibility(View.GONE);

        // retrieve current image
        String fileName = "plan_post";
        // The raw resource is looked up by name at runtime instead of through R.raw.
        int resID = context.getResources().getIdentifier(fileName, "raw", context.getPackageName());
        Drawable d = null;
        // try-with-resources closes the stream; if reading fails, d stays null and the
        // TouchImageView gets no image.
        try (InputStream planStream = context.getResources().openRawResource(resID)) {
            d = Drawable.createFromStream(planStream, fileName);
        } catch (IOException e) {
            e.printStackTrace();
        }

        // use custom zoom image view for image display
        touchImageView = (TouchImageView) findViewById(R.id.touchImageView);
        touchImageView.setImageDrawable(d);
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        // The display size is read here, not in onCreate, and only on the first call.
        if (!viewLoaded) {
            // retrieve display size
            Display display = getWindowManager().getDefaultDisplay();
            Point displaySize = new Point();
            display.getSize(displaySize);
            int windowWidth = displaySize.x;
            int windowHeight = displaySize.y;

            // animate screen view only if previous presentation
            if (animationPreviousRect != null) {
                // compute animation parameters
                scaleX = (float) animationPreviousRect[2] / windowWidth;
                // Scale is the rect's size over the window's. For example, a 1080x1920 window and
                // rect [100,200,540,960] give scaleX and scaleY of 0.5.
                scaleY = (float) animationPreviousRect[3] / windowHeight;
                // The offset moves the view's centre onto the rect's centre. In the same example,
                // translateX = 100 - 540 + 270 = -170 and translateY = 200 - 960 + 480 = -280.
                translateX = (int) (animationPreviousRect[0] - windowWidth / 2. + animationPreviousRect[2] / 2.);
                translateY = (int) (animationPreviousRect[1] - windowHeight / 2. + animationPreviousRect[3] / 2.);

                // animate
                screenView.setScaleX(scaleX);
                screenView.setScaleY(scaleY);
                screenView.setTranslationX(translateX);
                screenView.setTranslationY(translateY);
                // The view starts transparent at the rect and fades in while growing to full size.
                screenView.setAlpha(0f);
                screenView.setVisibility(View.VISIBLE);

                screenView.animate()
                        .alpha(1f)
                        .translationX(0)
                        .translationY(0)
                        .scaleX(1f)
                        .scaleY(1f)
                        .setDuration(Constants.kHomeButtonAnimationSpeed).setListener(new Animator.AnimatorListener() {
                    @Override
                    public void onAnimationStart(Animator animation) {

                    }

                    @Override
                    public void onAnimationEnd(Animator animation) {
                        // disable listener
                        screenView.animate().setListener(null);
                    }

                    @Override
                    public void onAnimationCancel(Animator animation) {

                    }

                    @Override
                    public void onAnimationRepeat(Animator animation) {

                    }
                });
            }

            // make sure animation occur only once
            viewLoaded = true;
        }
    }

    //
    // back arrow button management
    //
    @Override
    public void onBackPressed() {
        // With a start rect, the view shrinks back to the saved scale and offset while fading out.
        // The result is set and the activity finishes only when that animation ends.
        if (animationPreviousRect != null) {
            screenView.animate()
                    .alpha(0f)
                    .translationX(translateX)
                    .translationY(translateY)
                    .scaleX(scaleX)
                    .scaleY(scaleY)
                    .setDuration(Constants.kHomeButtonAnimationSpeed).setListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animation) {

                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    // return child activity result
                    Intent result = new Intent();
                    result.setData(Uri.parse(Constants.kPanoramaActivityFinished));
                    setResult(RESULT_OK, result);
                    finish();
                }

                @Override
                public void onAnimationCancel(Animator animation) {

                }

                @Override
                public void onAnimationRepeat(Animator animation) {

                }
            });
        } else {
            // return child activity result
            Intent result = new Intent();
            // Without a start rect, the same result Uri is returned right away.
            result.setData(Uri.parse(Constants.kPanoramaActivityFinished));
            setResult(RESULT_OK, result);
            finish();
        }

    }

}
