/*
 * Lets the loading dialog tell its caller that G.Init has finished.
 */
package jp.valsadex.app.dungeondiary;

interface LoadingDialogCallback
{
	public void callbackLoadFinished();
}
