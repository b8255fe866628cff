/*
 * Groups a color view, a name label and four image views with a bitmap and canvas for one item
 * entry.
 */
package jp.valsadex.app.dungeondiary;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

class ViewHolderItem {
	View viewColor;
	TextView textName;
	ImageView imageIcon;
	ImageView imageRadio;
	ImageView imageCheck;
	ImageView imageStatus;
	Bitmap bmp;
	Canvas canvas;
}
