/*
 * Supplies a view pager with three file-selection tab fragments, built once in the constructor and
 * all given the same multi-select flag. getItem returns the fragments kept in the list, and
 * instantiateItem replaces a list entry with whatever fragment the framework hands back, so the
 * list tracks the tabs actually shown. Tab labels come from string resources through the
 * application context; the titles passed to the constructor are stored but are not what
 * getPageTitle returns.
 */
package box.media.audiator.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.view.ViewGroup;

import box.media.audiator.mp3.volume.boost.music.pro.R;
import box.media.audiator.mp3.volume.boost.music.pro._INDEX_APPLICATION;

import java.util.ArrayList;
import java.util.List;

import paul.arian.fileselector.FileTabOneSdcardFrg;
import paul.arian.fileselector.FileTabThreeMediaFrg;
import paul.arian.fileselector.FileTabTwoMediaFrg;

public class Adapter_File_Pager extends FragmentStatePagerAdapter {
		private List<Fragment> fragments;
		public CharSequence Titles[];
		public boolean multiMode = false;

		public Adapter_File_Pager(FragmentManager fm, CharSequence mTitles[], boolean multiMode) {
			super(fm);
			this.multiMode = multiMode;
			this.Titles = mTitles;

			// The order of insertion fixes the tab positions 0, 1 and 2 that getPageTitle matches
			// by index.
			fragments = new ArrayList<Fragment>();
			fragments.add(new FileTabOneSdcardFrg(this.multiMode));
			fragments.add(new FileTabTwoMediaFrg(this.multiMode));
			fragments.add(new FileTabThreeMediaFrg(this.multiMode));
		}

		@Override
		public Fragment getItem(int position) {
			// Positions outside 0 to 2 throw IndexOutOfBoundsException, since the list always
			// holds exactly three fragments.
			return fragments.get(position);
		}

		/**
		 * A tab that the framework restored after a recreation takes the place of the new one, so
		 * getItem returns the fragment that is shown.
		 */
		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			Fragment fragment = (Fragment) super.instantiateItem(container, position);
			fragments.set(position, fragment);
			return fragment;
		}

		@Override
		public int getCount() {
			return this.fragments.size();
		}

		@Override
		public CharSequence getPageTitle(int position) {
			// Any position other than 0, 1 or 2 falls through the switch and yields an empty
			// title.
			String t = "";
			switch (position) {
				case 0: {
					t = _INDEX_APPLICATION._CONTEXT.getString(R.string.tab_strip_file_sdcard);
					break;
				}
				case 1: {
					t = _INDEX_APPLICATION._CONTEXT.getString(R.string.tab_strip_file_media);
					break;
				}
				case 2: {
					t = _INDEX_APPLICATION._CONTEXT.getString(R.string.tab_strip_file_video);
					break;
				}
			}
			return t;

		}

	}
