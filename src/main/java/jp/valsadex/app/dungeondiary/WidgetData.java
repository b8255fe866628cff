/*
 * Collects the image layers for one character picture. addLayer turns each item type into a layer
 * type, appends it and re-sorts the whole list by that layer type's declaration order, so
 * layerlist runs from the back-most layer to the front-most and WidgetImage can draw it in
 * sequence. A hair item yields two layers, a back part and a front part, that share image, color
 * and name ids.
 */
package jp.valsadex.app.dungeondiary;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

/**
 * 絵本ウィジェットイメージデータクラス<br>
 * @see jp.valsadex.app.dungeondiary.WidgetImage
 */
class WidgetData {
	int										hair = 0;
	ArrayList<WidgetLayer>					layerlist = new ArrayList<WidgetLayer>();										///< アイテムのレイヤー

	/**
	 * レイヤー追加
	 * @param image_id 画像のID
	 * @param type アイテムタイプの指定
	 * @param color 画像の色指定
	 */
	public void addLayer(int image_id, ItemInfo.ItemType type, int color){
		// Passes -1 as the name id, the same value WidgetLayer gives name_id by default.
		addLayer(image_id, type, color, -1);
	}

	/**
	 * レイヤー追加
	 * @param image_id 画像のID
	 * @param type アイテムタイプの指定
	 * @param color 画像の色指定
	 * @param name_id アイテム名称ID
	 */
	public void addLayer(int image_id, ItemInfo.ItemType type, int color, int name_id) {
		WidgetLayer new_layer = new WidgetLayer();

		new_layer.image_id = image_id;		//イメージIDの設定
		new_layer.color = color;
		new_layer.name_id = name_id;			//アイテム名称ID設定

		//ItemTypeを、WidgetImage内で使っているレイヤータイプに変換する
		switch(type) {
			case tops:
				new_layer.type = WidgetLayer.Type.tops;
				break;
			case bottoms:
				new_layer.type = WidgetLayer.Type.bottoms;
				break;
			case charm:
				new_layer.type = WidgetLayer.Type.charm;
				break;
			case accessory:
				new_layer.type = WidgetLayer.Type.accessory;
				break;
			case sword:
				new_layer.type = WidgetLayer.Type.sword;
				break;
			case shield:
				new_layer.type = WidgetLayer.Type.shield;
				break;
			case shoes:
				new_layer.type = WidgetLayer.Type.shoes;
				break;
			case socks:
				new_layer.type = WidgetLayer.Type.socks;
				break;
			case glasses:
				new_layer.type = WidgetLayer.Type.glasses;
				break;
			case under_tops:
				new_layer.type = WidgetLayer.Type.under_tops;
				break;
			case under_bottoms:
				new_layer.type = WidgetLayer.Type.under_bottoms;
				break;
			case face:
				new_layer.type = WidgetLayer.Type.face;
				break;
			// The item type max stands for the body base; addUnderWare uses it to add the default
			// body layer.
			case max:
				new_layer.type = WidgetLayer.Type.body;
				break;
			case hair:
				//髪（前側と後ろ側の2レイヤー）
				new_layer.type = WidgetLayer.Type.hair;

				// The extra hair_back layer shares image_id, color and name_id with the front hair
				// layer. Because hair_back is the first Type, sorting puts it behind everything,
				// even the body.
				WidgetLayer layer = new WidgetLayer();
				layer.image_id = image_id;
				layer.color = color;
				layer.name_id = name_id;
				layer.type = WidgetLayer.Type.hair_back;

				layerlist.add(layer);

				break;
			// Unmapped item types are only logged, and returning here skips both the add and the
			// sort.
			default:
				Lib.Logd("addLayer: invalid item type: ", type.toString());
				return;
		}

		layerlist.add(new_layer);						//レイヤーリストに追加

		//new_layer.type=>タイプ順でレイヤー順をソート
		Collections.sort(layerlist, new Comparator<WidgetLayer>(){
			@Override
			public int compare(WidgetLayer op1, WidgetLayer op2){
				int s1 = (op1).type.ordinal();
				int s2 = (op2).type.ordinal();
				if(s1 == s2) return 0;
				if(s1 < s2) return -1;
				return 1;
			}
			@Override
			public boolean equals(Object obj){
				return super.equals(obj);
			}
		});
	}
};
