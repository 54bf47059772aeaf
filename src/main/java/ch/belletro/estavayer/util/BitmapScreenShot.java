package ch.belletro.estavayer.util;

import android.graphics.Bitmap;

/**
 * BitmapScreenShot 
 * 
 * A singelton to enable screen shot animation
 * 
 */
public class BitmapScreenShot {

    /**
     * screen shot bitmap
     */
    public Bitmap bitmap;

    /**
     * return the shared instance
     * 
     * @return the shared instance of the object
     */
    public static BitmapScreenShot sharedInstance() {
        // The holder class is loaded only on this first call, so the instance is created lazily,
        // and class initialization makes that creation thread safe without locking.
        return BitmapScreenShotHolder.instance;
    }

    /**
     * constructor
     */
    private BitmapScreenShot() {
    }

    /**
     * SingletonHolder
     */
    private static class BitmapScreenShotHolder {

        /**
         * One instance for the whole process, so a bitmap set by one activity can be read by the
         * next one it starts.
         */
        private static final BitmapScreenShot instance = new BitmapScreenShot();
    }

}
