/*
 * Pairs one Rule instance with its persisted getted and opened flags.
 */
package jp.valsadex.app.dungeondiary;

class RuleBookData
{
	Rule rule;
	boolean flag_getted = false; // 取得したか
	boolean flag_opened = false; // 取得可能なものとして表示したか。
}
