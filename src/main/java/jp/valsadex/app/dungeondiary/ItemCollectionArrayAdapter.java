/*
 * Renders the rows of the item catalogue. Each row shows an icon cut from a horizontal sprite
 * sheet and the item name. Depending on the item kind, a row also shows stat lines and bonus
 * lines, coloured to mark positive versus non-positive values. The constructor loads the sheet,
 * the placeholder icon, colors and format strings once. getView then reuses row views through a
 * ViewHolderItemCollection kept in the view's tag, and each holder owns a mutable bitmap and
 * canvas into which the current icon is copied. Rows with item_id 0 are placeholders and show no
 * stats, and row backgrounds alternate between two colors by position.
 */
package jp.valsadex.app.dungeondiary;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.DrawFilter;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.List;

public class ItemCollectionArrayAdapter extends ArrayAdapter<ItemInfo> {
	
	/** リソース ID */
	private int layoutId;
	/** コンテキスト */
	private Context context;
	/** アイテム画像群 */
	private Bitmap bmpItemList;
	/** ダミー画像 */
	private Bitmap bmpItemDummy;
	
	/** 切り出し元の範囲 */
	private Rect srcRect = new Rect();
	/** 描画先の範囲 */
	private Rect dstRect = new Rect();
	
	/** 画像描画用 */
	private Paint paint = new Paint();
	
	/** 単体画像の幅 */
	int width_item;
	/**
	 * These colors are read from resources in the constructor. odd and even alternate the row
	 * backgrounds, enable and enable_plus mark values above zero, and disable marks zero or less.
	 */
	private int odd_color = 0;
	private int even_color = 0;
	private int enable_color = 0;
	private int enable_plus_color = 0;
	private int disable_color = 0;
	
	/** 画像入れ替え用 */
	private PorterDuffXfermode xferModePaste = new PorterDuffXfermode(PorterDuff.Mode.SRC);
	
	/** ビットマップフィルタ */
	private DrawFilter drawFilter = new PaintFlagsDrawFilter(Paint.FILTER_BITMAP_FLAG, 0);
	/** 同期用 */
	private Object sync_object = new Object();
	
	/**
	 * Stat and bonus format strings, each filled with the matching item value through
	 * String.format in getView.
	 */
	private String param_format_str;
	private String param_format_def;
	private String param_format_gdr;
	private String param_format_spd;
	private String param_format_luk;
	
	private String param_plus_format_hp;
	private String param_plus_format_mp;
	private String param_plus_format_sp;
	private String param_plus_format_potion;
	
	private LayoutInflater inflater;

