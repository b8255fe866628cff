/*
 * Finds the drawable resources that make up each numbered icon and draws them onto a Canvas.
 * initIconList or getIconListHair first store the filename format and the two suffixes in static
 * fields. findIconData then looks up a plain, color or shadow drawable by name for each icon
 * number and cel number, and collects the ones found into an IconInfo. The resulting list is
 * indexed by icon number, with null where no cel was found or the icon was not selected.
 * buildPaintIcon decodes each cel of one IconInfo, tints color cels, paints shadow cels through
 * paintShadow and draws each one centered.
 */
package jp.valsadex.app.dungeondiary;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;

import java.util.ArrayList;

public class IconList {

	/**
	 * The format takes the icon number and the cel number. With this default, icon 7 cel 2 is
	 * looked up as icon007_2, then icon007_2c, then icon007_2s.
	 */
	private static final String DEFAULT_ICON_FILE_FORMAT = "icon%03d_%d";

	private static final String DEFAULT_ICON_FILE_SUFFIX_COLORCEL = "c";
	private static final String DEFAULT_ICON_FILE_SUFFIX_SHADOWCEL = "s";

	/**
	 * One icon for each ItemInfo.code constant before MAX.
	 */
	private static int DEFAULT_MAX_ICON = ItemInfo.code.MAX.ordinal();		// 通常アイコン数
	private static int DEFAULT_MAX_SUBICON = 5;		// アイコンあたりの最大セル数

	private static Paint paint = new Paint();
	/**
	 * Created on the first initIconList call. buildPaintIcon uses it for shadow cels, so drawing a
	 * shadow cel needs initIconList to have run first.
	 */
	private static Paint paintShadow = null;

	public static ArrayList<IconInfo> getIconList(Context context){
		return initIconList(context, DEFAULT_MAX_ICON, DEFAULT_MAX_SUBICON, DEFAULT_ICON_FILE_FORMAT, DEFAULT_ICON_FILE_SUFFIX_COLORCEL, DEFAULT_ICON_FILE_SUFFIX_SHADOWCEL);
	}

	public static ArrayList<IconInfo> getIconList(Context context, String filename_format)
	{
		return initIconList(context, DEFAULT_MAX_ICON, DEFAULT_MAX_SUBICON, filename_format, DEFAULT_ICON_FILE_SUFFIX_COLORCEL, DEFAULT_ICON_FILE_SUFFIX_SHADOWCEL);
	}

	public static ArrayList<IconInfo> getIconList(Context context, String filename_format, int custom_max_icon, int custom_max_subicon){
		return initIconList(context, custom_max_icon, custom_max_subicon, filename_format, DEFAULT_ICON_FILE_SUFFIX_COLORCEL, DEFAULT_ICON_FILE_SUFFIX_SHADOWCEL);
	}

	/**
	 * max_icon here is the cel count per icon; callers pass max_subicon. Each call appends one
	 * list entry, null if no cel was found, which keeps list positions equal to icon numbers in
	 * initIconList.
	 */
	private static void findIconData(Resources res, int filename_id, int max_icon, ArrayList<IconInfo> list)
	{
		IconInfo icon_info_with = null;

		// Cel numbers are probed one by one without stopping, so a missing cel 1 does not keep
		// cels 2 to 4 from being found.
		for(int j = 0; j < max_icon; j++){
			IconCelInfo info = new IconCelInfo();

			info.type = IconCelInfo.CEL_TYPE.NORMAL;
			// 通常アイコン
			info.id = res.getIdentifier(
				String.format(ICON_FILE_FORMAT, filename_id, j), "drawable",
				IconList.class.getPackage().getName());

			// カラーセルアイコン
			if(info.id == 0){
				// Plain names win: the color suffix is tried only when the plain name is missing,
				// and the shadow suffix only when both are missing.
				info.id = res.getIdentifier(
						String.format(
								ICON_FILE_FORMAT + SUFFIX_COLORCEL, filename_id, j),
						"drawable", IconList.class.getPackage().getName());

				if(info.id != 0)	info.type = IconCelInfo.CEL_TYPE.COLOR;
				else{
					// シャドー(影)アイコン
					info.id = res.getIdentifier(
							String.format(
									ICON_FILE_FORMAT + SUFFIX_SHADOWCEL,
									filename_id, j), "drawable",
							IconList.class.getPackage().getName());

					if(info.id != 0)	info.type = IconCelInfo.CEL_TYPE.SHADOW;
				}
			}

			// res.getIdentifier returns 0 when no drawable has that name, so such cel numbers add
			// nothing.
			if(info.id != 0){
				if(icon_info_with == null)icon_info_with = new IconInfo();
				icon_info_with.info.add(info);
			}

		}

		// filename_id is set only on a non-null IconInfo; a null entry is still appended.
		if(icon_info_with != null)icon_info_with.filename_id = filename_id;
		list.add(icon_info_with);
	}

