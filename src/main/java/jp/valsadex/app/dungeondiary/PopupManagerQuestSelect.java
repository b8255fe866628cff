/*
 * Builds the quest-list sort menu for QuestSelectActivity; the constructor casts the context to
 * that activity. initControlCustom reads the activity's current sort type, disables the one button
 * for that order and leaves the other three enabled, then wires all four to onClick. Each button
 * asks the activity to sort by its fixed order, and the popup is not closed here. onKey closes it
 * on Menu.
 */
package jp.valsadex.app.dungeondiary;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;

public class PopupManagerQuestSelect extends PopupManager implements View.OnClickListener, View.OnKeyListener{
    // for Singleton
    private PopupManagerQuestSelect popupManagerHomeBar = null;


    private QuestSelectActivity questSelectActivity;

    private boolean isVersionOver26 = Build.VERSION.SDK_INT>=26;

    PopupManagerQuestSelect(Context context, int layoutId){
        super(context, layoutId);
        questSelectActivity = (QuestSelectActivity) context;
    }

    /**
     * Returns the instance cached in popupManagerHomeBar, building it only on the first call.
     */
    public PopupManagerQuestSelect getInstance(Activity activity, int layoutId) {
        if (popupManagerHomeBar == null) {
            popupManagerHomeBar = new PopupManagerQuestSelect(activity, layoutId);
        }
        return popupManagerHomeBar;
    }

    public void initControlCustom(View view) {

        Quest.SORT_TYPE sortType = questSelectActivity.getSortType();

        // Example: with QUEST_HARD current, buttonSortQuest2 is disabled and the other three are
        // enabled. A sort type outside these four leaves all four enabled.
        setEnableButton( view, R.id.buttonSortQuest, sortType != Quest.SORT_TYPE.QUEST_EASY );
        setEnableButton( view, R.id.buttonSortQuest2, sortType != Quest.SORT_TYPE.QUEST_HARD );

        setEnableButton( view, R.id.buttonSortDungeon, sortType != Quest.SORT_TYPE.DUNGEON_EASY );
        setEnableButton( view, R.id.buttonSortDungeon2, sortType != Quest.SORT_TYPE.DUNGEON_HARD );


        registerOnClick( view, R.id.buttonSortQuest);
        registerOnClick( view, R.id.buttonSortQuest2);
        registerOnClick( view, R.id.buttonSortDungeon);
        registerOnClick( view, R.id.buttonSortDungeon2);


        popupWindow.setContentView(view);
        popupWindow.setBackgroundDrawable(new BitmapDrawable());
    }

    /**
     * Skips ids that are not present in the view.
     */
    private void setEnableButton( View view, int id, boolean isEnable) {
        Button button;
        button =  view.findViewById(id);
        if (button!=null) {
            button.setEnabled(isEnable);
        }
    }

    private void registerOnClick( View view, int id) {

        Button button;
        button = (Button) view.findViewById(id);
        if (button!=null) {
            button.setOnClickListener(this::onClick);
        }
    }

    /**
     * Each id maps to one fixed SORT_TYPE; the enabled states set in initControlCustom are not
     * updated here.
     */
    public void onClick(View view) {
        int id = view.getId();

        if (id == R.id.buttonSortQuest) {
            questSelectActivity.sort( Quest.SORT_TYPE.QUEST_EASY );
        } else if (id == R.id.buttonSortQuest2) {
            questSelectActivity.sort( Quest.SORT_TYPE.QUEST_HARD );
        } else if (id == R.id.buttonSortDungeon) {
            questSelectActivity.sort( Quest.SORT_TYPE.DUNGEON_EASY );
        } else if (id == R.id.buttonSortDungeon2) {
            questSelectActivity.sort( Quest.SORT_TYPE.DUNGEON_HARD );
         }

    }


    @Override
    public boolean onKey(View view, int keyCode, KeyEvent event) {
        Lib.Logd("onKey", "keycode:"+keyCode);
        // A Menu key-down closes the popup if it is showing and is consumed; other keys return
        // false.
        if((event.getAction() == KeyEvent.ACTION_DOWN) && (event.getKeyCode() == KeyEvent.KEYCODE_MENU)) {
            if (popupWindow.isShowing()) {
                popupWindow.dismiss();
            }
            return true;
        }
        return false;
    }


    public boolean onTouch(View view, MotionEvent event) {
        return false;
    }

}
