/*
 * Maps a language to its catalog archive, version file and download item, and resolves paths under
 * one fixed external data directory that holds the catalog archives and the per-journal folders.
 * Bitmaps are decoded straight from zip entries through decodeSafely, which tries once more after
 * an out-of-memory error. Uninstalling a journal clears its preference keys, resets flags on the
 * JournalInfo and deletes its folder through deleteCacheEntry, which relies on buildPath and
 * deleteRecursive.
 */
package com.meldaro.kids.journal.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;

import com.meldaro.kids.journal.config.LanguageFlags;
import com.meldaro.kids.journal.download.DownloadTask.DownloadItem;
import com.meldaro.kids.journal.entity.JournalInfo;

import java.io.Closeable;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import lib.locale.LocaleHelper;

public class CatalogFiles {

   /**
    * Every path this class builds starts here; it is public and non-final, so reassigning it moves
    * all of them.
    */
   public static String dataDir = Environment.getExternalStorageDirectory() + File.separator + "Android"
         + File.separator + "data" + File.separator + "com.meldaro.disney.sofia" + File.separator + "files";

   /**
    * English-only builds always get the English archive; otherwise "ru" and "th" have their own,
    * and every other language, null included, falls back to English. catalogType and
    * versionFileName branch the same way and must be kept in step.
    */
   public static String catalogFileName(String language) {
      if (LanguageFlags.isEnglishOnly()) {
         return "catalog_en.dat";
      } else if ("ru".equals(language)) {
         return "catalog.dat";
      } else if ("th".equals(language)) {
         return "catalog_th.dat";
      } else {
         return "catalog_en.dat";
      }
   }

   /**
    * Reads the current locale language and delegates to the String overload.
    */
   public static DownloadItem catalogType(Context context) {
      return catalogType(LocaleHelper.getLanguage(context));
   }

   public static DownloadItem catalogType(String language) {
      if (LanguageFlags.isEnglishOnly()) {
         return DownloadItem.CATALOG_EN;
      } else if ("ru".equals(language)) {
         return DownloadItem.CATALOG;
      } else if ("th".equals(language)) {
         return DownloadItem.CATALOG_TH;
      } else {
         return DownloadItem.CATALOG_EN;
      }
   }
   
   /**
    * Adds file lengths depth-first over a directory tree; a plain file returns its own length, and
    * a directory's own entry adds nothing.
    */
   public static long sizeOf(File file) {
      long size = 0;

      if (file.isDirectory()) {
         for (File child : file.listFiles()) {
            size += sizeOf(child);
         }
      } else {
         size = file.length();
      }

      return size;
   }

   /**
    * Joins dataDir, an optional directory and an optional file name, and drops the blank parts.
    * Example: buildPath("idata.dat", "42") gives dataDir/42/idata.dat, and buildPath("", "42")
    * gives dataDir/42/ with a trailing separator.
    */
   public static String buildPath(String file, String directory) {
      return dataDir + File.separator + (StringUtils.isBlank(directory) ? "" : (directory + File.separator)) + (StringUtils.isBlank(file) ? "" : file);
   }

   public static String versionFileName(String language) {
      if (LanguageFlags.isEnglishOnly()) {
         return "version_en.txt";
      } else if ("ru".equals(language)) {
         return "version.txt";
      } else if ("th".equals(language)) {
         return "version_th.txt";
      } else {
         return "version_en.txt";
      }
   }

   /**
    * Empties the directory but leaves the directory itself for the caller to remove; subfolders
    * are emptied first because File.delete fails on a non-empty directory.
    */
   private static void deleteRecursive(File fileOrDirectory) {
      for (File child : fileOrDirectory.listFiles()) {
         if (child.isDirectory()) {
            deleteRecursive(child);
         }
         child.delete();
      }
   }
   
   /**
    * Copies in 4 KB chunks until read reports no more data, then closes both streams, so callers
    * must not use either stream afterwards.
    */
   public static void copyStream(InputStream in, OutputStream out) throws IOException {
      byte[] buffer = new byte[1024 * 4];
      int len;
      while ((len = in.read(buffer)) > 0) {
         out.write(buffer, 0, len);
      }
      in.close();
      out.close();
   }
   
   /**
    * Deletes a file directly under dataDir; the result of delete is ignored.
    */
   public static void deleteFile(String file) {
      new File(buildPath(file, null)).delete();
   }

   public static void deleteCacheEntry(String journalId) {
      // A blank id would make buildPath return dataDir itself, so without this guard the whole
      // data directory would be emptied.
      if (StringUtils.isBlank(journalId)) {
         return;
      }

      File dir = new File(buildPath("", journalId));

      // The contents go first, then the folder, which is empty by then.
      if (dir.exists()) {
         deleteRecursive(dir);
         dir.delete();
      }
   }

