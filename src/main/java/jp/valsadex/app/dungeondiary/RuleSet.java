/*
 * Groups an ordered list of rules under a name, with no behavior of its own.
 */
package jp.valsadex.app.dungeondiary;

import java.util.ArrayList;

class RuleSet {
    ArrayList<Rule> listRule = new ArrayList<Rule>();
    String name;
}