	public ItemCollectionArrayAdapter(Context context, int textViewResourceId, List<ItemInfo> objects) {
		super(context, textViewResourceId, objects);
		this.context = context;
		this.layoutId = textViewResourceId;
		
		BitmapFactory.Options bOptions = new BitmapFactory.Options();
		// Decoding the sheet without density scaling keeps its pixel width equal to the image
		// file, so dividing by 32 gives whole icon widths on any screen.
		bOptions.inScaled = false;
		inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// The placeholder bitmap sets the size of each row's bitmap and of dstRect, so every icon
		// is scaled to it.
		bmpItemDummy = BitmapFactory.decodeResource(context.getResources(), R.drawable.image_item_icon_dummy);
		bmpItemList = BitmapFactory.decodeResource(context.getResources(), R.drawable.image_dungeon_item, bOptions);
		// The sheet holds 32 icons side by side; e.g. a 1024-pixel-wide sheet gives 32-pixel
		// icons.
		width_item = bmpItemList.getWidth() / 32;
		paint.setXfermode(xferModePaste);
		
		// Every icon is drawn into the full bounds of the placeholder, whatever the sheet's icon
		// size.
		dstRect.set(0, 0, bmpItemDummy.getWidth(), bmpItemDummy.getHeight());
		//背景色指定
		odd_color = context.getResources().getColor(R.color.rule_line_odd);
		even_color = context.getResources().getColor(R.color.rule_line_even);
		
		enable_color = context.getResources().getColor(R.color.item_collection_param_enable);
		enable_plus_color = context.getResources().getColor(R.color.item_collection_param_enable_plus);
		disable_color = context.getResources().getColor(R.color.item_collection_param_disable);
		
		param_format_str = context.getString(R.string.item_collection_str_format);
		param_format_def = context.getString(R.string.item_collection_def_format);
		param_format_gdr = context.getString(R.string.item_collection_gdr_format);
		param_format_spd = context.getString(R.string.item_collection_spd_format);
		param_format_luk = context.getString(R.string.item_collection_luk_format);
		
		param_plus_format_hp = context.getString(R.string.item_collection_hp_plus_format);
		param_plus_format_mp = context.getString(R.string.item_collection_mp_plus_format);
		param_plus_format_sp = context.getString(R.string.item_collection_sp_plus_format);
		param_plus_format_potion = context.getString(R.string.item_collection_potion_plus_format);
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = null;
		ViewHolderItemCollection holder = null;

		int itemImageId = 0;
		if(convertView != null) {
			view = convertView;
		} else {
			// The view is inflated against the parent but not attached to it, so the parent's
			// layout params apply and the ListView adds the view itself.
			view = inflater.inflate(layoutId, parent, false);
			holder = new ViewHolderItemCollection();

			holder.imageIcon = (ImageView)view.findViewById(R.id.imageViewItemImage);
			holder.textName = (TextView)view.findViewById(R.id.textViewItemName);
			holder.textParamaterStr = (TextView)view.findViewById(R.id.textViewParameterStr);
			holder.textParamaterDef = (TextView)view.findViewById(R.id.textViewParameterDef);
			holder.textParamaterGdr = (TextView)view.findViewById(R.id.textViewParameterGdr);
			holder.textParamaterSpd = (TextView)view.findViewById(R.id.textViewParameterSpd);
			holder.textParamaterLuk = (TextView)view.findViewById(R.id.textViewParameterLuk);
			
			holder.textParamaterHpPlus = (TextView)view.findViewById(R.id.textViewParameterHpPlus);
			holder.textParamaterMpPlus = (TextView)view.findViewById(R.id.textViewParameterMpPlus);
			holder.textParamaterSpPlus = (TextView)view.findViewById(R.id.textViewParameterSpPlus);
			holder.textParamaterSwim = (TextView)view.findViewById(R.id.textViewParameterSwim);
			holder.textParamaterFly = (TextView)view.findViewById(R.id.textViewParameterFly);

			holder.textParamaterPotionPlus = (TextView)view.findViewById(R.id.textViewParameterPotionPlus);
			
			holder.textDescription = (TextView)view.findViewById(R.id.textViewDescription);
			
			holder.viewParam = view.findViewById(R.id.linearLayoutEquipParam);
			holder.viewParamPlus = view.findViewById(R.id.linearLayoutMaxPlusParam);
			
			// Each row gets its own mutable copy of the placeholder bitmap. Drawing an icon into
			// one row therefore changes neither other rows nor the shared placeholder.
			holder.bmp = bmpItemDummy.copy(Bitmap.Config.ARGB_8888, true);//アイテム画像
			holder.canvas = new Canvas(holder.bmp);//キャンバス
			view.setTag(holder);
		}
		// The holder is read from the tag on both paths, so a recycled view keeps the holder made
		// when it was inflated.
		holder = (ViewHolderItemCollection)view.getTag();

		//--- アイテム情報取得
		ItemInfo item = getItem(position);
		//描画アイテム保持
		synchronized (sync_object) {
			// item and position are written together under sync_object, so code reading them under
			// the same lock sees a matching pair.
			holder.item = item;
			holder.position = position;
		}
		//--- ハンドラ設定
		//アイテム名
		holder.textName.setText(item.getItemName(context));

		// icon_id selects a column of the sheet. For example, icon_id 5 with 32-pixel icons copies
		// x 160 to 192 over the sheet's full height. Placeholders with icon_id 0 use the first
		// column.
		itemImageId = item.icon_id * width_item;
		
		srcRect.set(itemImageId, 0, itemImageId + width_item, bmpItemList.getHeight());
		
		// SRC mode replaces the canvas pixels instead of blending, so transparent parts of a new
		// icon do not keep the previous icon of a recycled row. The bitmap filter smooths the
		// scaling into dstRect.
		paint.setXfermode(xferModePaste);
		holder.canvas.setDrawFilter(drawFilter);
		holder.canvas.drawBitmap(bmpItemList, srcRect, dstRect, paint);
		holder.imageIcon.setImageBitmap(holder.bmp);
		
		//アイテムステータス
		//1.種別判断
		if(!item.isTypeEquip()
				|| item.item_id == 0) {
			// 装備アイテムでないがもしくはダミーアイテムの場合は非表示
			
			//画像をcenterから変更する・アイテムアイコンの大きさ変更
			holder.imageIcon.setMaxWidth(72);
			holder.imageIcon.setMaxHeight(72);
			// Non-equipment and placeholders hide the whole stat block.
			holder.viewParam.setVisibility(View.GONE);
		} else {
			holder.viewParam.setVisibility(View.VISIBLE);
			//2.ステータスに応じて文字色を変更する
			//STR
			int strColor = enable_color;
			// Each stat uses enable_color above zero and disable_color for zero or negative
			// values, and every line always shows its number.
			strColor = item.str > 0 ? enable_color : disable_color;
			holder.textParamaterStr.setText(String.format(param_format_str, item.str));
			holder.textParamaterStr.setTextColor(strColor);
			//DEF
			strColor = item.def > 0 ? enable_color : disable_color;
			holder.textParamaterDef.setText(String.format(param_format_def, item.def));
			holder.textParamaterDef.setTextColor(strColor);
			//GDR
			strColor = item.guard_rate > 0 ? enable_color : disable_color;
			holder.textParamaterGdr.setText(String.format(param_format_gdr, item.guard_rate));
			holder.textParamaterGdr.setTextColor(strColor);
			//SPD
			strColor = item.spd > 0 ? enable_color : disable_color;
			holder.textParamaterSpd.setText(String.format(param_format_spd, item.spd));
			holder.textParamaterSpd.setTextColor(strColor);
			//LUK
			strColor = item.luc > 0 ? enable_color : disable_color;
			holder.textParamaterLuk.setText(String.format(param_format_luk, item.luc));
			holder.textParamaterLuk.setTextColor(strColor);
		}
		
		// The bonus block shows for identified equipment and for identified items whose
		// potion_plus is above zero.
		if((!item.isTypeEquip() && item.potion_plus <= 0) || item.item_id == 0) {
			// 装備アイテムでないもしくは薬草系アイテムでないがもしくはダミーアイテムの場合は非表示
			holder.viewParamPlus.setVisibility(View.GONE);
		} else {
			holder.viewParamPlus.setVisibility(View.VISIBLE);
			
			// The HP, MP and SP bonus lines appear only when potion_plus is 0. For example, a
			// non-equipment item with potion_plus 3 shows only the potion line, in
			// enable_plus_color, while equipment with potion_plus 0 shows HP, MP and SP and hides
			// the potion line.
			final int all_visibility = item.potion_plus == 0 ? View.VISIBLE : View.GONE;

			// HP +
			int plus_strColor = item.max_hp_plus > 0 ? enable_color : disable_color;
			holder.textParamaterHpPlus.setText(String.format(param_plus_format_hp, item.max_hp_plus));
			holder.textParamaterHpPlus.setTextColor(plus_strColor);
			holder.textParamaterHpPlus.setVisibility(all_visibility);
			// MP +
			plus_strColor = item.max_mp_plus > 0 ? enable_color : disable_color;
			holder.textParamaterMpPlus.setText(String.format(param_plus_format_mp, item.max_mp_plus));
			holder.textParamaterMpPlus.setTextColor(plus_strColor);
			holder.textParamaterMpPlus.setVisibility(all_visibility);
			// SP +
			plus_strColor = item.max_sp_plus > 0 ? enable_color : disable_color;
			holder.textParamaterSpPlus.setText(String.format(param_plus_format_sp, item.max_sp_plus));
			holder.textParamaterSpPlus.setTextColor(plus_strColor);
			holder.textParamaterSpPlus.setVisibility(all_visibility);
			
			// 水中移動 & 浮遊
			final int swim_visibility = item.flag_swim ? View.VISIBLE : View.GONE;
			// The swim and fly lines are shown only when their flags are set, and no value is
			// written into them.
			final int fly_visibility = item.flag_fly ? View.VISIBLE : View.GONE;
			holder.textParamaterSwim.setVisibility(swim_visibility);
			holder.textParamaterFly.setVisibility(fly_visibility);

			// 回復効果アップ
			final int potion_visibility = item.potion_plus > 0 ? View.VISIBLE : View.GONE;
			final int potion_color = item.potion_plus > 0 ? enable_plus_color : disable_color;
			holder.textParamaterPotionPlus.setText(String.format(param_plus_format_potion, item.potion_plus));
			holder.textParamaterPotionPlus.setTextColor(potion_color);
			holder.textParamaterPotionPlus.setVisibility(potion_visibility);
		}
		
		// For placeholders this is the undefined-item text set by the catalogue screen.
		holder.textDescription.setText(item.help_message);
		
		//background color
		int nowColor = odd_color;
		// Position parity picks the background: rows 0, 1, 2 get odd_color, even_color, odd_color.
		if(position % 2 == 1){
			nowColor = even_color;
		}
		view.setBackgroundColor(nowColor);
		
		return view;
	}
}
