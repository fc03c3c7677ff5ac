/*
 * Helpers for screens: opening a journal or its description, reading the display size, hiding
 * system bars, tinting bitmaps, and picking the call a given API level supports for backgrounds
 * and image alpha. Several methods branch on Build.VERSION.SDK_INT. openJournal records a funnel
 * event and either calls startJournalActivity, which builds the Intent, or hands that call to
 * ActivityHelper.runWhenReady.
 */
package com.meldaro.kids.journal.util;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.meldaro.disney.sofia.R;
import com.meldaro.kids.journal.config.LanguageFlags;
import com.meldaro.kids.journal.tracking.funnel.FirstLaunchFunnelImpl;
import com.meldaro.kids.journal.catalog.StructuredCatalogActivity;
import com.meldaro.kids.journal.catalog.description.DescriptionFragment;
import com.meldaro.kids.journal.catalog.description.ViewSnapshot;
import com.meldaro.kids.journal.entity.JournalInfo;
import com.meldaro.kids.journal.helper.ActivityHelper;
import com.meldaro.kids.journal.viewer.JournalActivity;
import com.meldaro.kids.journal.viewer.ViewPagerScroller;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

public class ViewUtils {

   /**
    * English-only builds return without opening anything unless this is the China store. With an ad,
    * the journal starts only when the device is online, and only once runWhenReady runs it. Without
    * an ad, it starts at once.
    */
   public static void openJournal(final Activity activity, final String journalId, final boolean show_ad, final boolean show_text) {
      if (LanguageFlags.isEnglishOnly() && !AppUtils.isChinaStore()) {
         return;
      }

      // Recorded before any check below, so it counts even when the device is offline and nothing
      // opens.
      FirstLaunchFunnelImpl.getInstance().onJournalView();

      if (show_ad) {
         // A false result ends the call here without opening the journal.
         if (AppUtils.checkConnectionWithMessage(activity, R.string.dialog_online_error)) {

            ActivityHelper.runWhenReady(activity, new Runnable() {
               @Override
               public void run() {
                  startJournalActivity(activity, journalId, show_ad, show_text);
               }
            });
         }
      } else {
         startJournalActivity(activity, journalId, show_ad, show_text);
      }
   }

   /**
    * Passes the id and both flags as extras under journal_id, show_ad and show_text; on the
    * delayed path show_ad is always true.
    */
   private static void startJournalActivity(Activity activity, String journalId, boolean show_ad, boolean show_text) {
      Intent intent = new Intent(activity, JournalActivity.class);
      intent.putExtra("journal_id", journalId);
      intent.putExtra("show_ad", show_ad);
      intent.putExtra("show_text", show_text);
      activity.startActivity(intent);
   }

   /**
    * Maps the two known state codes to localized text; any other value, null included, comes back
    * unchanged.
    */
   public static CharSequence getDownloadStateText(Context context, String state) {
      if ("starting_download".equals(state)) {
         return context.getString(R.string.catalog_state_waiting);
      } else if ("unpacking".equals(state)) {
         return context.getString(R.string.catalog_state_installing);
      } else {
         return state;
      }
   }

   /**
    * From KitKat the size comes from getRealScreenSize and includes the system bars; earlier it is
    * the app's display metrics. The sides are then swapped into landscape, e.g. 1080x1920 becomes
    * 1920x1080.
    */
   public static Point getScreenSize(Context context) {
      Point screenSize;
      if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
         screenSize = getRealScreenSize(context);
      } else {
         WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
         Display display = wm.getDefaultDisplay();
         DisplayMetrics metrics = new DisplayMetrics();
         display.getMetrics(metrics);
         screenSize = new Point();
         screenSize.x = metrics.widthPixels;
         screenSize.y = metrics.heightPixels;
      }

      int width = Math.max(screenSize.x, screenSize.y);
      int height = Math.min(screenSize.x, screenSize.y);

      screenSize.x = width;
      screenSize.y = height;

