/*
 * Composes the character widget picture and holds the drawing helpers around it. Layer data comes
 * either from the equipped items with an optional preview item (getWidgetData) or from unique item
 * ids, and addUnderWare fills in any missing base layers. build then decodes the body base bitmap,
 * draws each sorted layer through drawWidget and overlays a quest-result icon once a quest is
 * finished. The icon lists are static and are filled once by init under synchro_obj, and
 * drawWidget calls init itself. drawFont and the digit widths scale by displayDensity, which only
 * getSampleSize sets and which build calls. saveImage stretches the current picture into an 800 by
 * 1000 PNG and returns a FileProvider URI for it.
 */
package jp.valsadex.app.dungeondiary;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.net.Uri;
import android.util.DisplayMetrics;

import androidx.core.content.FileProvider;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

/**
 * 絵本イメージクラス<br>
 * 絵本の画像を作成する。
 */
public class WidgetImage {
	/**
	 * Handed to IconList in init; %03d takes a zero-padded three-digit number and %d a second
	 * number.
	 */
	private static String ICON_FORMAT = "widget_image%03d_%d";					//イメージファイル名のフォーマット
	/**
	 * Null until init runs; init uses this field alone as its already-initialized check.
	 */
	private static ArrayList<IconInfo> iconList;									//イメージリスト(通常)

	private static String ICON_FORMAT_HAIR = "widget_image%03d_hair%d";			//イメージファイル名のフォーマット(髪の毛用)
	private static ArrayList<IconInfo> iconListHair;								//イメージリスト(髪の毛用)

	private static String ICON_FORMAT_RIBBON = "widget_image%03d_ribbon%d";		//イメージファイル名のフォーマット(リボン専用)
	private static ArrayList<IconInfo> iconListRibbon;							//イメージリスト(リボン専用)

	/**
	 * Lock for the one-time list setup in init.
	 */
	static Object synchro_obj = new Object();

	/** 衣類レイヤー基底の、基底レイヤー(ベース部分) */
	public static final int LAYER_DEFAULT_BODY = 0;				///< 基底レイヤー：土台
	/** 衣類レイヤー基底の、基底レイヤー(ボトムス部分) */
	public static final int LAYER_DEFAULT_BOTTOMS = 1;			///< 基底レイヤー：ボトムス
	/** 衣類レイヤー基底の、基底レイヤー(トップス部分) */
	public static final int LAYER_DEFAULT_TOPS = 2;				///< 基底レイヤー：トップス
	/** 衣類レイヤー基底の、基底レイヤー(顔部分) */
	public static final int LAYER_DEFAULT_FACE = 3;				///< 基底レイヤー：顔
	/** 衣類レイヤー基底の、基底レイヤー(髪部分) */
	public static final int LAYER_DEFAULT_HAIR = 4;				///< 基底レイヤー：髪

	/**
	 * Overwritten by every build with the width of the decoded base bitmap; stays 0 until the
	 * first build.
	 */
	static int width = 0;			//イメージの幅
	static int build_count = 0;	//イメージを作った回数（ログ用）

	/**
	 * Shared default Paint, used by drawFont, by drawCloverNumber when no paint is given, and for
	 * the quest icon.
	 */
	static Paint paint = new Paint();

	/**
	 * Stays 0 until getSampleSize runs, and until then every scaled letter and digit width comes
	 * out as 0.
	 */
	private static float displayDensity;	//表示密度

	//------
	//以下文字列のレイヤー
	private static final int FONT_ALPHABET = R.drawable.font_alphabet;
	/**
	 * Width table indexed by a character's offset from 'A'. It has one entry and out-of-range
	 * offsets fall back to index 0, so every character uses 14.
	 */
	private static final int[] font_alphabet_char_width_list ={
		14			//文字単位幅
	};

