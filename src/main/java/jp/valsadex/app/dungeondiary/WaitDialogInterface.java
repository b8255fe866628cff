/*
 * Two callbacks keyed by an int id, one for the working step and one on completion.
 */
package jp.valsadex.app.dungeondiary;

interface WaitDialogInterface {
	void callbackWaitDialogThreadWorking(int id);
	void callbackWaitDialogCallback(int id);
}
