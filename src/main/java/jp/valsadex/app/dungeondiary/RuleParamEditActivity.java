/*
 * Lets the player edit the one or two numeric parameters of the rule held in the static rule
 * field. onCreate saves the current values and then sets up the screen. For Rule_DropItem it shows
 * an item-picker button. For any other rule, initSpinner fills up to two spinners and turns each
 * stored value into a list position. onItemSelected turns the chosen position back into a value
 * and writes it to the rule at once, so edits are live. Save returns RESULT_OK, while Back
 * restores the saved values and leaves RESULT_CANCELED.
 */
package jp.valsadex.app.dungeondiary;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.Spinner;
import android.widget.TextView;

import java.util.ArrayList;

public class RuleParamEditActivity extends CheckableForegroundActivity implements AdapterView.OnItemSelectedListener {

    /**
     * onCreate dereferences this, so setRule must run before the activity starts.
     */
    public static Rule rule;
    static public void setRule(Rule r) { rule = r; }

    static public final String PARAM1 = "param1";
    static public final String PARAM2 = "param2";

    private Spinner spinner;
    private Spinner spinner2;
    /**
     * String resource ids of the two parameter labels; -1 means the rule has no such parameter and
     * its controls are hidden. They also choose the value mapping used in onItemSelected.
     */
    private int res_id_param1 = -1;
    private int res_id_param2 = -1;
    /**
     * Values at open time, written back by onBackPressed to undo the live edits.
     */
    private int old_param1;
    private int old_param2;

    /**
     * Item ids parallel to the drop-item spinner entries, so position i maps back to
     * listIdentifiedItemId.get(i).
     */
    private ArrayList<Integer> listIdentifiedItemId = new ArrayList<Integer>();

    private static final int REQUEST_RULE_DROP_ITEM_SELECT = 0;

    /**
     * Appends every string of the array resource, so spinner positions equal array indices and the
     * stored parameter is that index itself.
     */
    private void initSpinnerSelection(ArrayList<CharSequence> list, int id) {
        for(String s : getResources().getStringArray(id)) {
            list.add(s);
        }
    }
    /**
     * Labels the rows, picks the entries for each spinner by the first label id and turns the
     * stored values into start positions. Each branch does one of three things: keeps the value as
     * the position for array-backed lists, converts it with a setList helper, or sets the second
     * position to 0 when there is no second list. An unknown label id leaves empty lists at
     * positions 0 and 0.
     */
    private void initSpinner(final int name_id) {
        ((TextView)findViewById(R.id.textViewParam1)).setText(name_id);
        if( res_id_param2 != -1 ) {
            ((TextView)findViewById(R.id.textViewParam2)).setText(res_id_param2);
        }
        else {
            findViewById(R.id.linearLayoutParam2SpinSet).setVisibility(View.GONE);
        }

        spinner = (Spinner) findViewById(R.id.spinnerParam1);
        spinner2 = (Spinner) findViewById(R.id.spinnerParam2);

        ArrayList<CharSequence> list = new ArrayList<CharSequence>();
        int default_pos1 = rule.getParam1();
        ArrayList<CharSequence> list2 = new ArrayList<CharSequence>();
        int default_pos2 = rule.getParam2();

        if( name_id == R.string.rule_edit_go_direction ) {
            initSpinnerSelection(list, R.array.rule_edit_go_direction);
            default_pos2 = 0;
        }
        else if( name_id == R.string.rule_edit_change_direction ) {
            initSpinnerSelection(list, R.array.rule_edit_change_direction);
            default_pos2 = 0;
        }
        else if( name_id == R.string.rule_edit_floor ) {
            default_pos1 = setListFloor(list, default_pos1, R.string.rule_edit_floor_format);
            default_pos2 = 0;
        }
        else if( name_id == R.string.rule_edit_teleport ) {
            default_pos1 = setListFloor(list, default_pos1, R.string.rule_edit_teleport_format);
            default_pos2 = 0;
        }
        else if( name_id == R.string.rule_edit_identify ) {
            default_pos1 = setListFloor(list, default_pos1, R.string.rule_edit_identify_format);
            default_pos2 = 0;
        }
        else if( name_id == R.string.rule_edit_pickup_item ) {
            initSpinnerSelection(list, R.array.rule_edit_pickup_item);
            default_pos2 = setListFloor(list2, default_pos2, R.string.rule_edit_floor_format);
        }
        else if( name_id == R.string.rule_edit_eternal_loop_killer ) {
            // Entries cover values 2 to 99, so position = value - 2; e.g. a stored 10 selects
            // position 8, and a value outside that range selects position 0.
            int i = 0;
            int position = 0;
            for(int param = 2; param <= 99; param++) {
                list.add(String.format(getString(R.string.rule_edit_eternal_loop_killer_format), param));
                if( default_pos1 == param ) {
                    position = i;
                }
                i++;
            }
            default_pos1 = position;
            initSpinnerSelection(list2, R.array.rule_edit_external_loop_killer);
        }
        else if( name_id == R.string.rule_edit_go_direction_random ) {
            initSpinnerSelection(list, R.array.rule_edit_change_direction);
            initSpinnerSelection(list2, R.array.rule_edit_go_direction);
            default_pos2 = Lib.getSafeRange(default_pos2, 0, (Rule_EternalLoopKiller.TYPE2.MAX.ordinal()-1));
        }
        else if( name_id == R.string.rule_edit_go_direction_find ) {
            initSpinnerSelection(list, R.array.rule_edit_go_direction_find);
            default_pos2 = 0;
        }
        else if( name_id == R.string.rule_edit_percent_hp
                || name_id == R.string.rule_edit_percent_hp_item
                ) {
            default_pos1 = setListPercent(list, default_pos1, R.string.rule_edit_percent_hp_format);
            default_pos2 = 0;
        }
        else if( name_id == R.string.rule_edit_percent_mp_item
                ) {
            default_pos1 = setListPercent(list, default_pos1, R.string.rule_edit_percent_mp_item_format);
            default_pos2 = 0;
        }
        else if( name_id == R.string.rule_edit_percent_sp_item
                ) {
            default_pos1 = setListPercent(list, default_pos1, R.string.rule_edit_percent_sp_item_format);
            default_pos2 = 0;
        }
        else if( name_id == R.string.rule_edit_drop_item
                || name_id == R.string.rule_edit_send_item_to_chest
                ) {
            default_pos1 = setListIdentifiedItem(list, default_pos1);
            default_pos2 = 0;
        }
        else {
            default_pos1 = 0;
            default_pos2 = 0;
        }

        ArrayAdapter<CharSequence> adapter = new ArrayAdapter<CharSequence>(this, R.layout.spinner_item, list);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinner.setAdapter(adapter);
        spinner.setSelection(default_pos1);
        spinner.setOnItemSelectedListener(this);

        // The second spinner gets an adapter and listener only when the rule has a second
        // parameter; otherwise its row was hidden above.
        if( res_id_param2 != -1 ) {
            ArrayAdapter<CharSequence> adapter2 = new ArrayAdapter<CharSequence>(this, R.layout.spinner_item, list2);
            adapter2.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            spinner2.setAdapter(adapter2);
            spinner2.setSelection(default_pos2);
            spinner2.setOnItemSelectedListener(this);
        }
    }