	//数字
	private static final int WEEK_WIDTH_PAR = 6;						//フォント画像の横方向の文字数
	private static final int WEEK_HEIGHT_PAR = 6;						//フォント画像の縦方向の文字数
	private static final int NUMBER_WIDTH_PAR = 10;					//1画像に含まれる数字の種類数
	private static final int NUMBER_HEIGHT_PAR = 1;					//1画像に含まれる数字の段数
	/**
	 * Widths indexed by digit value, before density scaling. For example the digit 1 is 8 wide, so
	 * at density 2 it becomes 16 in NUMBER_WIDTH.
	 */
	private static final float NUMBER_WIDTH_ORG[] = new float[]{					//数字の画像の幅
		28, 8, 22, 22, 22, 22, 22, 20, 22, 22
	};
	/**
	 * Filled by initNumberWidthTable; a nonzero first entry marks the table as already filled.
	 */
	private static int NUMBER_WIDTH[] = new int[]{					//数字の画像の幅（表示密度適用後）
		0, 0, 0, 0, 0, 0, 0, 0, 0, 0
	};
	/**
	 * Shared rectangles; the scaling path in drawCloverNumber reassigns this one.
	 */
	private static Rect src = new Rect();				//描画元の矩形
	private static Rect dest = new Rect();				//描画先の矩形
	/**
	 * getNumberDrawPos overwrites and returns this one object, so every caller holds the same
	 * instance.
	 */
	static Position position = new Position(0, 0);	//イメージ描画の起点

	private static int num_of_widget;					//画面上にウィジェットが何個あるか

	static PositionF icon_number_pos[] = {			//アイコン画像の数字表示位置
		new PositionF(0.5f, 0.50f),
		new PositionF(0.5f, 0.60f),
		new PositionF(0.5f, 0.69f)
	};

	/**
	 * WidgetImageクラスの初期化<br>
	 * 画像リストを作成
	 * @param context このクラスを利用しようとするAndroidのActivityへのリンク
	 */
	public static void init(Context context){
		// Locking makes concurrent first calls build the lists only once. Later calls find
		// iconList non-null and return.
		synchronized (synchro_obj) {
			//2回以上呼び出された場合、すでに初期化済みなので無視
			if(iconList != null) return;

			//アイコン画像リストの作成
			iconList = IconList.getIconList(context.getApplicationContext(), ICON_FORMAT);
			iconListHair = IconList.getIconListHair(context.getApplicationContext(), ICON_FORMAT_HAIR);
			// The ribbon list is built with getIconListHair, like the hair list, but from the
			// ribbon name format.
			iconListRibbon = IconList.getIconListHair(context.getApplicationContext(), ICON_FORMAT_RIBBON);
		}
	}

	/**
	 * ウィジェットのデフォルトの幅を返す
	 * @return ウィジェットの幅
	 */
	public static int getImageWidth(){
		// Width recorded by the latest build, or 0 before any build.
		return width;
	}

	/**
	 * ウィジェットが何個表示されているか入力
	 * @param num 表示個数
	 */
	public static void setNum_of_widget(int num) {
		num_of_widget = num;
	}

	/**
	 * ウィジェットが何個表示されているか参照
	 * @return 表示個数
	 */
	public static int getNum_of_widget() {
		return num_of_widget;
	}

	/**
	 * サンプルサイズの計算
	 * @param context このクラスを利用しようとするAndroidのActivityへのリンク
	 * @return サンプルサイズ：画像デコード時に使用
	 */
	private static int getSampleSize(Context context) {
		//表示密度を取得
		DisplayMetrics dm = context.getResources().getDisplayMetrics();
		// Records the density that drawFont and initNumberWidthTable scale by.
		displayDensity = dm.density;
		// Fixed at 1, so resources are decoded at full size and every division by inSampleSize
		// leaves the value unchanged.
		int sampleSize = 1;

		return sampleSize;
	}


	/**
	 * 文字列の描画
	 * @param context このクラスを利用しようとするAndroidのActivityへのリンク
	 * @param canvas 描画先画像へのリンク
	 * @param rh BitmapFactory.Optionsへのリンク（描画に必要な情報を得る）
	 * @param xi x座標の起点
	 * @param yi y座標の起点
	 * @param draw 描画する文字列
	 */
	public static void drawFontAlphabet(Context context, Canvas canvas, BitmapFactory.Options rh, int xi, int yi, String draw){
		drawFont(context, canvas, rh, xi, yi, FONT_ALPHABET, draw, WEEK_WIDTH_PAR, WEEK_HEIGHT_PAR, font_alphabet_char_width_list);
	}