	// 髪装備時は全部表示
	public static ArrayList<IconInfo> getIconListHair(Context context, String filename_format){
		final int max_icon = DEFAULT_MAX_ICON;
		final int max_subicon = DEFAULT_MAX_SUBICON;
		ArrayList<IconInfo> list = new ArrayList<IconInfo>();

		// A null or empty format falls back to the default, and here the suffixes always take
		// their default values.
		ICON_FILE_FORMAT = (filename_format == null || filename_format.length() == 0) ? DEFAULT_ICON_FILE_FORMAT : filename_format;
		SUFFIX_COLORCEL = DEFAULT_ICON_FILE_SUFFIX_COLORCEL;
		SUFFIX_SHADOWCEL = DEFAULT_ICON_FILE_SUFFIX_SHADOWCEL;

		ArrayList<Integer> list_hair = new ArrayList<Integer>();
		// Icon 4 is included alongside the ids of every hair item in G.item.itemlist.
		list_hair.add(4);

		for(ItemInfo item : G.item.itemlist){
			if(item.item_type == ItemInfo.ItemType.hair)list_hair.add((int) item.item_id);
		}
		Resources res = context.getResources();

		for(int i = 0; i < max_icon; i++){
			boolean write = false;

			for(Integer id : list_hair){
				if(i == id){
					findIconData(res, i, max_subicon, list);
					write = true;
				}
			}

			if(write == false){
				// For icon numbers not in list_hair, a null is appended in place of findIconData's
				// entry.
				list.add(null);	// 対象外は null で位置を埋める
			}
		}
		return list;
	}

	public static ArrayList<IconInfo> initIconList(Context context, int max_icon, int max_subicon, String filename_format, String suffix_cel, String suffix_shadow){
		ArrayList<IconInfo> list = new ArrayList<IconInfo>();

		// 描画用ペイント作成
		if(IconList.paintShadow == null){
			// Built once and shared by all later draws; it multiplies each pixel with the filter
			// color.
			IconList.paintShadow = new Paint();
			IconList.paintShadow.setColorFilter(new PorterDuffColorFilter(0x80000000, PorterDuff.Mode.MULTIPLY));
		}

		// findIconData reads these statics, so they must be set before the loop below, and they
		// stay in effect for later calls.
		ICON_FILE_FORMAT = (filename_format == null || filename_format.length() == 0) ? DEFAULT_ICON_FILE_FORMAT : filename_format;
		SUFFIX_COLORCEL = suffix_cel;
		SUFFIX_SHADOWCEL = suffix_shadow;

		Resources res = context.getResources();

		for(int i = 0; i < max_icon; i++){
			findIconData(res, i, max_subicon, list);
		}

		return list;
	}

	public static void buildPaintIcon(Context context, Canvas canvas, IconInfo info, BitmapFactory.Options op, int cx, int cy){
		buildPaintIcon(context, canvas, info, op, cx, cy, 0);
	}

	public static void buildPaintIcon(Context context, Canvas canvas, IconInfo info, BitmapFactory.Options op, int cx, int cy, int color){
		buildPaintIcon(context, canvas, info, op, cx, cy, color, false);
	}

	/**
	 * Draws nothing for a null IconInfo, such as the entry for a missing icon. Cels are drawn in
	 * list order, so later cels cover earlier ones.
	 */
	public static void buildPaintIcon(Context context, Canvas canvas, IconInfo info, BitmapFactory.Options op, int cx, int cy, int color, boolean without_colorfilter){
		if(info == null)return ;

		Resources res = context.getResources();
		// cx and cy are divided by op.inSampleSize to match bitmaps decoded with that sampling, so
		// inSampleSize must be nonzero. With cx 200, inSampleSize 2 and a cel 64 pixels wide,
		// center_x is 100 and the cel's left edge is at 68.
		int center_x = cx / op.inSampleSize;
		int center_y = cy / op.inSampleSize;
		// A new Paint on every call, so the color filter set on it does not touch the shared
		// paint.
		Paint paint_color = new Paint();
		Paint p;

		for(IconCelInfo c : info.info){
			Bitmap bmp = BitmapFactory.decodeResource(res, c.id, op);
			p = IconList.paint;

			switch (c.type) {
			case NORMAL: break;
			case COLOR:
				if(!without_colorfilter){
					// SRC_IN keeps the cel's shape and replaces its colors with color. When
					// without_colorfilter is set, color cels are drawn with the plain paint
					// instead.
					paint_color.setColorFilter(new PorterDuffColorFilter(color, PorterDuff.Mode.SRC_IN));
					p = paint_color;
				}
				break;
			case SHADOW:
				p = paintShadow;
				break;
			}
			// This also turns on filtering in the shared paint and paintShadow, and it stays on
			// for later draws.
			p.setFilterBitmap(true);
			canvas.drawBitmap(bmp,
					center_x-(bmp.getWidth()/2), center_y-(bmp.getHeight()/2),
					p);
			// Each bitmap is recycled right after drawing, because it is decoded again on every
			// call.
			bmp.recycle();
		}

	}

	/**
	 * Shared state written by initIconList and getIconListHair and read by findIconData; each list
	 * build overwrites it.
	 */
	private static String ICON_FILE_FORMAT;
	private static String SUFFIX_COLORCEL;
	private static String SUFFIX_SHADOWCEL;
}