    /**
     * Fills 99 entries for floors 1 to 99, so position = floor - 1; e.g. floor 12 gives 11, and a
     * value outside 1..99 falls back to position 0.
     */
    private int setListFloor(ArrayList<CharSequence> list, int default_pos, int format_id) {
        int pos = 0;
        int selected = 0;
        for(int floor = 0; floor < 99; floor++) {
            list.add(String.format(getString(format_id), floor + 1));
            if( default_pos == (floor+1) ) {
                selected = pos;
            }
            pos++;
        }
        return selected;
    }

    /**
     * Lists the names of identified items in Item.sort order and records each id in
     * listIdentifiedItemId at the same index. Returns the position of the item whose id equals
     * default_pos, or 0 when it isn't listed.
     */
    private int setListIdentifiedItem(ArrayList<CharSequence> list, int default_pos) {
        ArrayList<ItemInfo> listItem = new ArrayList<ItemInfo>();
        int item_id = 0;
        int selected = 0;
        for(boolean identified : G.girl.getSystemSetting().flag_list_identified_item) {
            // The array index is the item id; index 0 is skipped.
            if( identified && (item_id != 0) ) {
                listItem.add(G.item.getItem(item_id));
            }
            item_id++;
        }
        Item.sort(listItem);
        for(ItemInfo item : listItem) {
            listIdentifiedItemId.add((int)item.item_id);
            list.add(item.name);
            if( item.item_id == default_pos ) {
                selected = list.size() - 1;
            }
        }
        return selected;
    }

