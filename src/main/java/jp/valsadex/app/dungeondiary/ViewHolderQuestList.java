/*
 * Groups the layouts and labels of one quest entry: type, message, area, price, client description
 * and magic name, reward, item and success.
 */
package jp.valsadex.app.dungeondiary;

import android.widget.LinearLayout;
import android.widget.TextView;

class ViewHolderQuestList {
	LinearLayout layoutRoot;
	TextView textType;
	TextView textMessage;
	TextView textArea;
	TextView textPrice;
	LinearLayout layoutClient;
	TextView textClientDesc;
	TextView textClientMagicName;
	TextView textReward;
	TextView textItem;
	TextView textSuccess;
	
}
