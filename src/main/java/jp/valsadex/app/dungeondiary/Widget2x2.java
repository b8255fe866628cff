/*
 * Second widget provider, merged into getWidgetIdList; behavior is inherited from WidgetBase.
 */
package jp.valsadex.app.dungeondiary;

public class Widget2x2 extends WidgetBase {}
