/*
 * Common callbacks that screens implement for view refreshes, progress and pause-button enabling.
 */
package jp.valsadex.app.dungeondiary;

/**
 * Viewの更新を行う共通インターフェース
 *
 */
public interface DungeonView {
	public void updateView();
	public void updateProgress( int val );
	public void setEnablePauseButton( boolean enable );
}
