/*
 * Groups an image view and a text view with a bitmap, canvas and message string.
 */
package jp.valsadex.app.dungeondiary;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.widget.ImageView;
import android.widget.TextView;

class ViewHolderLog {
	ImageView imageView;
	TextView textview;
	Bitmap bmp;
	Canvas canvas;
	String msg;
}
