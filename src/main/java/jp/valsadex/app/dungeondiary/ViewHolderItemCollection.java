/*
 * Groups the views of one collection entry: a block of parameter labels, a block of plus labels,
 * description, name and icon, along with the ItemInfo shown, a bitmap, a canvas and the list
 * position.
 */
package jp.valsadex.app.dungeondiary;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

class ViewHolderItemCollection {
	View viewParam;
	TextView textParamaterStr;
	TextView textParamaterLuk;
	TextView textParamaterSpd;
	TextView textParamaterFly;
	TextView textParamaterDef;
	TextView textParamaterGdr;
	TextView textParamaterSwim;
	
	View viewParamPlus;
	TextView textParamaterHpPlus;
	TextView textParamaterMpPlus;
	TextView textParamaterSpPlus;
	TextView textParamaterPotionPlus;
	
	TextView textDescription;
	TextView textName;
	ImageView imageIcon;
	ItemInfo item;
	Bitmap bmp;
	Canvas canvas;
	int position;
}
