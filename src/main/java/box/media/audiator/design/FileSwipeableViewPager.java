/*
 * A ViewPager subclass that only forwards both standard constructors to ViewPager and adds no
 * behaviour of its own.
 */
package box.media.audiator.design;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;

public class FileSwipeableViewPager extends ViewPager {
	public FileSwipeableViewPager(Context context) {
		super(context);
	}

	public FileSwipeableViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
