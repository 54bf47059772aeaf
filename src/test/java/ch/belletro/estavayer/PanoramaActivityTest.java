/*
 * Opens the panorama screen with the extras Home puts on a panorama tile, then checks that the
 * title text, the header logo and the zoomable plan image are all shown. StubServer.buildData runs
 * first, so the app's data is in place before the screen is built.
 */
package ch.belletro.estavayer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import ch.belletro.estavayer.view.PanoramaActivity;

import com.ortiz.touch.TouchImageView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PanoramaActivityTest {

    @Test
    public void showsThePlanWithTitleAndLogo() throws Exception {
        StubServer.buildData();
        // The intent Home builds for a panorama tile
        Intent intent = new Intent("ch.belletro.estavayer.view.PanoramaActivity").putExtra("title", "Plan").putExtra("headerLogo", R.drawable.logo_region);
        // With an intent, buildActivity followed by setup runs create, start and resume, so the
        // views are filled from the extras before the asserts read them.
        PanoramaActivity panorama = Robolectric.buildActivity(PanoramaActivity.class, intent).setup().get();

        assertEquals("Plan", ((TextView) panorama.findViewById(R.id.titleTextView)).getText().toString());
        assertEquals(View.VISIBLE, panorama.findViewById(R.id.headerLogoImageView).getVisibility());
        // A drawable on the TouchImageView shows that the plan image was loaded.
        assertNotNull(((TouchImageView) panorama.findViewById(R.id.touchImageView)).getDrawable());
    }
}
