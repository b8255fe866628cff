/*
 * Base class for full-width popup windows that slide in at the bottom right of the screen. The
 * constructor inflates the given layout and sets up the PopupWindow with touch, focus, outside
 * touches, animation and the dismiss listener. popup clears result, lets the subclass fill the
 * view through initControlCustom and then shows the window. Subclasses also supply onTouch for the
 * touch interceptor and may override the empty onDismiss. getInstance keeps one
 * PopupManagerDungeon in a static field.
 */
package jp.valsadex.app.dungeondiary;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

public abstract class PopupManager implements PopupWindow.OnDismissListener, View.OnTouchListener {
	protected static PopupManager popupManager;
	protected View contentView;
	protected PopupWindow popupWindow;
	protected Context context;
	/**
	 * Outcome chosen in the popup, set by subclasses and reset to 0 each time popup runs.
	 */
	protected int result = 0;

	/**
	 * コンストラクター
	 * @param context コンテキスト
	 */
	PopupManager(Context context, int layoutId) {
		this.context = context;
		initPopupView( layoutId, 0 );
	}
	public int getResult( ) {
		return this.result;
	}
	/**
	 * PopupWindow 取得
	 */
	public PopupWindow getPopupWindow() {
		return this.popupWindow;
	}
	PopupManager getInstance(Activity activity, int layoutId) {
		// Only the first call builds the instance; later calls return it unchanged, even when they
		// pass a different activity or layout.
		if ( popupManager == null ) {
			popupManager = new PopupManagerDungeon( activity, layoutId );
		}
		return popupManager;
	}

	/**
	 * 	ポップアップウインドウボタン押下時の処理
	 * @param row_view 見えている(反応させたい)view
	 */
	public void popup( final View row_view ) {
		this.result = 0;
		// The subclass fills the controls before the window is shown.
		initControlCustom(this.contentView);
	    // Shown in the window of row_view, anchored bottom-right with no offset.
	    this.popupWindow.showAtLocation(row_view, Gravity.BOTTOM | Gravity.RIGHT, 0, 0);
	}

	/*
	 *   ポップアップウインドウ共通処理
	 */
	private void initPopupView( int layoutId, int top_padding ) {

		// LayoutInflater インスタンス取得
		LayoutInflater layoutInflater = (LayoutInflater) context
				.getSystemService(Activity.LAYOUT_INFLATER_SERVICE);

		// ポップアップウィンドウに表示する layout の View を取得
		this.contentView = layoutInflater.inflate(layoutId, null);

		// LayoutParams インスタンス生成
		// ※ これを省略すると、0x0 の大きさで表示され、 onTouch も onTouchEvent も反応なし
		this.contentView.setLayoutParams(
				new ViewGroup.LayoutParams(
						ViewGroup.LayoutParams.MATCH_PARENT ,
						ViewGroup.LayoutParams.WRAP_CONTENT));

		//ポップアップウィンドウの生成
		this.popupWindow = new PopupWindow(context);

		// PopupWindowにViewをセットする。
		this.popupWindow.setContentView( this.contentView );

		// ポップアップウィンドウの幅とポップアップウィンドウの高さを設定
		this.popupWindow.setWidth( ViewGroup.LayoutParams.MATCH_PARENT );
		// Full screen width, with the height of the content.
		this.popupWindow.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);

		// ポップアップウィンドウのタッチイベントを受け取るようにする
		  this.popupWindow.setTouchInterceptor(this);

		// 背景を設定してポップアップ領域外のタッチイベントを発生させる
		this.popupWindow.setBackgroundDrawable( new BitmapDrawable() );  // 背景 Drawableは、null ポインタエラー回避
		// ポップアップウインドウをタッチに応答させる
		this.popupWindow.setTouchable( true );
		// ポップアップウィンドウをフォーカス可能にする
		this.popupWindow.setFocusable( true );
		// ポップアップウィンドウ外のタッチを受け付ける
		this.popupWindow.setOutsideTouchable( true );
		// アニメーション設定
		this.popupWindow.setAnimationStyle( R.style.AnimationSlideInOut );

		// 　ポップアップウインドウを閉じたときの処理
		this.popupWindow.setOnDismissListener( this );
	}
	// ---------------------------
	// Custom
	//
	abstract void initControlCustom( View contentView ) ;
	/**
	 * Does nothing here; subclasses override it to react when the popup closes.
	 */
	@Override
	public void onDismiss() {
	}
}
