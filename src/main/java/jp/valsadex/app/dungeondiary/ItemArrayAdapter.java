/*
 * Builds the rows of an item list. Each row shows the item's name, an icon cut from a sprite
 * sheet, a status icon for equipped or cursed items, an optional colour strip, a selection mark
 * and a check mark. The single selected row is kept here in select_id and is set by the activity.
 * The checked rows are read from the parent ListView while the row is built. The row background
 * combines both states, and each recycled row reuses its own icon bitmap.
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
import android.widget.ListView;
import android.widget.TextView;

import java.util.List;

public class ItemArrayAdapter extends ArrayAdapter<ItemInfo> {

	private Context context;
	private int layoutId;
	private LayoutInflater inflater;
	private Bitmap bmpItemList;
	private Bitmap bmpItemDummy;
	/**
	 * Width of one icon in the sheet. For a sheet 1024 pixels wide this is 1024/32 = 32.
	 */
	int width_item;
	private Rect srcRect = new Rect();
	private Rect dstRect = new Rect();
	private Paint  paint = new Paint();
	// ビットマップのフィルタリングを無効にする設定
	private DrawFilter drawFilter =
		new PaintFlagsDrawFilter(Paint.FILTER_BITMAP_FLAG, 0);
	/**
	 * SRC mode replaces the target pixels, transparency included, so the previous icon in a reused
	 * row bitmap is fully overwritten.
	 */
	private PorterDuffXfermode xferModePaste =
		new PorterDuffXfermode(PorterDuff.Mode.SRC);

	/**
	 * -1 means no row is selected.
	 */
	private int select_id = -1;
	private int selected_color = 0;
	private int checked_color = 0;
	private int selected_checked_color = 0;
	private boolean flag_colorSelect = false;

	/**
	 * trueにするとチェック画像を非表示にする
	 * @param flag_colorSelect
	 */
	public void setColorSelect(boolean flag_colorSelect) {
		this.flag_colorSelect = flag_colorSelect;
	}

	/**
	 * 選択された配列IDを返す。未選択時は-1
	 * @return the select_id
	 */
	public int getSelect_id() {
		return select_id;
	}

	/**
	 * @param select_id the select_id to set
	 */
	public void setSelect_id(int select_id) {
		this.select_id = select_id;
	}

	public ItemArrayAdapter(Context context,
			int resource,
			List<ItemInfo> objects) {
		super(context, resource, objects);
		this.context = context;
		this.layoutId = resource;
		this.inflater = (LayoutInflater)context.getSystemService(
				Context.LAYOUT_INFLATER_SERVICE);

		BitmapFactory.Options options = new BitmapFactory.Options();
		// Decoding without density scaling keeps the sheet at its pixel size, which the
		// divide-by-32 slicing relies on.
		options.inScaled = false;
		
		bmpItemDummy = BitmapFactory.decodeResource(context.getResources(),
				R.drawable.image_item_icon_dummy);
		bmpItemList = BitmapFactory.decodeResource(context.getResources(),
				R.drawable.image_dungeon_item, options);

		// アイコン画像は横に32個並んでいる
		width_item = bmpItemList.getWidth()/32;
		
		paint.setXfermode(xferModePaste);
		
		// Every icon is drawn into the dummy image's full size.
		dstRect.set(0,0,bmpItemDummy.getWidth(), bmpItemDummy.getHeight());
		// リストの背景色を取得しておく
		selected_color = context.getResources().getColor(R.color.list_selected);
		checked_color = context.getResources().getColor(R.color.list_checked);
		selected_checked_color = context.getResources().getColor(R.color.list_selected_checked);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
	
		ItemInfo itemInfoObj;
	
		if (convertView == null) {
			convertView = inflater.inflate(layoutId, parent, false);
			
			ViewHolderItem holder = new ViewHolderItem();
			holder.imageRadio  = (ImageView) convertView.findViewById(R.id.imageViewRadio);
			holder.imageIcon = (ImageView) convertView.findViewById(R.id.imageViewIcon);
			holder.imageStatus = (ImageView) convertView.findViewById(R.id.imageViewStatus);
			holder.imageCheck  = (ImageView) convertView.findViewById(R.id.imageViewCheck);
			holder.textName = (TextView) convertView.findViewById(R.id.textViewName);
			holder.viewColor = convertView.findViewById(R.id.viewColor);
	
			// アイコン描画用のビットマップ
			holder.bmp = bmpItemDummy.copy(Bitmap.Config.ARGB_8888, true);
			holder.canvas = new Canvas(holder.bmp);
			convertView.setTag(holder);
		}
		
		ViewHolderItem holder = (ViewHolderItem) convertView.getTag();
	
		itemInfoObj = getItem(position);
		
		holder.textName.setText(itemInfoObj.getItemName(context));
		
		// アイコン一覧画像から該当アイコンを切り出して描画
		srcRect.set(itemInfoObj.icon_id * width_item,
				0,
				itemInfoObj.icon_id * width_item + width_item,
				bmpItemList.getHeight());
		paint.setXfermode(xferModePaste);
		// Bitmap filtering is turned off, so any scaling to the dummy size copies pixels instead
		// of smoothing them.
		holder.canvas.setDrawFilter(drawFilter);
		holder.canvas.drawBitmap(bmpItemList, srcRect, dstRect, paint);
		holder.imageIcon.setImageBitmap(holder.bmp);
		
		// 装備・呪い状態のアイコン
		int item_status_id = R.drawable.image_item_status_normal;
		// An equipped item shows the equip icon, or the cursed-equip icon if it is also cursed. An
		// item that is cursed but not equipped shows the curse icon only after it is identified.
		if (itemInfoObj.isEquip()) {
			item_status_id = R.drawable.image_item_status_equip;
			if (itemInfoObj.isCurse()) {
				item_status_id = R.drawable.image_item_status_equip_curse;
			}
		} else if (itemInfoObj.isCurse()) {
			if (itemInfoObj.isIdentified()) {
				item_status_id = R.drawable.image_item_status_curse;
			}
		}
		holder.imageStatus.setImageResource(item_status_id);

		// 装備品・鑑定済みの色アイテム・宝箱は色を表示する
		int gone_visible = View.GONE;
		// The colour strip is shown for equipment types, for colour items that are identified, and
		// for treasure boxes.
		if (itemInfoObj.isTypeEquip()
			|| (itemInfoObj.item_type == ItemInfo.ItemType.color && itemInfoObj.isIdentified())
			|| itemInfoObj.item_id == ItemInfo.code.TREASURE_BOX.ordinal()) {
			holder.viewColor.setBackgroundColor(itemInfoObj.color);
			gone_visible = View.VISIBLE;
		}
		holder.viewColor.setVisibility(gone_visible);
		
		// 選択位置なら選択アイコン、それ以外は未選択アイコン
		int select_id = R.drawable.image_list_no_select;
		int select_color = 0;
		if (this.select_id == position) {
			select_id = R.drawable.image_list_selected;
			select_color = selected_color;
		}
		holder.imageRadio.setImageResource(select_id);
		
		// チェック状態を背景色に反映
		boolean flag_check = ((ListView)parent).isItemChecked(position);

		int check_id = R.drawable.image_list_check_none;
		if (flag_check) {
			check_id = R.drawable.image_list_checked;
			// Checked and selected rows use selected_checked_color, checked-only rows use
			// checked_color, and rows that are neither get colour 0.
			select_color = select_color != 0 ? selected_checked_color : checked_color;
		}
		convertView.setBackgroundColor(select_color);
		holder.imageCheck.setImageResource(check_id);

		// チェック画像の表示を切るかどうか
		gone_visible = View.VISIBLE;
		// Only the check image is hidden; the checked background colour is still applied.
		if (flag_colorSelect) {
			gone_visible = View.GONE;
		}
		holder.imageCheck.setVisibility(gone_visible);

		return convertView;
	}
}
