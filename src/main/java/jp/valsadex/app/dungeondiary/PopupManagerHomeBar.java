/*
 * Builds the home-bar popup menu for HomeBarActivity; the constructor casts the context to that
 * activity. When G.girl exists, initControlCustom shows or hides buttons from game state; it then
 * wires five buttons to onClick and puts the view into popupWindow. onClick forwards each button
 * to the activity or to the log, and onKey closes the popup on Menu.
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

public class PopupManagerHomeBar extends PopupManager implements View.OnClickListener, View.OnKeyListener{
    // for Singleton
    private PopupManagerHomeBar popupManagerHomeBar = null;


    private HomeBarActivity homeBarActivity;

    private boolean isVersionOver26 = Build.VERSION.SDK_INT>=26;

    PopupManagerHomeBar(Context context, int layoutId){
        super(context, layoutId);
        homeBarActivity = (HomeBarActivity) context;
    }

    public PopupManagerHomeBar getInstance(Activity activity, int layoutId) {
        if (popupManagerHomeBar == null) {
            popupManagerHomeBar = new PopupManagerHomeBar(activity, layoutId);
        }
        return popupManagerHomeBar;
    }

    public void initControlCustom(View view) {

        // Without G.girl no visibility is changed, so the buttons keep their layout defaults.
        if (G.girl != null) {
            boolean isClearGame = G.girl.getSystemSetting().isAfterEnding();
            Button button = (Button) view.findViewById(R.id.buttonItemCollection);
            if (button != null) {
                // Item collection appears when debug logging is on or the game has reached its
                // ending.
                button.setVisibility((Lib.isDebugLog() || isClearGame) ? View.VISIBLE : View.GONE);
            }
            button = (Button) view.findViewById(R.id.buttonChangeNameCharm);
            if (button != null) {
                // Rename-charm appears only while CharmPet reports an equipped charm for the
                // girl's status.
                boolean isCharmEquiped = (CharmPet.getEquipCharm(G.girl.getStatus()) != null);
                button.setVisibility((isCharmEquiped) ? View.VISIBLE : View.GONE);
            }

            // Both test-menu buttons are always hidden when they are found.
            button = (Button) view.findViewById(R.id.menu_test_put_image_random);
            if (button != null) {
                button.setVisibility(View.GONE);
            }
            button = (Button) view.findViewById(R.id.menu_test_automode);
            if (button != null) {
                button.setVisibility(View.GONE);
            }

        }

        registerOnClick( view, R.id.buttonViewLog);
        registerOnClick( view, R.id.buttonSendImage);
        registerOnClick( view, R.id.buttonChangeName);
        registerOnClick( view, R.id.buttonChangeNameCharm);
        registerOnClick( view, R.id.buttonItemCollection);

        popupWindow.setContentView(view);
        popupWindow.setBackgroundDrawable(new BitmapDrawable());
    }

    /**
     * Attaches onClick only to ids found in the view; a missing one is skipped without error.
     */
    private void registerOnClick( View view, int id) {

        Button button;
        button = (Button) view.findViewById(id);
        if (button!=null) {
            button.setOnClickListener(this::onClick);
        }
    }

    /**
     * Unlike the chest and item menus, nothing in this method closes the popup after the action.
     */
    public void onClick(View view) {
        int id = view.getId();

        if (id == R.id.buttonViewLog) {
            // View log goes through G.log rather than an activity method, with the activity passed
            // in.
            G.log.doOpenLogView(homeBarActivity);
        } else if (id == R.id.buttonSendImage) {
            homeBarActivity.sendImage();
        } else if (id == R.id.buttonChangeName) {
            homeBarActivity.doEditNickname();
        } else if (id == R.id.buttonChangeNameCharm) {
            homeBarActivity.doEditNameCharm();
        } else if (id == R.id.buttonItemCollection) {
            homeBarActivity.doItemCollection();
        }
    }


    @Override
    public boolean onKey(View view, int keyCode, KeyEvent event) {
        Lib.Logd("onKey", "keycode:"+keyCode);
        // A Menu key-down closes the popup if it is showing and is consumed; key-up and all other
        // keys pass through.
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
