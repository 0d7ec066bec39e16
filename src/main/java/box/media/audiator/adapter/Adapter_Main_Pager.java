/*
 * Supplies the main screen's view pager with two tab fragments, the boost list and its results
 * list, each created once in the constructor. getItem returns those same instances and getCount is
 * the list size, two in every case. Tab labels are read from string resources through the
 * application context, so the optional titles array is kept but not used for them.
 */
package box.media.audiator.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import box.media.audiator.mp3.volume.boost.music.pro.Fragment_Booster_list;
import box.media.audiator.mp3.volume.boost.music.pro.Fragment_Booster_listResultor;
import box.media.audiator.mp3.volume.boost.music.pro.R;
import box.media.audiator.mp3.volume.boost.music.pro._INDEX_APPLICATION;

import java.util.ArrayList;
import java.util.List;

public class Adapter_Main_Pager extends FragmentStatePagerAdapter {
    CharSequence Titles[]; // This will Store the Titles of the Tabs which are Going to be passed when Pager Adapter is created
    private List<Fragment> fragments;
    public Adapter_Main_Pager(FragmentManager fm) {
        super(fm);
        // Both constructors build the same two fragments in the same order, which fixes position 0
        // as the boost tab and 1 as the output tab.
        fragments = new ArrayList<Fragment>();
        fragments.add(new Fragment_Booster_list());
        fragments.add(new Fragment_Booster_listResultor());
    }
    public Adapter_Main_Pager(FragmentManager fm, CharSequence mTitles[]) {
        super(fm);
        this.Titles = mTitles;

        fragments = new ArrayList<Fragment>();
        fragments.add(new Fragment_Booster_list());
        fragments.add(new Fragment_Booster_listResultor());
    }



    @Override
    public Fragment getItem(int position) {
            // A position of 2 or more throws IndexOutOfBoundsException, because the list has
            // exactly two entries.
            return this.fragments.get(position);
    }

    @Override
    public int getCount() {
        return this.fragments.size();
    }

    @Override
    public CharSequence getPageTitle(int position) {
        // Positions other than 0 and 1 leave the title as the empty string.
        String t = "";
        switch (position) {
            case 0: {
                t = _INDEX_APPLICATION._CONTEXT.getString(R.string.tab_strip_boost);
                break;
            }
            case 1: {
                t = _INDEX_APPLICATION._CONTEXT.getString(R.string.tab_strip_output);
                break;
            }

        }
        return t;

    }

}
