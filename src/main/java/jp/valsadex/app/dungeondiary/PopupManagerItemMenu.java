/*
 * Builds the item-screen popup menu for ItemActivity, whose context the constructor casts to that
 * activity. initControlCustom shows the debug row only when debug logging is on and enables the
 * load-preset and open-treasure buttons from current state. It then wires eight buttons to onClick
 * and puts the view into popupWindow. onClick forwards each button to one ItemActivity action and
 * then always asks the activity to close the popup; onKey closes it on Menu.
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

public class PopupManagerItemMenu extends PopupManager implements View.OnClickListener, View.OnKeyListener{
    // for Singleton
    private PopupManagerItemMenu popupManagerHomeBar = null;


    private ItemActivity itemActivity;

    private boolean isVersionOver26 = Build.VERSION.SDK_INT>=26;

    PopupManagerItemMenu(Context context, int layoutId){
        super(context, layoutId);
        itemActivity = (ItemActivity) context;
    }

    /**
     * Returns the instance cached in popupManagerHomeBar, creating it from the given activity and
     * layout only on the first call.
     */
    public PopupManagerItemMenu getInstance(Activity activity, int layoutId) {
        if (popupManagerHomeBar == null) {
            popupManagerHomeBar = new PopupManagerItemMenu(activity, layoutId);
        }
        return popupManagerHomeBar;
    }

    public void initControlCustom(View view) {

        // デバッグ用機能を表示
        boolean isDebugLog = Lib.isDebugLog();
        view.findViewById(R.id.linearLayoutButton4Debug)
                .setVisibility(isDebugLog ? View.VISIBLE : View.GONE);

        // プリセットが1つ以上存在する場合で、装備が外されている状況
        boolean isExistPreset
                = (EquipCustomSet.getInstance(itemActivity).getList().size() > 0
                && EquipCustomSet.isChangeEquip());
        // Example: with two saved presets but isChangeEquip false, the load button stays disabled.
        setEnableButton( view, R.id.buttonItemLoadEquipSet, isExistPreset);

        setEnableButton( view, R.id.buttonItemOpenTreasure, itemActivity.isHaveTreasure());

        registerOnClick( view, R.id.buttonItemSelectAll);
        registerOnClick( view, R.id.buttonItemSelectAllUndefined);
        registerOnClick( view, R.id.buttonItemSortType);
        registerOnClick( view, R.id.buttonItemOpenTreasure);
        registerOnClick( view, R.id.buttonItemRegisterEquipSet);
        registerOnClick( view, R.id.buttonItemLoadEquipSet);
        registerOnClick( view, R.id.buttonItemAddItem);
        registerOnClick( view, R.id.buttonItemSetGold);

        popupWindow.setContentView(view);
        popupWindow.setBackgroundDrawable(new BitmapDrawable());
    }

    /**
     * Changes the enabled state only for ids found in the view; absent ids are skipped.
     */
    private void setEnableButton( View view, int id, boolean isEnable) {
        Button button;
        button =  view.findViewById(id);
        if (button!=null) {
            button.setEnabled(isEnable);
        }
    }

    /**
     * Registers onClick only on ids found in the view; absent ids are skipped without error.
     */
    private void registerOnClick( View view, int id) {

        Button button;
        button = (Button) view.findViewById(id);
        if (button!=null) {
            button.setOnClickListener(this::onClick);
        }
    }

    public void onClick(View view) {
        int id = view.getId();

        if (id == R.id.buttonItemSelectAll) {
            itemActivity.selectItemAllwithoutEquip();
        } else if (id == R.id.buttonItemSelectAllUndefined) {
            itemActivity.doSelectItemAllUndefined();
        } else if (id == R.id.buttonItemSortType) {
            itemActivity.doSortItem();
        } else if (id == R.id.buttonItemOpenTreasure) {
            itemActivity.openTreasureCheck();
        } else if (id == R.id.buttonItemRegisterEquipSet) {
            itemActivity.registerEquipSet();
        } else if (id == R.id.buttonItemLoadEquipSet) {
            itemActivity.loadEquipSet();
        } else if (id == R.id.buttonItemAddItem) {
            itemActivity.doAddItemDialog();
        } else if (id == R.id.buttonItemSetGold) {
            itemActivity.doSetGoldDialog();
        }
        // Runs after whichever branch ran, or none, so the popup closes once the chosen action
        // returns.
        itemActivity.closePopupWindow();

    }


    @Override
    public boolean onKey(View view, int keyCode, KeyEvent event) {
        Lib.Logd("onKey", "keycode:"+keyCode);
        // A Menu key-down closes the popup if it is showing and is consumed; key-up and other keys
        // return false.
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