	/**
	 * 文字列の描画
	 * @param context このクラスを利用しようとするAndroidのActivityへのリンク
	 * @param canvas 描画先画像へのリンク
	 * @param rh BitmapFactory.Optionsへのリンク（描画に必要な情報を得る）
	 * @param xi x座標の起点
	 * @param yi y座標の起点
	 * @param res_id 文字の画像リソースID
	 * @param draw 描画する文字列
	 * @param frames_per_image 画像横に含まれる文字の数
	 * @param frames_per_yimage 画像縦に含まれる文字の数
	 * @param uni_width 文字ごとの幅のテーブル
	 */
	public static void drawFont(Context context, Canvas canvas, BitmapFactory.Options rh, int xi, int yi, int res_id, String draw, int frames_per_image, int frames_per_yimage, int[] uni_width){
		// The whole font sheet is decoded on each call and recycled at the end.
		Bitmap font_image = BitmapFactory.decodeResource(context.getResources(), res_id, rh);

		//文字の描画位置と大きさ
		int width = font_image.getWidth() / frames_per_image;
		int height = font_image.getHeight() / frames_per_yimage;

		int px = (int)((float)xi / rh.inSampleSize);
		// Shifting up by half a cell height centers the text vertically on yi.
		int py = (int)((float)yi / rh.inSampleSize) - height / 2;

		//全体の長さ
		char[] buf = new char[1];
		// First pass sums the scaled widths so the string can be centered on xi. Three letters at
		// width 14 and density 2 give 84, so the first slot starts 42 left of px.
		int total_width = 0;
		for(int i = 0 ; i < draw.length() ; i++) {
			draw.getChars(i, i + 1, buf, 0);
			int xpos = buf[0] - 'A';
			//幅テーブルの範囲外は先頭の幅を使う
            if (xpos < 0 || xpos >= uni_width.length) xpos = 0;
			total_width += (int)(uni_width[xpos] * displayDensity / rh.inSampleSize);
		}

		int delta = 0;
		for(int i = 0 ; i < draw.length() ; i++) {
			draw.getChars(i, i + 1, buf, 0);
			int xpos = buf[0] - 'A';
			//幅テーブルの範囲外は先頭の幅を使う（画像上の位置は文字コードのまま）
			int width_index = (xpos >= 0 && xpos < uni_width.length) ? xpos : 0;
			// Column and row of the character's cell in the grid, derived from its offset.
			int wpos = xpos % frames_per_image;
			int hpos = (xpos - wpos) / frames_per_image;

			Rect src = new Rect(width * wpos, height * hpos, width * wpos + width, height * hpos + height);

			int char_width = (int)(uni_width[width_index] * displayDensity / rh.inSampleSize);
			// Each cell is centered inside its slot of char_width, so a cell wider than the slot
			// overlaps its neighbours.
			Rect dest = new Rect(px - total_width / 2 + delta + char_width / 2 - width / 2, py, px - total_width / 2 + delta + char_width / 2 - width / 2 + width, py + height);

			canvas.drawBitmap(font_image, src, dest, paint);

			delta += char_width;

		}

		font_image.recycle();
	}

	//NUMBER_WIDTHに数字の幅をロードする
	private static void initNumberWidthTable() {
		// If displayDensity was still 0 on the first call, the first entry stays 0 and the table
		// is filled again on a later call.
		if(NUMBER_WIDTH[0] != 0) return;		// 2回目以降は無視

		int i = 0;
		for(float org_value : NUMBER_WIDTH_ORG) {
			NUMBER_WIDTH[i] = (int)(org_value * displayDensity);
			i++;
		}

	}

	/**
	 * クローバー数字フォントの描画
	 * @param context このクラスを利用しようとするAndroidのActivityへのリンク
	 * @param canvas 描画先画像へのリンク
	 * @param rh BitmapFactory.Optionsへのリンク（描画に必要な情報を得る）
	 * @param x x座標の起点
	 * @param y y座標の起点
	 * @param num 描画する数値
	 */
	public static void drawCloverNumber(Context context, Canvas canvas, BitmapFactory.Options rh, int x, int y, int num) {
		// With no paint and a grow of 100, the digits go straight onto canvas in the default
		// color.
		drawCloverNumber(context, canvas, rh, x, y, num, null, 100f);
	}

