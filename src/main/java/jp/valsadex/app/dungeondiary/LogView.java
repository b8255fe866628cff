/*
 * Receives each new entry from Log.AddLog while attached through setView.
 */
package jp.valsadex.app.dungeondiary;

interface LogView {
	void addLog(LogData data);
}
