package box.media.audiator.design;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The tab strip of the file picker: the same widget as SlidingTabLayout.
 */
public class SlidingTabLayoutFile extends SlidingTabLayout {
	public SlidingTabLayoutFile(Context context) {
		super(context);
	}

	public SlidingTabLayoutFile(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
