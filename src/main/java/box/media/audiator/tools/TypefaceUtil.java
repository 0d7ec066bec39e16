package box.media.audiator.tools;

import android.content.Context;
import android.graphics.Typeface;
import android.util.Log;

import java.lang.reflect.Field;

public class TypefaceUtil {

	/**
	 * Puts the font of the asset in place of the default typeface named by the Typeface field
	 * (for instance "SANS_SERIF"). A failure is logged and leaves the default in place.
	 */
	public static void overrideFont(Context context, String defaultFontName, String assetPath) {
		try {
			Typeface font = Typeface.createFromAsset(context.getAssets(), assetPath);
			Field field = Typeface.class.getDeclaredField(defaultFontName);
			field.setAccessible(true);
			field.set(null, font);
		} catch (Exception e) {
			Log.e("TypefaceUtil", "Can not set " + assetPath + " instead of " + defaultFontName, e);
		}
	}
}
