/*
 * Plain holder for what ShareDialog shares. Empty strings mean unset, and shareType 1 is the only
 * value ShareDialog acts on.
 */
package com.valbevan.vssmobile.share;

import android.graphics.Bitmap;

public class ShareContent {

    public String title = "";

    public String text = "";

    public String localImagePath = ""; // local image path

    public String imageUrl = ""; // image url

    public Bitmap imageBitmap = null; // image bitmap

    public String siteName = "";

    public String siteUrl = "";

    public int shareType = 1;

}
