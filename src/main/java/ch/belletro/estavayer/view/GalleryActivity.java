/*
 * onCreate reads the two extras and hands them to GalleryPagerAdapter, which builds each page on
 * demand. instantiateItem makes a TouchImageView, has Picasso fill it from a file path or a URL,
 * adds it to the pager and returns the view itself as the page key. isViewFromObject therefore
 * compares by identity, and destroyItem removes that same view when the pager drops the page.
 */
package ch.belletro.estavayer.view;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;

import ch.belletro.estavayer.R;

import com.ortiz.touch.TouchImageView;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.util.ArrayList;

/**
 * Full-screen gallery: one zoomable page per image of the "imagesUrlArray" extra, read from the
 * web, or from files when the "local" extra is true. Back closes it.
 */
public class GalleryActivity extends Activity {

    private ViewPager galleryViewPager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_gallery);

        ArrayList<String> imagesUrlArray = getIntent().getStringArrayListExtra("imagesUrlArray");
        boolean local = getIntent().getBooleanExtra("local", false);

        galleryViewPager = (ViewPager) findViewById(R.id.galleryViewPager);
        // The adapter receives this activity as its Context, which both Picasso and the
        // TouchImageView use.
        galleryViewPager.setAdapter(new GalleryPagerAdapter(this, imagesUrlArray, local));
    }

    public class GalleryPagerAdapter extends PagerAdapter {

        private final Context context;
        private ArrayList<String> data;
        private boolean local;

        public GalleryPagerAdapter(Context context, ArrayList<String> data, boolean local) {
            this.context = context;
            this.data = data;
            this.local = local;
        }

        @Override
        public int getCount() {
            // The page count is the list size; if the imagesUrlArray extra is missing, data is
            // null and this throws.
            return data.size();
        }

        @Override
        public Object instantiateItem(ViewGroup collection, int position) {
            TouchImageView imageView = new TouchImageView(context, null);

            if (local) {
                // With local true each entry is a file path, otherwise a URL; either way the empty
                // placeholder shows while loading and the broken-image drawable shows on failure.
                Picasso.with(context).load(new File(data.get(position))).placeholder(R.drawable.placeholder_empty).error(R.drawable.placeholder_broken_image).into(imageView);
            } else {
                Picasso.with(context).load(data.get(position)).placeholder(R.drawable.placeholder_empty).error(R.drawable.placeholder_broken_image).into(imageView);
            }
            collection.addView(imageView);

            return imageView;
        }

        @Override
        public void destroyItem(ViewGroup collection, int position, Object view) {
            collection.removeView((View) view);
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }
    }
}