      return screenSize;
   }

   // Reads the raw size through hidden Display methods; null if they are unavailable
   private static Point getRawDisplaySize(Display display) {
      Point result = null;
      Method mGetRawH;
      Method mGetRawW;
      try {
         mGetRawW = Display.class.getMethod("getRawWidth");
         mGetRawH = Display.class.getMethod("getRawHeight");
         result = new Point();
         result.x = (Integer) mGetRawW.invoke(display);
         result.y = (Integer) mGetRawH.invoke(display);
      } catch (Throwable ignored) {
         result = null;
      }

      return result;
   }

   /**
    * Tries getRealMetrics from API 17, the hidden raw-size methods from API 14, then getSize or
    * the older width and height calls. Unlike getScreenSize, it does not swap the sides.
    */
   public static Point getRealScreenSize(Context context) {
      Display display = ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
      Point result;
      if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
         result = new Point();
         DisplayMetrics metrics = new DisplayMetrics();
         display.getRealMetrics(metrics);
         result.x = metrics.widthPixels;
         result.y = metrics.heightPixels;
      } else {
         if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            Point tmpResult = getRawDisplaySize(display);
            if (tmpResult != null) {
               result = tmpResult;
               return result;
            }
         }

         result = new Point();
         if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR2) {
            display.getSize(result);
         } else {
            result.x = display.getWidth();
            result.y = display.getHeight();
         }
      }
      return result;
   }

   @SuppressLint("NewApi")
   public static void hideSystemUi(Activity activity) {
      // The KitKat branch must come before the Ice Cream Sandwich one, which would otherwise also
      // match API 19 and up and only dim the bars. Below Honeycomb nothing changes.
      if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB && Build.VERSION.SDK_INT < Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
         activity.getWindow().getDecorView().setSystemUiVisibility(View.STATUS_BAR_HIDDEN);
      } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
         activity.getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
               | View.SYSTEM_UI_FLAG_FULLSCREEN
               | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
      } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
         activity.getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LOW_PROFILE);
      }
   }

   /**
    * The activity must be a StructuredCatalogActivity because the click handler casts it; any
    * other type fails only when the button is clicked.
    */
   public static void setupLibraryButton(final Activity activity, FloatingActionButton button) {
      Bitmap bitmap = ViewUtils.tintBitmap(activity.getResources(), R.drawable.my_lib, Color.WHITE);
      button.setImageBitmap(bitmap);
      button.setOnClickListener(new View.OnClickListener() {
         @Override
         public void onClick(View v) {
            ((StructuredCatalogActivity) activity).showMyLib(v);
         }
      });
      button.setVisibility(View.VISIBLE);
   }

   /**
    * setBackground exists from API 16; earlier versions call the deprecated setBackgroundDrawable
    * instead.
    */
   public static void setBackgroundCompat(View view, Drawable background) {
      if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
         view.setBackground(background);
      } else {
         view.setBackgroundDrawable(background);
      }
   }

   /**
    * Resolves the attribute to a resource id through the theme, then reads the same attribute from
    * that resource; 0 is returned when no color is found. The TypedArray is recycled after use.
    */
   public static int resolveThemeColor(Context context, int attrId) {
      TypedValue typedValue = new TypedValue();
      context.getTheme().resolveAttribute(attrId, typedValue, true);

      int[] attributes = new int[] { attrId };
      TypedArray typedArray = context.obtainStyledAttributes(typedValue.resourceId, attributes);
      int color = typedArray.getColor(0, 0);

      typedArray.recycle();

      return color;
   }

   // Replaces the pager's private scroller field; failures are ignored
   public static void fixViewPagerScroller(ViewPager pager) {
      try {
         Field field = ViewPager.class.getDeclaredField("mScroller");
         field.setAccessible(true);
         field.set(pager, new ViewPagerScroller(pager.getContext()));
      } catch (NoSuchFieldException | IllegalArgumentException | IllegalAccessException e) {
      }
   }

   @SuppressLint("NewApi")
   public static void setImageAlphaCompat(int alpha, ImageView imageView) {
      // From API 16 only the drawable's alpha changes; older versions use ImageView.setAlpha(int).
      if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
         imageView.setImageAlpha(alpha);
      } else {
         imageView.setAlpha(alpha);
      }
   }

   public static void setImageOpaque(ImageView imageView) {
      setImageAlphaCompat(255, imageView);
   }

   public static void setImageFaded(ImageView imageView) {
      // 100 of 255 gives about 39% opacity; setImageOpaque restores 255.
      setImageAlphaCompat(100, imageView);
   }

   /**
    * A null imageView passes no snapshot. The fragment is added over R.id.container with the tag
    * description_fragment and a back stack entry, so Back removes it.
    */
   public static void showDescription(FragmentManager fragmentManager, ImageView imageView, JournalInfo info) {
      DescriptionFragment fragment = new DescriptionFragment(info, imageView == null ? null : new ViewSnapshot(imageView));
      FirstLaunchFunnelImpl.getInstance().onDescriptionView();
      FragmentTransaction tr = fragmentManager.beginTransaction();
      tr.add(R.id.container, fragment, "description_fragment");
      tr.addToBackStack(null);
      tr.commit();
   }

   /**
    * SRC_IN keeps each source pixel's alpha but replaces its color, giving the icon's shape filled
    * with one color on a new ARGB_8888 bitmap of the same size.
    */
   public static Bitmap tintBitmap(Resources resources, int imageResource, int color) {
      Bitmap bmp = BitmapFactory.decodeResource(resources, imageResource);
      Bitmap tint = Bitmap.createBitmap(bmp.getWidth(), bmp.getHeight(), Bitmap.Config.ARGB_8888);
      Canvas canvas = new Canvas();
      canvas.setBitmap(tint);
      Paint paint = new Paint();
      paint.setFilterBitmap(false);
      paint.setColorFilter(new PorterDuffColorFilter(color, PorterDuff.Mode.SRC_IN));
      canvas.drawBitmap(bmp, 0.0f, 0.0f, paint);

      return tint;
   }

}