   /**
    * Copies one zip entry to a file named outputName two directory levels above the archive, e.g.
    * archive /a/b/c.zip gives /a/outputName. It returns null when the entry is absent or an
    * IOException occurs, and an existing output file is overwritten.
    */
   public static File extractZipEntry(String entryName, String zipFilePath,
                                      String outputName) {
      File outputFile = null;
      InputStream is = null;
      FileOutputStream outStream = null;
      ZipFile zipFile = null;
      try {
         zipFile = new ZipFile(zipFilePath);
         ZipEntry entry = zipFile.getEntry(entryName);
         if (entry != null) {
            is = zipFile.getInputStream(entry);
            File file = new File(zipFilePath);
            File outputDir = file.getParentFile().getParentFile();
            outputFile = new File(outputDir, outputName);
            outStream = new FileOutputStream(outputFile);
            byte[] buf = new byte[16 * 1024];
            int len;
            while ((len = is.read(buf)) != -1) {
               outStream.write(buf, 0, len);
            }
         }

      } catch (IOException e) {
         e.printStackTrace();
         outputFile = null;
      } finally {
         closeZip(zipFile);
         closeQuietly(is);
         closeQuietly(outStream);
      }

      return outputFile;
   }

   /**
    * Prints any IOException instead of throwing it; null is ignored.
    */
   public static void closeQuietly(Closeable closeable) {
      if (closeable != null) {
         try {
            closeable.close();
         } catch (IOException e) {
            e.printStackTrace();
         }
      }
   }

   private static void closeZip(ZipFile zipFile) {
      if (zipFile != null) {
         try {
            zipFile.close();
         } catch (IOException e) {
            e.printStackTrace();
         }
      }
   }

   /**
    * Returns null for a blank entry name, a missing entry, an unreadable archive or a failed
    * decode. The zip stays open until decodeSafely returns, because the provider opens entry
    * streams from it.
    */
   private static Bitmap decodeZipBitmap(final String resource, final String file) {
      Bitmap result = null;
      if (StringUtils.isBlank(resource)) {
         return null;
      }
      ZipFile zipFile = null;
      try {
         zipFile = new ZipFile(file);
         ZipEntry entry = zipFile.getEntry(resource);
         if (entry != null) {
            final ZipFile zip = zipFile;
            result = decodeSafely(new BitmapProvider() {
               @Override
               public Bitmap decode() {
                  // A fresh stream each time, so a retry reads the entry from its start. Closing
                  // the zip closes it.
                  try {
                     return BitmapFactory.decodeStream(zip.getInputStream(entry));
                  } catch (IOException e) {
                     e.printStackTrace();
                     return null;
                  }
               }
            });
         }

      } catch (IOException e) {
         e.printStackTrace();
      } finally {
         closeZip(zipFile);
      }

      return result;
   }
   
   /**
    * Calls the provider; on an OutOfMemoryError it logs, asks for garbage collection and tries
    * once more, and a second OutOfMemoryError yields null. Other errors and exceptions reach the
    * caller, and the provider must be safe to run twice.
    */
   public static Bitmap decodeSafely(BitmapProvider provider) {
      try {
         return provider.decode();
      } catch(OutOfMemoryError oome) {
         Logger.logMessage("OutOfMemory1");
         System.gc();
         try {
            return provider.decode();
         } catch(OutOfMemoryError oome2) {
            Logger.logMessage("OutOfMemory2");
            return null;
         }
      }
   }
   
   /**
    * Icons are read from the catalog archive of the given language.
    */
   public static Bitmap loadIcon(String resource, String language) {
      Bitmap result;
      // Any exception from the first attempt triggers one identical retry, and an exception from
      // the retry reaches the caller. The archive depends on language, e.g. "th" reads
      // catalog_th.dat unless the build is English-only.
      try {
         result = decodeZipBitmap(resource, buildPath(catalogFileName(language), null));
      } catch (Exception e) {
         result = decodeZipBitmap(resource, buildPath(catalogFileName(language), null));
      }

      return result;
   }
   
   /**
    * Reads from the idata.dat archive in the journal's own folder under dataDir.
    */
   public static Bitmap loadInfoBitmap(String resource, String journalId) {
      return decodeZipBitmap(resource, buildPath("idata.dat", journalId));
   }
   
   /**
    * Only the archive for the current locale language is deleted; archives for other languages
    * stay.
    */
   public static void deleteCatalog(Context context) {
      File catalog = new File(buildPath(catalogFileName(LocaleHelper.getLanguage(context)), null));
      if (catalog.exists()) {
         catalog.delete();
      }
   }

   /**
    * Writes the preference changes synchronously with commit before touching files: the installed
    * version becomes 0, and the progress and start page keys are removed. Free journals, price
    * "0", also lose their purchased flag. The id in journal.demo is then marked uninstalled too,
    * which markUninstalled skips when blank.
    */
   public static void uninstallJournal(JournalInfo journal, SharedPreferences settings) {
      settings.edit()
            .putFloat(journal.id + "_installed_version", 0)
            .remove(journal.id + "_progress")
            .remove(journal.id + "_start_page")
            .commit();
      journal.installed = false;
      journal.hasUpdate = false;
      if ("0".equals(journal.price)) {
         journal.purchased = false;
      }
      deleteCacheEntry(journal.id);
      markUninstalled(journal.demo, settings);
   }

   /**
    * Sets the id's installed flag to false and deletes its folder; a blank id changes nothing.
    */
   public static void markUninstalled(String id, SharedPreferences settings) {
      if (StringUtils.isNotBlank(id)) {
         settings.edit().putBoolean(id + "_installed", false).commit();
         deleteCacheEntry(id);
      }
   }

   /**
    * Same effect as deleteCacheEntry, under another name.
    */
   public static void removeFiles(String id) {
      deleteCacheEntry(id);
   }
}
