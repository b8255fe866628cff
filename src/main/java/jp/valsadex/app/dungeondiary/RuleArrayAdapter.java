/*
 * Renders each Rule as a list row with a selection marker, a check mark, a turn-use icon and the
 * rule's name. The selected position is kept here in select_id, while checked state is read from
 * the parent ListView, and together they decide the row's background color. Rows are recycled
 * through a ViewHolderRule stored in the view's tag.
 */
package jp.valsadex.app.dungeondiary;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.util.List;

public class RuleArrayAdapter extends ArrayAdapter<Rule> {
	private LayoutInflater inflater;
	/**
	 * -1 means no row is selected.
	 */
	private int select_id = -1;
	/**
	 * When false, the check image is hidden and the selected row shows the selected icon instead
	 * of the move icon.
	 */
	private boolean flag_check_enable = true;
	private boolean flag_radio_enable = true;
	
	/**
	 * These colors are read once from resources in the constructor.
	 */
	private int color_check=0;
	private int color_select=0;
	private int color_select_check=0;
	private int color_odd=0;
	private int color_even=0;
	
	private int layoutId;    
	
	public RuleArrayAdapter(Context context, int layoutId, List<Rule> ruleArray) {
		super(context, layoutId, ruleArray);

		this.layoutId = layoutId;
		inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		
		color_check = context.getResources().getColor(R.color.rule_line_check);
		color_select = context.getResources().getColor(R.color.rule_line_select);
		color_select_check = context.getResources().getColor(R.color.rule_line_check_select);
		color_odd = context.getResources().getColor(R.color.rule_line_odd);
		color_even = context.getResources().getColor(R.color.rule_line_even);
	}

	public int getSelect_id() {
		return select_id;
	}

	public void setSelect_id(int select_id) {
		this.select_id = select_id;
	}
	
	public void setFlag_radio_enable(boolean flag_radio_enable) {
		this.flag_radio_enable = flag_radio_enable;
	}

	public void setFlag_check_enable(boolean flag_check_enable) {
		this.flag_check_enable = flag_check_enable;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent){

		View view = convertView;
		
		// Only a newly inflated row looks up its child views; a recycled row reuses the holder
		// from its tag.
		if (view == null) {
			view = inflater.inflate(layoutId, parent, false);
			// Holderにそれぞれの要素を登録
			ViewHolderRule holder = new ViewHolderRule();
			holder.imageRadio = (ImageView) view.findViewById(R.id.imageViewRadio);
			holder.imageCheck = (ImageView) view.findViewById(R.id.imageViewCheck);
			holder.imageTurnUse = (ImageView) view.findViewById(R.id.imageViewTurnUse);
			holder.textName = (TextView) view.findViewById(R.id.textViewName);
			view.setTag(holder);
		}
		
		ViewHolderRule holder = (ViewHolderRule)view.getTag();
		
		Rule item = getItem(position);
		
		holder.textName.setText(item.getName());

		//--------------------------------------------
		//				背景色を指定
		//--------------------------------------------
		int back_color = color_odd;;

		// Rows alternate: index 0 uses color_odd, index 1 uses color_even, and so on.
		if ( position % 2 == 1 ) {
			back_color = color_even;
		}

		int imageResId = R.drawable.image_list_no_select;
		// The selection color replaces the alternating color.
		if ( select_id == position  ) {
			//チェックが必要ない場合は選択済みの画像にする
			back_color = color_select;
			if ( true == flag_check_enable ) {
				imageResId = R.drawable.image_list_move;
			} else {
				imageResId = R.drawable.image_list_selected;
			}
		}
		holder.imageRadio.setImageResource(imageResId);

		
		imageResId = R.drawable.image_list_check_none;
		// parent is cast to ListView, so this adapter works only inside a ListView. A checked row
		// turns color_check, or color_select_check if it is also selected.
		if ( ((ListView)parent).isItemChecked(position) ) {
			imageResId = R.drawable.image_list_checked;
			if ( back_color == color_select ) {
				back_color = color_select_check;
			} else {
				back_color = color_check;
			}
		}
		holder.imageCheck.setImageResource(imageResId);

		view.setBackgroundColor(back_color);



		//--------------------------------------------
		//				ターン使用するか
		//--------------------------------------------
		imageResId = R.drawable.image_list_rule_turn_nouse;
		if ( item.isUseTurn() ) {
			imageResId = R.drawable.image_list_rule_turn_use;
		}
		holder.imageTurnUse.setImageResource(imageResId);
		
		//チェックが必要ない場合は消す(場所を詰める)
		if ( !flag_check_enable ) {
			holder.imageCheck.setVisibility( View.GONE );
		}
		if ( !flag_radio_enable ) {
			holder.imageRadio.setVisibility( View.GONE );
		}
		return view;
	}
	
}
