package jp.valsadex.app.dungeondiary;

/**
 * 絵本ウィジェットレイヤー設定<br>
 * @see jp.valsadex.app.dungeondiary.WidgetImage
 */

class WidgetLayer {
	int										image_id;		///< 画像のID
	int										color;			///< 画像の色指定
	/**
	 * -1 means the layer has no item name.
	 */
	int										 name_id = -1;		///< アイテム名称指定
	WidgetLayer.Type		type;			///< アイテムの描画レイヤー指定

	/**
	 * アイテムタイプ
	 * 	描画順（先頭が最背面）に並べている
	 */
	//種別を追加する場合は WidgetData.addLayer の変換にも追加
	enum Type {
		hair_back,
		body,
		under_bottoms,
		under_tops,
		socks,
		shoes,
		bottoms,
		tops,
		accessory,
		face,
		glasses,
		hair,
		shield,
		sword,
		charm,
		max				///< 最大値
	}
};
