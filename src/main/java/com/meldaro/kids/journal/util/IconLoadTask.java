/*
 * Loads a journal's catalog icon off the main thread and shows it in an ImageView, using one
 * memory cache shared by all tasks and keyed by journal id. execute takes the journal id, then the
 * language. The result goes to the view, or a placeholder goes there when no icon is found or the
 * task was cancelled.
 */
package com.meldaro.kids.journal.util;

import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.widget.ImageView;

import androidx.collection.LruCache;

import com.meldaro.disney.sofia.R;

import java.lang.ref.WeakReference;

public class IconLoadTask extends AsyncTask<String, Void, Bitmap> {

   /**
    * Held weakly, so a pending task does not keep a discarded view alive; if the view is gone, the
    * result is dropped.
    */
   private final WeakReference<ImageView> imageViewRef;

   public static LruCache<String, Bitmap> cache;
   
   static {
      // The budget is one eighth of the heap limit in KB, e.g. 64 MB gives 8192 KB, so sizeOf must
      // report KB too.
      final int maxMemory = (int) (Runtime.getRuntime().maxMemory() / 1024);

      final int cacheSize = maxMemory / 8;

      cache = new LruCache<String, Bitmap>(cacheSize) {
         @Override 
         protected int sizeOf(String key, Bitmap bitmap) { 
            int result;
            try {
               result = bitmap.getByteCount() / 1024;
            } catch (NoSuchMethodError e) {
               result = (bitmap.getRowBytes() * bitmap.getHeight()) / 1024;
            }
            return result; 
         } 
      }; 
   }

   public IconLoadTask(ImageView imageView) {
      imageViewRef = new WeakReference<ImageView>(imageView);
   }

   private Bitmap loadBitmap(String journalId, String language) {
      // Keyed by journal id only, so a cached icon is reused whatever language is requested.
      Bitmap result = cache.get(journalId);

      if (result == null) {
         result = CatalogFiles.loadIcon(journalId + "_icon.png", language);
         if (result != null) {
            cache.put(journalId, result);
         }
      }

      return result;
   }

   @Override
   protected Bitmap doInBackground(String... params) {
      return loadBitmap(params[0], params[1]);
   }

   @Override
   protected void onPostExecute(Bitmap icon) {
      if (isCancelled()) {
         icon = null;
      }

      if (imageViewRef != null) {
         final ImageView imageView = imageViewRef.get();
         if (imageView != null) {
            if (icon != null) {
               imageView.setImageBitmap(icon);
            } else {
               imageView.setImageResource(R.drawable.no_image);
            }
            imageView.requestLayout();
         }
      }
   }
}