	/**
	 * クローバー数字フォントの描画
	 * @param context このクラスを利用しようとするAndroidのActivityへのリンク
	 * @param canvas 描画先画像へのリンク
	 * @param rh BitmapFactory.Optionsへのリンク（描画に必要な情報を得る）
	 * @param xi x座標の起点
	 * @param yi y座標の起点
	 * @param num 描画する数値
	 * @param paint 描画色の指定：リソース元の色
	 * @param grow 描画拡大率：0-100
	 */
	public static void drawCloverNumber(Context context, Canvas canvas, BitmapFactory.Options rh, int xi, int yi, int num, Paint paint, float grow ) {
		// def_canvas keeps the caller's canvas for the final scaled draw, while image_canvas may
		// switch to an intermediate bitmap.
		Canvas def_canvas = canvas;
		String str_num = String.valueOf(num);

		//描画色の指定なし(null)の場合はデフォルトの色で描画
		if(paint == null) paint = WidgetImage.paint;

		//中間イメージ作成用canvas
		Canvas image_canvas = canvas;

		int x = xi / rh.inSampleSize;
		int y = yi / rh.inSampleSize;

		// A grow outside 0 to 100, such as 150 or -5, falls back to 100, which means drawing
		// directly.
		if(grow < 0f || grow > 100f) grow= 100f;		//範囲外の値は100に補正

		//数字の幅設定
		initNumberWidthTable();

		int res_id = R.drawable.clover_number_maru;
		Bitmap font_image = BitmapFactory.decodeResource(context.getResources(), res_id, rh);
		Bitmap image = null;

		//文字の描画位置と大きさ(各数字の共通設定)
		int char_width = font_image.getWidth() / NUMBER_WIDTH_PAR;
		int image_height = font_image.getHeight() / NUMBER_HEIGHT_PAR;
		
		int py = y - image_height / 2;

		int total_width = 0;
		
		//各数字の幅から文字列全体の長さを計算
		for(int i = 0 ; i < str_num.length() ; i++) {
			// Each character of the decimal string is parsed as a digit and used as a table index,
			// so num is expected to be zero or positive.
			int xpos = Integer.valueOf(str_num.substring(i, i + 1));
			total_width += NUMBER_WIDTH[xpos] / rh.inSampleSize;
		}

		//数字を並べる中心のx座標
		int draw_x = x;

		//通常描画では無い場合（拡大縮小が必要）
		if(grow != 100f) {
			image = Bitmap.createBitmap(total_width, image_height, Bitmap.Config.ARGB_8888);
			BitmapFactory.decodeResource(context.getResources(), res_id, rh);
			image_canvas = new Canvas(image);
			draw_x = total_width / 2;			//中間イメージの中央位置にする
			py = 0;
		}


		int delta = 0;
		for(int i = 0 ; i < str_num.length() ; i++) {
			int xpos = Integer.valueOf(str_num.substring(i, i + 1));
			int wpos = xpos % NUMBER_WIDTH_PAR;
			int hpos = 0;

			int px = char_width * wpos;
			Rect src = new Rect(px, image_height * hpos, px + char_width, image_height * hpos + image_height);

			int this_width = NUMBER_WIDTH[xpos] / rh.inSampleSize;
			// Each glyph cell is centered in a slot as wide as that digit's scaled width, and
			// slots run left to right from the string's left edge.
			Rect dest = new Rect(draw_x - total_width / 2 + delta + this_width / 2 - char_width / 2, py, draw_x - total_width / 2 + delta + this_width / 2 - char_width / 2 + char_width, py + image_height);

			image_canvas.drawBitmap(font_image, src, dest, paint);
			delta += this_width;
		}

		font_image.recycle();

		//通常描画では無い場合（拡大縮小が必要）
		if(grow != 100f) {
			// This assigns the static src field, not the rectangle local to the loop above.
			src = new Rect(0, 0, image.getWidth(), image.getHeight());
			// A grow of 50 on an 80 by 40 intermediate gives a 40 by 20 rectangle centered on (x,
			// y).
			float rate = grow / 100f;
			int width = (int)(image.getWidth() * rate);
			int height= (int)(image.getHeight() * rate);
			int left = x - width / 2;
			int top = y - height / 2;
			Rect dest_rect = new Rect(left, top, width + left, height + top);

			def_canvas.drawBitmap(image, src, dest_rect, paint);

			image.recycle();
		}
	}

