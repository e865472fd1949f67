/*
 * Receives the bitmap from a background image load, or null on failure.
 */
package com.example.fablif_app_12oct.NetworkUtill;

import android.graphics.Bitmap;

public interface AsyncImages {

    void processFinish(Bitmap output);
}
