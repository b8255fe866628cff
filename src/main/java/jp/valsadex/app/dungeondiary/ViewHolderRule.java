/*
 * Groups a color view, a name label and three image views for one rule entry.
 */
package jp.valsadex.app.dungeondiary;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

class ViewHolderRule {
	View viewColor;
	TextView textName;
	ImageView imageRadio;
	ImageView imageCheck;
	ImageView imageTurnUse;
}