	/**
	 * ウィジェットの描画
	 * @param context このクラスを利用しようとするAndroidのActivityへのリンク
	 * @param cw レイヤー情報（どのイメージを重ねるか）
	 * @param canvas 描画先画像のcanvas
	 * @param options 描画に必要な情報(BitmapFactory.Options)のリンク
	 * @param width 画像の幅
	 * @param height 画像の高さ
	 */
	private static void drawWidget(Context context, WidgetData cw, Canvas canvas, BitmapFactory.Options options, int width, int height, boolean gray) {
		int cx, cy;
		// Every icon is drawn around the center of the base image.
		cx = width / 2;			//画像起点計算
		cy = height / 2;

		//イメージリストが未作成なら作成
		init(context);

		//髪の毛IDの保持用
		int hair_id = 0;

		//アイテムのレイヤーごとに、ループ
		for(WidgetLayer layer : cw.layerlist) {
			//通常アイコンリストをターゲットに
			ArrayList<IconInfo> target_list = iconList;
			int iconid = layer.image_id;

			//髪アイコンを標準と異なるリストより呼び出すため
			if(layer.type == WidgetLayer.Type.hair_back) {
				// hair_back sorts first, so its image id is stored before any later layer in the
				// loop reads it.
				target_list = iconListHair;
				hair_id = iconid;					///< IDだけは、一緒に取得
			}

			//リボンをリボン専用のリストに分けるため
			if(layer.image_id == ItemInfo.code.PAPER_RIBBON.ordinal()) {
				// Any layer whose image id equals the paper ribbon's code is drawn from the ribbon
				// list at the hair's image id, so the ribbon follows the hair style. hair_id is 0
				// if no hair_back came before it.
				target_list = iconListRibbon;
				iconid = hair_id;
			}

			// ArrayList.get throws IndexOutOfBoundsException when iconid is past the end of the
			// chosen list.
			IconList.buildPaintIcon(context, canvas, target_list.get(iconid), options, cx, cy, layer.color);
		}
	}


	/**
	 * 所持アイテムのインデックスに相当する情報を、ウィジェット用イメージデータに変換
	 * @param clothes_index 着せ替えを描画するときの、プレビューするアイテムのインデックス (-1:なし)
	 * @return WidgetData
	 */
	public static WidgetData getWidgetData(int clothes_index){
		return getWidgetData(clothes_index, false);
	}

	/**
	 * With disp_type false the preview item comes from the character's own items, and with true
	 * from the system setting's item list. The equipped items always come from the status list.
	 */
	public static WidgetData getWidgetData(int clothes_index, boolean disp_type){

		WidgetData wdata = new WidgetData();

		ItemInfo pre_item = null;
		if(clothes_index != -1) {
			if(disp_type == false) {
				pre_item = G.girl.getStatus().getItem().get(clothes_index);
			} else {
				pre_item = G.girl.getSystemSetting().getItem().get(clothes_index);
			}
		}

		boolean disp_pre_item = false;								//プレビューするアイテムが、着ているアイテムと一緒の種類のものだったらtrue

		//装着中のアイテム
		for(ItemInfo item : G.girl.getStatus().getItem()) {
			if(item.isEquip()) {
				// An equipped item of the same type as the preview is replaced by the preview
				// item, and the flag records that the preview was shown.
				if(pre_item != null && item.item_type == pre_item.item_type) {
					wdata.addLayer((int)pre_item.item_id, pre_item.item_type, pre_item.color, pre_item.name_id);
					disp_pre_item = true;
				} else {
					//装着中アイテムの追加
					wdata.addLayer((int)item.item_id, item.item_type, item.color, item.name_id);
				}
			}
		}

		//プレビューするアイテムがまだ追加されていない場合は追加
		if(disp_pre_item == false && pre_item != null) {
			// A preview item whose type isn't equipped is added in addition to the equipment.
			wdata.addLayer((int)pre_item.item_id, pre_item.item_type, pre_item.color, pre_item.name_id);
		}

		//下着のセット
		addUnderWare(wdata);

		return wdata;
	}

