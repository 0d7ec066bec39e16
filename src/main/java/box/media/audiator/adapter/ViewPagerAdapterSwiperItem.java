package box.media.audiator.adapter;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

/**
 * Pages the two children that a row's ViewPagerHBS holds in its layout: the card, then the panel
 * behind it.
 */
public class ViewPagerAdapterSwiperItem extends PagerAdapter {

    @Override
    public Object instantiateItem(ViewGroup collection, int position) {
        return collection.getChildAt(position);
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // Both pages stay in the row.
    }

    @Override
    public int getCount() {
        return 2;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }
}