    /**
     * Fills 19 entries for 5% to 95% in steps of 5, so position = (percent - 5) / 5; e.g. 30 gives
     * 5, and any other value selects 0.
     */
    private int setListPercent(ArrayList<CharSequence> list, int default_pos, int format_id) {
        int pos = 0;
        int selected = 0;
        for(int percent = 5; percent < 100; percent+=5) {
            list.add(String.format(getString(format_id), percent));
            if( default_pos == percent ) {
                selected = pos;
            }
            pos++;
        }
        return selected;
    }

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.rule_edit);
        // Canceled stays the result unless Save is pressed, including the early finish below.
        setResult(RESULT_CANCELED);

        Lib.Logd("RuleChoiceActivity", "onCreate >>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>");

        if( G.girl == null ) {
            finish();
            return;
        }

        // Saved before any spinner callback can change the rule.
        old_param1 = rule.getParam1();
        old_param2 = rule.getParam2();
        res_id_param1 = rule.getParam1ResId();
        res_id_param2 = rule.getParam2ResId();

        // With neither parameter, only the no-parameter message remains.
        if( (res_id_param1 == -1) && (res_id_param2 == -1) ) {
            findViewById(R.id.linearLayoutParamGroup).setVisibility(View.GONE);
        }
        else {
            findViewById(R.id.linearLayoutNoParam).setVisibility(View.GONE);
            // Drop-item rules edit their item list in a separate screen reached through the
            // button, so the rule_edit_drop_item spinner path is reached only by rules that are
            // not Rule_DropItem.
            if( rule instanceof Rule_DropItem ) {
                findViewById(R.id.spinnerParam1).setVisibility(View.GONE);
                findViewById(R.id.linearLayoutParam2SpinSet).setVisibility(View.GONE);
                ((Button)findViewById(R.id.buttonParamString)).setText(((Rule_DropItem) rule).getPickupItemName());
            }
            else {
                findViewById(R.id.buttonParamString).setVisibility(View.GONE);
                initSpinner(res_id_param1);
            }
        }
        updateRuleName();
    }
    /**
     * Refreshes the title from rule.getName(), which reflects the current parameters, and the
     * drop-item button text.
     */
    private void updateRuleName() {
        ((TextView)findViewById(R.id.textViewRule)).setText(rule.getName());
        if( rule instanceof Rule_DropItem ) {
            ((Button)findViewById(R.id.buttonParamString)).setText(((Rule_DropItem) rule).getPickupItemName());
        }
    }

    public void onClick(View v) {
        // Clicks arriving while isForeground() reports false are dropped.
        if( !isForeground() ) {
            return;
        }
        int id = v.getId();
        if( id == R.id.buttonSave ) {
            // The rule already holds the edited values, so saving only reports OK.
            setResult(RESULT_OK);
            finish();
        }
        else if( id == R.id.buttonParamString ) {
            showSelectItemWindow();
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        Lib.Logd("RuleParamEditActivity", "onBackPressed" );
        // Undoes the live edits from onItemSelected; the result stays RESULT_CANCELED.
        rule.setParam1(old_param1);
        rule.setParam2(old_param2);
    }

    /**
     * Maps the chosen position back to a stored value, the inverse of the conversions in
     * initSpinner, and writes it to the rule at once. Any spinner other than the first is treated
     * as the second.
     */
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        if( parent == spinner ) {
            if( (res_id_param1 == R.string.rule_edit_floor)
                    || (res_id_param1 == R.string.rule_edit_teleport)
                    || (res_id_param1 == R.string.rule_edit_identify) ) {
                // Floor lists start at 1: position 0 stores 1.
                rule.setParam1(position + 1);
                updateRuleName();
            }
            else if( (res_id_param1 == R.string.rule_edit_go_direction)
                    || (res_id_param1 == R.string.rule_edit_change_direction)
                    ||(res_id_param1 == R.string.rule_edit_pickup_item)
                    ||(res_id_param1 == R.string.rule_edit_go_direction_random)
                    ||(res_id_param1 == R.string.rule_edit_go_direction_find)) {
                rule.setParam1(position);
                updateRuleName();
            }
            else if( res_id_param1 == R.string.rule_edit_eternal_loop_killer ) {
                // Loop-killer entries start at 2: position 0 stores 2.
                rule.setParam1(position+2);
                updateRuleName();
            }
            else if( (res_id_param1 == R.string.rule_edit_percent_hp)
                    || (res_id_param1 == R.string.rule_edit_percent_hp_item)
                    || (res_id_param1 == R.string.rule_edit_percent_mp_item)
                    || (res_id_param1 == R.string.rule_edit_percent_sp_item)
                    ) {
                // e.g. position 3 stores 3*5+5 = 20 percent.
                rule.setParam1((position*5) + 5);
                updateRuleName();
            }
            else if( (res_id_param1 == R.string.rule_edit_drop_item)
                    || (res_id_param1 == R.string.rule_edit_send_item_to_chest) ) {
                // Stores the item id, not the position.
                rule.setParam1(listIdentifiedItemId.get(position));
                updateRuleName();
            }
        }
        else {
            // The pickup floor stores position + 1; the other two second lists store the position
            // itself.
            if( res_id_param2 == R.string.rule_edit_pickup_item_floor ) {
                rule.setParam2(position + 1);
                updateRuleName();
            }
            else if( res_id_param2 == R.string.rule_edit_go_direction_random2 ) {
                rule.setParam2(position);
                updateRuleName();
            }
            else if( res_id_param2 == R.string.rule_edit_eternal_loop_killer2 ) {
                rule.setParam2(position);
                updateRuleName();
            }
        }
    }
    public void onNothingSelected(AdapterView<?> arg0) { }

    private void showSelectItemWindow() {
        Intent intent = new Intent(this, RuleDropItemSelectActivity.class);
        // Hands the rule over through the selector's static field; the cast holds because the
        // button is visible only for Rule_DropItem.
        RuleDropItemSelectActivity.rule_dropItem = (Rule_DropItem) rule;
        startActivityForResult(intent, REQUEST_RULE_DROP_ITEM_SELECT);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // On OK, only the title and button text are refreshed from the rule.
        if( (requestCode == REQUEST_RULE_DROP_ITEM_SELECT) && (resultCode == RESULT_OK) ) {
            updateRuleName();
        }
    }

}