	//下着追加
	public static void addUnderWare(WidgetData wdata) {
		//下着・顔・髪・土台のレイヤーが無い場合は既定のものを追加
		if(isTypeExist(wdata, WidgetLayer.Type.under_tops) == false){
			// Each default is added only when its layer type is missing. Image ids come from the
			// LAYER_DEFAULT constants, and the color is 0 for every default but hair.
			wdata.addLayer(LAYER_DEFAULT_TOPS, ItemInfo.ItemType.under_tops, 0);
		}
		if(isTypeExist(wdata, WidgetLayer.Type.under_bottoms) == false){
			wdata.addLayer(LAYER_DEFAULT_BOTTOMS, ItemInfo.ItemType.under_bottoms, 0);
		}
		if(isTypeExist(wdata, WidgetLayer.Type.face) == false){
			wdata.addLayer(LAYER_DEFAULT_FACE, ItemInfo.ItemType.face, 0);
		}
		if(isTypeExist(wdata, WidgetLayer.Type.hair) == false){
			// Adding hair also adds its hair_back layer through addLayer.
			wdata.addLayer(LAYER_DEFAULT_HAIR, ItemInfo.ItemType.hair, 0xFF4B0004);
		}
		if(isTypeExist(wdata, WidgetLayer.Type.body) == false){
			// ItemType max maps to the body layer in addLayer.
			wdata.addLayer(LAYER_DEFAULT_BODY, ItemInfo.ItemType.max, 0);
		}
		
	}

	//
	//指定Typeがwdataに存在しているかの確認
	//return true:そのTypeが存在する false:そのTypeが存在しない
	//
	public static boolean isTypeExist(WidgetData wdata, WidgetLayer.Type type) {
		//アイテムのレイヤーごとに、ループ
		for(WidgetLayer layer : wdata.layerlist) {
			// Linear scan that returns on the first layer of the given type.
			if(layer.type == type) {
				return true;
			}
		}
		return false;
	}

	/**
	 * アイテムのユニークIDリストから画像を作成
	 * @param id_list 描画を行う時のアイテムのユニークID
	 * @return Bitmap 作成したBitmap
	 */
	public static Bitmap build(Context context, ArrayList<Long> id_list){
		WidgetData wdata = new WidgetData();

		//装備可能なアイテムのみ追加
		for(Long id : id_list) {
			ItemInfo info = Item.getItemInfoByUniqueId(id);
			// Unknown ids and items that can't be equipped are skipped.
			if(info != null) if(info.isTypeEquip()) {
				wdata.addLayer((int)info.item_id, info.item_type, info.color, info.name_id);
			}
		}

		//下着のセット
		addUnderWare(wdata);

		//画像の作成
		return build(context, wdata, true);
	}

	/**
	 * 所持アイテムのインデックスに相当する情報から画像を作成
	 * @param all_item_index プレビューするアイテムのインデックス (-1:なし)
	 * @return Bitmap 作成したBitmap
	 */
	public static Bitmap build(Context context, int all_item_index, boolean disp_type){
		return build(context, getWidgetData(all_item_index, disp_type), false);
	}

	public static Bitmap build(Context context, int all_item_index){
		// This overload reads the preview item from the system setting's item list.
		return build(context, all_item_index, true);
	}

	//画像作成(現在のステータスより)
	public static Bitmap build(Context context) {
		// Index -1 means no preview, so only equipped items and the default layers are drawn.
		return build(context, -1, true);
	}

