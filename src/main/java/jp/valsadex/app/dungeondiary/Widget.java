/*
 * Widget provider matched by isWidget1x1; all behavior is inherited from WidgetBase.
 */
package jp.valsadex.app.dungeondiary;

public class Widget extends WidgetBase {}
