/*
 * Builds the item-chest popup menu for ItemChestActivity; the constructor casts the context to
 * that activity, so the context must be one. initControlCustom enables the open-treasure button
 * from the activity's treasure state, wires three buttons to onClick and puts the view into the
 * inherited popupWindow. onClick forwards each button to its activity action and then asks the
 * activity to close the popup. onKey lets the Menu key dismiss the popup.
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

public class PopupManagerChestMenu extends PopupManager implements View.OnClickListener, View.OnKeyListener{
    // for Singleton
    private PopupManagerChestMenu popupManagerHomeBar = null;


    private ItemChestActivity itemChestActivity;

    private boolean isVersionOver26 = Build.VERSION.SDK_INT>=26;

    PopupManagerChestMenu(Context context, int layoutId){
        super(context, layoutId);
        itemChestActivity = (ItemChestActivity) context;
    }

    /**
     * Returns the instance cached in popupManagerHomeBar, building one from the given activity and
     * layout only on the first call.
     */
    public PopupManagerChestMenu getInstance(Activity activity, int layoutId) {
        if (popupManagerHomeBar == null) {
            popupManagerHomeBar = new PopupManagerChestMenu(activity, layoutId);
        }
        return popupManagerHomeBar;
    }
    public void initControlCustom(View view) {

        setEnableButton( view, R.id.buttonItemOpenTreasure, itemChestActivity.isHaveTreasure());

        registerOnClick( view, R.id.buttonItemSelectAllUndefined);
        registerOnClick( view, R.id.buttonItemSortType);
        registerOnClick( view, R.id.buttonItemOpenTreasure);

        popupWindow.setContentView(view);
        popupWindow.setBackgroundDrawable(new BitmapDrawable());
    }

    /**
     * Sets the enabled state only when the id is found in the inflated view; a missing id is
     * skipped without error.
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
     * closePopupWindow runs after every click, including an id that matches none of the three
     * branches.
     */
    public void onClick(View view) {
        int id = view.getId();

        if (id == R.id.buttonItemSelectAllUndefined) {
            itemChestActivity.doSelectItemAllUndefined();
        } else if (id == R.id.buttonItemSortType) {
            itemChestActivity.doSortType();
        } else if (id == R.id.buttonItemOpenTreasure) {
            itemChestActivity.openTreasureCheck();
        }
        itemChestActivity.closePopupWindow();
    }


    @Override
    public boolean onKey(View view, int keyCode, KeyEvent event) {
        Lib.Logd("onKey", "keycode:"+keyCode);
        // Only a Menu key press (ACTION_DOWN) is consumed, closing the popup if it is showing;
        // key-up and every other key return false so normal handling continues.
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
