/*
 * Rectangle and scale math for placing an image of one aspect ratio on a surface of another, plus
 * picking the closest Device entry for a screen size. The fit and crop methods return integer
 * Bounds, while scaleToFit returns a float scale with offsets. Ratios come from float division, so
 * a zero height or size gives infinite or NaN results.
 */
package com.meldaro.kids.journal.util;

import com.meldaro.kids.journal.entity.enums.Device;
import com.meldaro.kids.journal.entity.enums.ElementAlign;

import java.util.List;

public class LayoutCalculator {

   /**
    * A uniform scale plus the float margins that center the scaled image.
    */
   public static class ScaleOffset {
      public float scale;
      public float offsetX;
      public float offsetY;
   }

   /**
    * The placed rectangle in surface pixels: top-left offset and size.
    */
   public static class Bounds {
      public int offsetX;
      public int offsetY;
      public int width;
      public int height;
   }

   /**
    * Letterboxes the image inside the surface. Example: surface 1000x500 (ratio 2), image 800x600
    * (ratio 1.33): height 500, width round(666.7)=667, and offsetX (1000-667)/2=166 by integer
    * division.
    */
   public static Bounds fitBounds(int surfaceWidth, int surfaceHeight, int imageWidth, int imageHeight) {
      Bounds result = new Bounds();

      float surfaceRatio = 1.0f * surfaceWidth / surfaceHeight;
      float imageRatio = 1.0f * imageWidth / imageHeight;

      if (imageRatio > surfaceRatio) {
         result.width = surfaceWidth;
         result.height = Math.round(surfaceWidth / imageRatio);
         result.offsetX = 0;
         result.offsetY = (surfaceHeight - result.height) / 2;
      } else {
         result.height = surfaceHeight;
         result.width = Math.round(surfaceHeight * imageRatio);
         result.offsetY = 0;
         result.offsetX = (surfaceWidth - result.width) / 2;
      }

      return result;
   }

   public static Bounds cropBounds(int imageWidth, int imageHeight, int surfaceWidth, int surfaceHeight) {
      return cropBoundsAligned(ElementAlign.DEFAULT, imageWidth, imageHeight, surfaceWidth, surfaceHeight);
   }

   /**
    * Finds the largest rectangle with the image's ratio that fits in the surface, centers it with
    * rounded offsets, then moves it along the axis that has spare room according to align.
    * Example: surface 1000x500, image 400x400: 500x500 at offsetX 250; RIGHT gives 500, LEFT gives
    * 0, and other values keep it centered.
    */
   public static Bounds cropBoundsAligned(ElementAlign align, int imageWidth, int imageHeight, int surfaceWidth, int surfaceHeight) {
      Bounds result = new Bounds();

      float surfaceRatio = 1.0f * surfaceWidth / surfaceHeight;
      float imageRatio = 1.0f * imageWidth / imageHeight;

      if (surfaceRatio > imageRatio) {
         result.height = surfaceHeight;
         result.width = Math.round(surfaceHeight * imageRatio);
      } else {
         result.width = surfaceWidth;
         result.height = Math.round(surfaceWidth / imageRatio);
      }

      result.offsetX = Math.round((float)(surfaceWidth - result.width) / 2);
      result.offsetY = Math.round((float)(surfaceHeight - result.height) / 2);

      // A zero horizontal margin means any spare room is vertical, so only the top and bottom
      // aligns apply; the next branch mirrors this for the sides.
      if (result.offsetX == 0) {
         if (align == ElementAlign.TOP_LEFT || align == ElementAlign.TOP || align == ElementAlign.TOP_RIGHT) {
            result.offsetY = 0;
         } else if (align == ElementAlign.BOTTOM_LEFT || align == ElementAlign.BOTTOM || align == ElementAlign.BOTTOM_RIGHT) {
            result.offsetY = surfaceHeight - result.height;
         }
      } else if (result.offsetY == 0) {
         if (align == ElementAlign.TOP_LEFT || align == ElementAlign.LEFT || align == ElementAlign.BOTTOM_LEFT) {
            result.offsetX = 0;
         } else if (align == ElementAlign.TOP_RIGHT || align == ElementAlign.RIGHT || align == ElementAlign.BOTTOM_RIGHT) {
            result.offsetX = surfaceWidth - result.width;
         }
      }


      return result;
   }

   /**
    * Takes the smaller of the two axis scales so the whole image fits. Example: surface 1000x500,
    * image 800x600: scaleX 1.25, scaleY 0.833, so scale 0.833 and offsetX (1000-666.7)/2=166.7.
    * Equal scales take the first branch.
    */
   public static ScaleOffset scaleToFit(int surfaceWidth, int surfaceHeight, int imageWidth, int imageHeight) {
      ScaleOffset result = new ScaleOffset();

      float scaleX = 1.0f * surfaceWidth / imageWidth;
      float scaleY = 1.0f * surfaceHeight / imageHeight;

      if (scaleY <= scaleX) {
         result.scale = scaleY;
         result.offsetX = (surfaceWidth - result.scale * imageWidth) / 2;
         result.offsetY = 0;
      } else {
         result.scale = scaleX;
         result.offsetX = 0;
         result.offsetY = (surfaceHeight - result.scale * imageHeight) / 2;
      }

      return result;
   }

   /**
    * Swaps the sides so w is the longer one, then returns the device with exactly that size if the
    * list has one.
    */
   public static Device findDevice(int width, int height) {
      int w, h;
      if (height > width) {
         w = height;
         h = width;
      } else {
         h = height;
         w = width;
      }

      List<Device> devices = Device.getBuildDevices();

      for (Device device : devices) {
         if (device.width == w && device.height == h) {
            return device;
         }
      }

      // First device larger than the screen, or the last one if none is larger
      Device result = Device.ANDROID_SMALL;
      for (Device device : devices) {
         result = device;
         if (device.width > w || device.height > h) {
            break;
         }
      }
      return result;
   }

}
