/*
 * Groups an image view with a bitmap and canvas kept beside it.
 */
package jp.valsadex.app.dungeondiary;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.widget.ImageView;

class ViewHolderDungeon {
	ImageView imageView = null;
	Bitmap bmp = null;
	Canvas canvas = null;
}
