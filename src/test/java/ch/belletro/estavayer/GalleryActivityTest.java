/*
 * Checks both ways into the picture gallery. A tap on a detail's media gallery passes the item's
 * picture URLs, and a trail's profile button passes one image file on the device. Each time, the
 * gallery's pager gets one page per image.
 */
package ch.belletro.estavayer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;

import ch.belletro.estavayer.singelton.Manager;
import ch.belletro.estavayer.view.DetailActivity;
import ch.belletro.estavayer.view.GalleryActivity;

import com.ortiz.touch.TouchImageView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class GalleryActivityTest {

    @Before
    public void buildData() throws Exception {
        StubServer.buildData();
    }

    /**
     * Sends a down and then an up at the same spot 10 ms apart, which the view's touch handling
     * reads as a tap rather than a drag.
     */
    private static void tap(View view) {
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_UP, 10, 10, 0));
    }

    @Test
    public void tapOnTheMediaGalleryShowsEveryPicture() throws Exception {
        DetailActivity detail = Screens.openDetail(6, "1001");
        tap(detail.findViewById(R.id.mediaGallery));

        Intent started = Screens.nextStartedActivity(detail);
        // Both pictures of the media 101 come through in order under imagesUrlArray.
        assertEquals(Arrays.asList("http://images.tourism.example/media/101/1.jpg", "http://images.tourism.example/media/101/2.jpg"), started.getStringArrayListExtra("imagesUrlArray"));
        GalleryActivity gallery = Screens.open(started);
        ViewPager pager = (ViewPager) gallery.findViewById(R.id.galleryViewPager);
        assertEquals(2, pager.getAdapter().getCount());
        // Each page is a zoomable TouchImageView rather than a plain image view.
        assertTrue(pager.getChildAt(0) instanceof TouchImageView);
    }

    @Test
    public void profileButtonShowsTheTrailProfileFile() throws Exception {
        DetailActivity detail = Screens.openDetail(7, "3001");
        detail.findViewById(R.id.profileButton).performClick();

        Intent started = Screens.nextStartedActivity(detail);
        // The image is marked local, since the path below is a file on the device rather than a
        // web address.
        assertTrue(started.getBooleanExtra("local", false));
        // The file is named after the trail's ID, 3001.png, inside the manager's profile folder.
        assertEquals(new File(Manager.sharedInstance().profileFolder, "3001.png").getAbsolutePath(), started.getStringArrayListExtra("imagesUrlArray").get(0));
        GalleryActivity gallery = Screens.open(started);
        assertEquals(1, ((ViewPager) gallery.findViewById(R.id.galleryViewPager)).getAdapter().getCount());
    }
}
