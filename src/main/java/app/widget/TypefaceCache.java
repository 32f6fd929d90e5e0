/*
 * Loads a font from assets by name, as fonts/<name>.ttf, and keeps it in a process-wide map so
 * each name is loaded once.
 */
package app.widget;

import android.content.Context;
import android.graphics.Typeface;

import androidx.collection.SimpleArrayMap;

public class TypefaceCache {

  private static final SimpleArrayMap<String, Typeface> typefaceCache =
    new SimpleArrayMap<String, Typeface>();

  public static Typeface getTypeface(Context context, String typefaceName) {
    // Locking the map makes check, create and put one step, so threads asking for the same name
    // create one typeface.
    synchronized (typefaceCache) {
      if (!typefaceCache.containsKey(typefaceName)) {
        Typeface t = Typeface.createFromAsset(context.getAssets(),
            String.format("fonts/%s.ttf", typefaceName));
        typefaceCache.put(typefaceName, t);
      }
      return typefaceCache.get(typefaceName);
    }
  }
}
