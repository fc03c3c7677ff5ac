/*
 * Supplies a Bitmap on demand, so decodeSafely can repeat the decode.
 */
package com.meldaro.kids.journal.util;

import android.graphics.Bitmap;

public interface BitmapProvider {

    Bitmap decode();

}