	/**
	 * イメージBitmapの作成
	 * @param context このクラスを利用しようとするAndroidのActivityへのリンク
	 * @param wdata レイヤー情報（どのイメージを重ねるか）
	 * @return Bitmap 作成したBitmap
	 */
	public static Bitmap build(Context context, WidgetData wdata, boolean gray){
		//デバッグ用
		Lib.Logd("build", "count: ", ++build_count);

		Resources r = context.getResources();
		int res_id = R.drawable.widget_base_body;

		BitmapFactory.Options rh = new BitmapFactory.Options();
		rh.inPurgeable = true;
		// Besides returning the sample size, this call sets displayDensity.
		rh.inSampleSize = getSampleSize(context);

		Bitmap org_draw = BitmapFactory.decodeResource(r, res_id, rh);
		// A decoded resource bitmap may be immutable, so a mutable ARGB_8888 copy is made for the
		// Canvas and the original is recycled.
		Bitmap draw = org_draw.copy(Bitmap.Config.ARGB_8888, true);
		org_draw.recycle();

		int width = draw.getWidth();
		int height = draw.getHeight();

		WidgetImage.width = width;

		Lib.Logd("image size", "width, height" + String.valueOf(width) + "," + String.valueOf(height) + ":" + String.valueOf(res_id));

		//描画先のキャンバスにイメージを展開
		Canvas canvas = new Canvas(draw);
		//画像の描画
		drawWidget(context, wdata, canvas, rh, width, height, gray);

		//クエスト終了時は結果のアイコンを描画
		if(G.isQuestFinished()) {
			// Success is the default icon; only FAILED and DEAD_END pick others.
			res_id = R.drawable.widget_icon_success;

			switch(G.getQuestState()) {
				case FAILED:
					res_id = R.drawable.widget_icon_failed;
					break;
				case DEAD_END:
					res_id = R.drawable.widget_icon_deadend;
					break;
				default:
					break;
			}

			Bitmap image = BitmapFactory.decodeResource(r, res_id, rh);
			// Drawn at the origin at its own size, on top of all layers.
			canvas.drawBitmap(image, 0, 0, paint);
			image.recycle();

		}
		// The caller owns the returned bitmap.
		return draw;
	}

	static Position getNumberDrawPos(int width, int height, int px) {
		Position pos = position;			//共有の座標オブジェクトを使う

		// Half the width and 60% of the height; a 400 by 500 image gives (200, 300).
		pos.x = (int)(width * 0.5f);
		pos.y = (int)(height * 0.6f);
		return pos;
	}

	static String getEquipmentListName(Context context) {
		ArrayList<ItemInfo> list = new ArrayList<ItemInfo>();
		
		for(ItemInfo item : G.girl.getStatus().getItem()) {
			if(item.isEquip()) {
				list.add(item);
			}
		}
		
		Item.sort(list);
		
		String name = "";
		
		for(ItemInfo item: list) {
			// A separator goes only between names, giving "a/b/c".
			if(name.length() > 0) {
				name += "/";
			}
			name += item.getItemName(context);
		}
		
		return name;
	}
	//壁紙保存
	public static Uri saveImage(Context context, String path_base) {
		Date now = new Date();
		String out_path = context.getFilesDir().getPath() + "/image/";
		File out_dir = new File(out_path);
		// Creates the image folder under app-private storage on first use.
		if(!out_dir.exists()) out_dir.mkdirs();
		// The timestamp suffix makes the file name differ for each second.
		SimpleDateFormat sdf = new SimpleDateFormat("_yyyyMMdd_HHmmss");

		getEquipmentListName(context);

		//ファイル名：指定の名前＋日時
		String file_name = path_base + sdf.format(now) + ".png";

		//イメージの作成
		Bitmap image1 = build(context);

		// Fixed output size; the picture is stretched to fill it whatever its aspect ratio.
		Bitmap image = Bitmap.createBitmap(800, 1000, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(image);
		Paint paint = new Paint();
		// Dark gray background shows through transparent pixels of the picture.
		paint.setColor(0xFF404040);			//濃い灰色に塗りつぶし
		canvas.drawRect(0, 0, 800, 1000, paint);

		//ここでリサイズ
		Rect src = new Rect(0, 0, image1.getWidth(), image1.getHeight());
		//ここで入れたいイメージの中身をいれる
		Rect dst = new Rect(0, 0, image.getWidth(), image.getHeight());

		Paint paint2 = new Paint();
		// Filtering smooths the stretched picture.
		paint2.setFilterBitmap(true);

		canvas.drawBitmap(image1, src, dst, paint2);
		image1.recycle();
		//リサイズ終了

		String path = out_path + "/" + file_name;
		FileOutputStream fos = null;
		try {
			fos = new FileOutputStream(path);
			// PNG is lossless, so the quality value 90 is ignored.
			image.compress(Bitmap.CompressFormat.PNG, 90, fos);
			//画像の保存
			fos.flush();
			fos.close();
			image.recycle();

			// getUriForFile throws IllegalArgumentException unless the authority matches a
			// FileProvider the app declares and the file lies under one of its configured paths.
			return FileProvider.getUriForFile(context, "jp.valsadex.app.dungeondiary.fileprovider", new File(path));
		} catch (OutOfMemoryError e) {
			e.printStackTrace();
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		// Reached after any caught failure.
		return null;
	}

}
