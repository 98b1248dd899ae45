/*
 * Supplies one centre-cropped image page for each of the 40 drawables in a fixed array to a
 * ViewPager. getCount reports the array length, and instantiateItem builds an ImageView for a
 * position and adds it to the container. That view is also the page key, which isViewFromObject
 * matches by identity and destroyItem removes.
 */
package com.galdetro.naturalbirdvoices;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

public class BirdPagerAdapter extends PagerAdapter {

    /**
     * Used only to build each page's ImageView, so it must stay valid while the pager asks for
     * pages.
     */
    Context context;

    // array of bird images
    private int[] birdImages = new int[] {
            R.drawable.bird_1,
            R.drawable.bird_2,
            R.drawable.bird_3,
            R.drawable.bird_4,
            R.drawable.bird_5,
            R.drawable.bird_6,
            R.drawable.bird_7,
            R.drawable.bird_8,
            R.drawable.bird_9,
            R.drawable.bird_10,
            R.drawable.bird_11,
            R.drawable.bird_12,
            R.drawable.bird_13,
            R.drawable.bird_14,
            R.drawable.bird_15,
            R.drawable.bird_16,
            R.drawable.bird_17,
            R.drawable.bird_18,
            R.drawable.bird_19,
            R.drawable.bird_20,
            R.drawable.bird_21,
            R.drawable.bird_22,
            R.drawable.bird_23,
            R.drawable.bird_24,
            R.drawable.bird_25,
            R.drawable.bird_26,
            R.drawable.bird_27,
            R.drawable.bird_28,
            R.drawable.bird_29,
            R.drawable.bird_30,
            R.drawable.bird_31,
            R.drawable.bird_32,
            R.drawable.bird_33,
            R.drawable.bird_34,
            R.drawable.bird_35,
            R.drawable.bird_36,
            R.drawable.bird_37,
            R.drawable.bird_38,
            R.drawable.bird_39,
            R.drawable.bird_40,
    };

    BirdPagerAdapter(Context context){

        this.context = context;
    }

    @Override
    public int getCount() {

        // The activity names page p as bird p+1 from its own 40-name list, so adding an image
        // without a name would make that lookup throw.
        return birdImages.length;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // The object from instantiateItem is the ImageView itself, so an identity check is
        // enough.
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        ImageView image = new ImageView(context);

        image.setScaleType(ImageView.ScaleType.CENTER_CROP);
        // Position indexes the array directly, for example page 0 shows bird_1.
        image.setImageResource(birdImages[position]);

        // Index -1 appends the view after the container's existing children.
        container.addView(image, -1);

        return image;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // The object is the ImageView that instantiateItem returned for this position, so the cast
        // holds.
        container.removeView((ImageView) object);
    }

}
