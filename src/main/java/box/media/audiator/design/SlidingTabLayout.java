/*
 * The page listener that setViewPager adds calls TabStrip.move on every scroll and selection,
 * which stores the page position and fraction, marks the tab nearest that point as selected,
 * scrolls the strip so the current tab sits in the middle, and asks for a redraw; TabStrip.onDraw
 * then places the indicator from those two stored values. The pager must already have its adapter
 * when setViewPager runs, since the tabs are built from its page count and titles, and
 * setDistributeEvenly only counts if it is called before that.
 */
package box.media.audiator.design;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * A tab strip for a ViewPager: one tab per page title, a tap selects its page, and an indicator in
 * the colorizer's colour marks the selected tab and follows page changes.
 */
public class SlidingTabLayout extends HorizontalScrollView {

	/**
	 * Gets the position of the tab the indicator starts from, which during a scroll is the left
	 * tab of the two.
	 */
	public interface TabColorizer {
		int getIndicatorColor(int position);
	}

	private final TabStrip mTabStrip;
	private ViewPager mViewPager;
	/**
	 * Read only while setViewPager builds the tabs, so changing it later leaves the existing tabs
	 * as they are.
	 */
	private boolean mDistributeEvenly;

	public SlidingTabLayout(Context context) {
		this(context, null);
	}

	public SlidingTabLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		setHorizontalScrollBarEnabled(false);
		// Makes the strip at least as wide as this view, so that evenly weighted tabs share the
		// whole width.
		setFillViewport(true);
		mTabStrip = new TabStrip(context);
		addView(mTabStrip, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
	}

	public void setDistributeEvenly(boolean distributeEvenly) {
		mDistributeEvenly = distributeEvenly;
	}

	public void setCustomTabColorizer(TabColorizer tabColorizer) {
		mTabStrip.colorizer = tabColorizer;
		mTabStrip.invalidate();
	}

	public void setViewPager(ViewPager viewPager) {
		// Clears the tabs of an earlier call, so a second call replaces the tabs instead of adding
		// to them.
		mTabStrip.removeAllViews();
		mViewPager = viewPager;
		viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
				// positionOffset runs from 0 to 1 as the pager moves from page position toward
				// position + 1.
				mTabStrip.move(position, positionOffset);
			}

			@Override
			public void onPageSelected(int position) {
				mTabStrip.move(position, 0f);
			}
		});
		PagerAdapter adapter = viewPager.getAdapter();
		float density = getResources().getDisplayMetrics().density;
		// Selected tabs get white text and the others get white with alpha 0xB3, so the selected
		// one stands out.
		ColorStateList textColors = new ColorStateList(new int[][]{{android.R.attr.state_selected}, {}},
				new int[]{Color.WHITE, 0xB3FFFFFF});
		for (int i = 0; i < adapter.getCount(); i++) {
			TextView tab = new TextView(getContext());
			tab.setText(adapter.getPageTitle(i));
			tab.setGravity(Gravity.CENTER);
			tab.setAllCaps(true);
			tab.setTypeface(Typeface.DEFAULT_BOLD);
			tab.setTextColor(textColors);
			// The padding is given in dp and turned into pixels; at density 2 it is 32 px on the
			// sides and 28 px above and below.
			tab.setPadding((int) (16 * density), (int) (14 * density), (int) (16 * density), (int) (14 * density));
			final int position = i;
			tab.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					mViewPager.setCurrentItem(position);
				}
			});
			mTabStrip.addView(tab, mDistributeEvenly
					? new LinearLayout.LayoutParams(0, LayoutParams.MATCH_PARENT, 1f)
					: new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
		}
		// Matches the selected tab and the indicator to the pager's current page before any scroll
		// happens.
		mTabStrip.move(viewPager.getCurrentItem(), 0f);
	}

	/**
	 * The row of tabs; draws the indicator under the selected tab, sliding with the page offset.
	 */
	private class TabStrip extends LinearLayout {
		TabColorizer colorizer;
		private int position;
		private float offset;
		private final Paint paint = new Paint();

		TabStrip(Context context) {
			super(context);
			setWillNotDraw(false);
		}

		void move(int position, float offset) {
			this.position = position;
			this.offset = offset;
			for (int i = 0; i < getChildCount(); i++) {
				// Rounds to the nearest tab: with position 1, an offset of 0.4 keeps tab 1
				// selected and an offset of 0.6 selects tab 2.
				getChildAt(i).setSelected(i == Math.round(position + offset));
			}
			if (position < getChildCount()) {
				View tab = getChildAt(position);
				// Scrolls so the tab sits in the middle: a tab with left 400 and width 200 in a
				// 600 px view gives 400 - 200 = 200. The offset is not used, so the scroll moves
				// one page at a time.
				SlidingTabLayout.this.smoothScrollTo(tab.getLeft() - (SlidingTabLayout.this.getWidth() - tab.getWidth()) / 2, 0);
			}
			invalidate();
		}

		@Override
		protected void onDraw(Canvas canvas) {
			if (position >= getChildCount()) return;
			View tab = getChildAt(position);
			float left = tab.getLeft(), right = tab.getRight();
			// Moves both edges by the offset toward the next tab: with offset 0.25, edges 0 and
			// 100, and a next tab at 100 and 250, the bar runs from 25 to 137.5.
			if (offset > 0f && position < getChildCount() - 1) {
				View next = getChildAt(position + 1);
				left += offset * (next.getLeft() - left);
				right += offset * (next.getRight() - right);
			}
			paint.setColor(colorizer != null ? colorizer.getIndicatorColor(position) : Color.WHITE);
			// Draws a 3 dp bar along the bottom edge of the strip.
			float thickness = 3 * getResources().getDisplayMetrics().density;
			canvas.drawRect(left, getHeight() - thickness, right, getHeight(), paint);
		}
	}
}
