package ch.belletro.estavayer.view;

import android.app.Activity;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.Button;

import ch.belletro.estavayer.Constants;
import ch.belletro.estavayer.R;

/**
 * Introduction shown on the very first launch. Closing it stores kUserNotFirstLaunch, which
 * HomeActivity reads, so it is not shown again.
 */
public class WalkthroughActivity extends Activity {

    private Button closeButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_walkthrough);

        closeButton = (Button) findViewById(R.id.closeButton);
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // commit writes synchronously so the flag is stored before the next launch.
                PreferenceManager.getDefaultSharedPreferences(WalkthroughActivity.this).edit().putBoolean(Constants.kUserNotFirstLaunch, true).commit();
                // Only this button stores the flag. Leaving with Back finishes without it, so the
                // introduction shows again on the next launch.
                finish();
            }
        });
    }
}
