/*
 * Builds file names for journal assets, namely indexed variants, per-device image archives and
 * page previews. It also derives the preview size and whether a journal is free.
 */
package com.meldaro.kids.journal.util;

import com.meldaro.kids.journal.entity.JournalInfo;
import com.meldaro.kids.journal.entity.enums.Device;

public class JournalFiles {

    public static String withIndexSuffix(String fileName, int index) {
        int pos = fileName.lastIndexOf(".");
        // A name without a dot gets a plain suffix: ("page", 3) gives "page_3".
        if(pos == -1){
            return fileName + "_" + index;
        }
        // Indexes below 10 are zero-padded before the extension: ("page.png", 3) gives
        // "page_03.png", and 12 gives "page_12.png".
        return fileName.substring(0, pos) + "_" + (index < 10 ? "0" + index : index)
                + fileName.substring(pos);
    }

    public static String getImagesArchiveName(Device device) {
        return "images_" + device.width + "x" + device.height + ".zip";
    }
    public static Size getPreviewSize(Device device) {
        // Integer division, so 1080x1920 gives 270x480, and odd sizes round down.
        return new Size(device.width/4, device.height/4);
    }

    public static String getPreviewFileName(int pageIndex) {
        return "preview_" + pageIndex + ".jpg";
    }

    public static boolean isFree(JournalInfo journalInfo) {
        // Only the exact string "0" counts as free; "0.00" or a null price returns false.
        return "0".equals(journalInfo.price);
    }

    public static class Size {

        public int width;
        public int height;

        public Size(int width, int height) {
            this.width = width;
            this.height = height;
        }

        @Override
        public String toString() {
            return "Width: " + width + ", Height: " + height;
        }
    }
}
