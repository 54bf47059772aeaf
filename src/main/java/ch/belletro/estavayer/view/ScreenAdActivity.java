/*
 * Shows a full-screen ad picked at random from the gold-partner entries, then returns to
 * RootActivity. onCreate schedules an automatic close after kTimeFullScreenAd milliseconds, and
 * the close button cancels that timer before closing. Both paths end in close(), which sets a
 * result URI that RootActivity.onActivityResult maps to the home screen. The back button is
 * ignored, so the button and the timer are the only ways out.
 */
package ch.belletro.estavayer.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;

import ch.belletro.estavayer.Constants;
import ch.belletro.estavayer.R;
import ch.belletro.estavayer.object.GenericShort;
import ch.belletro.estavayer.singelton.Manager;

import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.Random;

public class ScreenAdActivity extends Activity {

    private Context context;

    private ImageView screenAdImageView;
    private ImageButton closeButton;

    /**
     * Handler and Runnable are kept as fields so the pending auto-close can be cancelled by the
     * close button and in onDestroy.
     */
    private Handler closeHandler;
    private Runnable closeHandlerRunnable;

// -------------------------------------------------------------------------------------------------
// INIT
// -------------------------------------------------------------------------------------------------

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_screen_ad);

        context = this;

        closeHandler = new Handler();
        closeHandlerRunnable = new Runnable() {
            @Override
            public void run() {
                close();
            }
        };
        closeHandler.postDelayed(closeHandlerRunnable, Constants.kTimeFullScreenAd); //Automatic close after 10 sec.

        initView();
    }

    private void initView() {
        screenAdImageView = (ImageView) findViewById(R.id.screenAdImageView);
        closeButton = (ImageButton) findViewById(R.id.closeButton);
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Removing the pending auto-close first keeps close() from running a second time
                // after the button has already finished the activity.
                closeHandler.removeCallbacks(closeHandlerRunnable);
                close();
            }
        });

        ArrayList<GenericShort> genericShortAdList = new ArrayList<GenericShort>();
        //Pick up a random genericShort from the PARTNERS_GOLD type data:
        for (GenericShort genericShort : Manager.sharedInstance().getTypeData(Constants.kTypePartnersGold).genericShortArray) {
            genericShortAdList.add(genericShort);
        }
        if (genericShortAdList.size() > 0) {
            Random random = new Random();
            // nextInt(size) returns an index from 0 to size - 1, so every entry has the same
            // chance.
            GenericShort genericShortAd = genericShortAdList.get(random.nextInt(genericShortAdList.size()));
            if (genericShortAd != null) {
                int index = genericShortAd.thumbnailUrl.lastIndexOf("/");
                // Everything after the last slash is replaced, because StringBuilder.replace
                // clamps the end index to the length; for example ".../logo/thumb.png" becomes
                // ".../logo/640x960.png".
                String logoImageUrl = new StringBuilder(genericShortAd.thumbnailUrl).replace(index + 1, genericShortAd.thumbnailUrl.length() + index, "640x960.png").toString();
                // Picasso loads the image asynchronously and shows the empty placeholder both
                // while loading and if the load fails.
                Picasso.with(context)
                        .load(logoImageUrl)
                        .placeholder(R.drawable.placeholder_empty)
                        .error(R.drawable.placeholder_empty)
                        .fit()
                        .centerCrop()
                        .into(screenAdImageView);
            }
        }
    }

// -------------------------------------------------------------------------------------------------
// CALLBACK METHODS
// -------------------------------------------------------------------------------------------------

    @Override
    public void onBackPressed() {
        //==> disable back button in this activity.
    }

    @Override
    protected void onDestroy() {
        closeHandler.removeCallbacks(closeHandlerRunnable);
        super.onDestroy();
    }

    /**
     * The result URI string is the kScreenAdActivityFinished code that
     * RootActivity.onActivityResult compares against to open the home screen.
     */
    private void close() {
        Intent i = new Intent();
        i.setData(Uri.parse(Constants.kScreenAdActivityFinished));
        setResult(RESULT_OK, i);
        finish();
    }

}
