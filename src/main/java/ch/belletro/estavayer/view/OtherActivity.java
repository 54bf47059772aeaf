/*
 * initView wires the screen: the background comes from Manager and the contact button opens an
 * e-mail draft. The home, search and favorite buttons call finishAndGoTo, which puts a code in the
 * result Intent's data and finishes. The map button instead opens the map on top, without
 * finishing. onBackPressed works through the exit flag, which a first press sets and a Handler
 * clears 4000 ms later.
 */
package ch.belletro.estavayer.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.Toast;

import ch.belletro.estavayer.Constants;
import ch.belletro.estavayer.R;
import ch.belletro.estavayer.singelton.Manager;

/**
 * Fourth tab of the navigation bar: the contact entry. The bar buttons finish with a result code
 * that tells RootActivity where to go next.
 */
public class OtherActivity extends Activity {

    private Context context;
    private ImageView screenBackgroundImageView;
    private ImageButton homeButton;
    private ImageButton mapButton;
    private ImageButton searchButton;
    private ImageButton favoriteButton;
    private ImageButton otherButton;
    private Button contactButton;

    /**
     * Set by a first back press and cleared by the delayed Runnable; both run on the main thread
     * through the Handler created in onBackPressed.
     */
    private Boolean exit = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_other);
        context = this;
        initView();
    }

    private void initView() {
        screenBackgroundImageView = (ImageView) findViewById(R.id.screenBackgroundImageView);
        screenBackgroundImageView.setImageResource(Manager.sharedInstance().generalBackgroundImage);

        // Contact: an e-mail to the tourist office
        contactButton = (Button) findViewById(R.id.contactButton);
        contactButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The recipient comes from the mailto: data and the subject from the contact
                // string resource.
                Intent intent = new Intent(Intent.ACTION_SENDTO);
                intent.setType("text/plain");
                intent.putExtra(Intent.EXTRA_SUBJECT, context.getString(R.string.contact));
                intent.setData(Uri.parse("mailto:" + Constants.kUrlContact)); // only email apps
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);
            }
        });

        homeButton = (ImageButton) findViewById(R.id.homeButton);
        homeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finishAndGoTo(Constants.kCurrentActivityFinishedGoToHome);
            }
        });

        mapButton = (ImageButton) findViewById(R.id.mapButton);
        mapButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The map opens by action name on top of this tab; this activity stays, so leaving
                // the map comes back here.
                startActivity(new Intent("ch.belletro.estavayer.view.MapActivity"));
            }
        });

        searchButton = (ImageButton) findViewById(R.id.searchButton);
        searchButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finishAndGoTo(Constants.kCurrentActivityFinishedGoToSearch);
            }
        });

        favoriteButton = (ImageButton) findViewById(R.id.favoriteButton);
        favoriteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finishAndGoTo(Constants.kCurrentActivityFinishedGoToFavorite);
            }
        });

        // This tab is open: its button does nothing
        otherButton = (ImageButton) findViewById(R.id.otherButton);
        otherButton.setBackgroundResource(R.drawable.navigation_boussole_on);

        // When Manager reports a new favorite, the favorites button shows the selected star
        // instead of its layout background.
        if (Manager.sharedInstance().hasNewFavorite) {
            favoriteButton.setBackgroundResource(R.drawable.navigation_etoile_selected);
        }
    }

    /**
     * The code travels as the data Uri of the result Intent, with RESULT_OK; a receiver can read
     * it back with getDataString, for example kCurrentActivityFinishedGoToHome for the home
     * button.
     */
    private void finishAndGoTo(String code) {
        Intent data = new Intent();
        data.setData(Uri.parse(code));
        setResult(RESULT_OK, data);
        finish();
    }

    @Override
    public void onBackPressed() {
        // A second back press within 4000 ms ends the whole process; the first only shows a hint.
        if (exit) {
            // The task moves to the background and the activity finishes before the process is
            // killed, which ends every activity and thread of the app at once.
            moveTaskToBack(true);
            finish();
            android.os.Process.killProcess(android.os.Process.myPid());
        } else {
            Toast.makeText(this, context.getString(R.string.quit_app), Toast.LENGTH_SHORT).show();
            exit = true;
            // The Handler is bound to the main thread's looper, so the reset runs there 4000 ms
            // after the hint.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    exit = false;
                }
            }, 4000);
        }
    }
}
