/*
 * Drives the in-dungeon popup: a stop button for free quests, notification toggles and a
 * turn-speed slider. initControlCustom reads the current quest and the saved settings in G, fills
 * the controls, and registers this object as click, check, seek and key listener. Toggling
 * vibration or sound recomputes the master notify flag as their OR, and unchecking the master
 * clears both. Slider positions map to turn speeds 10 to 80 in steps of 10, stored in the system
 * setting and pushed to QuestManager.
 */
package jp.valsadex.app.dungeondiary;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.SeekBar;

public class PopupManagerDungeon extends PopupManager implements
        View.OnClickListener, SeekBar.OnSeekBarChangeListener, View.OnKeyListener,
    CompoundButton.OnCheckedChangeListener {

    // for Singleton
    private PopupManagerDungeon popupManagerDungeon = null;

    private CheckBox checkBoxNotify;
    private ImageButton buttonVibe;
    private ImageButton buttonSound;
    private SeekBar seekBar;
    private static final int SEEK_TICK = 10;
    private static final int SEEK_OFFSET = SEEK_TICK;
    private static final int SEEK_MAX_LENGTH = 80;
    /**
     * The slider runs 0..70, and adding SEEK_OFFSET gives turn speeds 10..80, so the lowest speed
     * is 10, not 0.
     */
    private static final int SEEK_MAX = SEEK_MAX_LENGTH - SEEK_OFFSET;

    private boolean isVersionOver26 = Build.VERSION.SDK_INT>=26;

    PopupManagerDungeon(Context context, int layoutId){
        super(context, layoutId);
    }

    public PopupManagerDungeon getInstance(Activity activity, int layoutId) {
        if (popupManagerDungeon == null) {
            popupManagerDungeon = new PopupManagerDungeon(activity, layoutId);
        }
        return popupManagerDungeon;
    }

    public void initControlCustom(View view) {
        Button button;

        button = (Button)view.findViewById(R.id.buttonStop);
        Quest quest = Quest.getCurrentQuest();
        // Stop is shown only while the current quest is a free quest; with no current quest it is
        // hidden.
        button.setVisibility(
                (quest!=null && quest.type == Quest.Type.free_quest?  View.VISIBLE:View.GONE));
        button.setOnClickListener(this::onClick);


        button = (Button)view.findViewById(R.id.buttonNotifySetting);
        button.setOnClickListener(this::onClick);
        // API 26 and later get the new-OS notify row and older versions get the plain row; exactly
        // one of the two is visible.
        view.findViewById(R.id.linearLayoutNotifySettingNewOS).setVisibility(isVersionOver26?
                View.VISIBLE: View.GONE);
        view.findViewById(R.id.linearLayoutNotifySetting).setVisibility(isVersionOver26?
                View.GONE: View.VISIBLE);

        checkBoxNotify = view.findViewById(R.id.checkBoxNotify);
        checkBoxNotify.setOnCheckedChangeListener(this);

        buttonVibe = view.findViewById(R.id.buttonVibration);
        buttonVibe.setOnClickListener(this::onClick);
        buttonSound = view.findViewById(R.id.buttonSound);
        buttonSound.setOnClickListener(this::onClick);

        // Runs only after the checkbox and both toggle buttons are found, since it writes to all
        // three.
        setToggleButtonIcon();


        seekBar = (SeekBar) view.findViewById(R.id.seekBarSpeed);
        seekBar.setMax(SEEK_MAX);
        seekBar.setOnSeekBarChangeListener(this);
        int turnSpeed = G.girl.getSystemSetting().turn_speed;
        // A stored speed of 0 is treated as unset: it becomes 10, which is slider position 0, and
        // is written back to the setting.
        if ( turnSpeed == 0) {
            turnSpeed = SEEK_TICK;
            G.girl.getSystemSetting().turn_speed = turnSpeed;
        }
        // Example: turn_speed 40 puts the bar at 30.
        seekBar.setProgress(turnSpeed-SEEK_OFFSET);
        QuestManager.setTurnSpeed(turnSpeed);

        Quest.putQuestInfo( view, this.context, false, true);

        //フォーカスできる場所にキーイベント追加
        view.findViewById(R.id.linearLayoutQuest).setOnKeyListener(this);
        seekBar.setOnKeyListener(this);
        view.findViewById(R.id.textViewDesc).setOnKeyListener(this);
        button = (Button)view.findViewById(R.id.buttonHome);
        button.setOnKeyListener(this);
        view.setOnKeyListener(this);


        popupWindow.setContentView(view);
        popupWindow.setBackgroundDrawable(new BitmapDrawable());
    }

    /**
     * Syncs the widgets to G: the checkbox takes the master flag and each toggle picks its on or
     * off drawable. setChecked fires onCheckedChanged when the state changes, which calls back
     * into this method once more.
     */
    private void setToggleButtonIcon() {
        boolean isNotifySetting = G.isNotifySetting(context);
        checkBoxNotify.setChecked(isNotifySetting);


        int id = R.drawable.image_button_notify_vibe_off;
        if (G.isNotifyVibration(context)) {
            id = R.drawable.image_button_notify_vibe_on;
        }
        buttonVibe.setImageResource(id);

        id = R.drawable.image_button_notify_sound_off;
        if (G.isNotifySound(context)) {
            id = R.drawable.image_button_notify_sound_on;
        }
        buttonSound.setImageResource(id);
    }


    public void onClick(View view) {
        int id = view.getId();

        if (id == R.id.buttonVibration) {
            G.setNotifyVibration(context, ! G.isNotifyVibration(context));
            // The flag is updated before redrawing so the checkbox is set from the new master
            // value; in the other order it would show the old one.
            updateNotifySettingCheck();
            setToggleButtonIcon();
        } else if (id == R.id.buttonSound) {
            G.setNotifySound(context, ! G.isNotifySound(context));
            updateNotifySettingCheck();
            setToggleButtonIcon();
        } else if (id == R.id.buttonStop) {
            // A free quest stops as by the screen's own Stop.
            popupWindow.dismiss();
            ((Activity) context).findViewById(R.id.buttonStop).performClick();
        } else if (id == R.id.buttonNotifySetting) {
            doOpenNotifySetting(view.getContext());
        }
    }

    /**
     * The master flag becomes true when either sound or vibration is on, and false when both are
     * off.
     */
    private void updateNotifySettingCheck() {
        boolean isNotifySetting = G.isNotifySound(context)
                || G.isNotifyVibration(context);
        G.setNotifySetting(context, isNotifySetting);
    }

    /**
     * Rounds the bar's current position to the nearest multiple of 10, with halves going up: 34
     * becomes 30, while 35 and 37 become 40. The result stays within 0..70 because 70 is itself a
     * multiple of 10.
     */
    private int setProgressEdited() {
        int progress = seekBar.getProgress();
        int amari = progress % 10;
        progress -= (amari>=5 ? amari-10:amari);
        return progress;
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // The progress argument is overwritten; the rounded bar value is used instead, so a raw
        // position of 37 stores turn speed 50.
        progress = setProgressEdited()+SEEK_OFFSET;
        G.girl.getSystemSetting().turn_speed = progress;
        QuestManager.setTurnSpeed(progress);
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {

    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        // snap to the nearest tick
        seekBar.setProgress(setProgressEdited());
    }
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        return false;
    }
    @Override
    public boolean onKey(View view, int keyCode, KeyEvent event) {
        Lib.Logd("onKey", "keycode:"+keyCode);
        if((event.getAction() == KeyEvent.ACTION_DOWN) && (event.getKeyCode() == KeyEvent.KEYCODE_MENU)) {
            if (popupWindow.isShowing()) {
                popupWindow.dismiss();
            }
            return true;
        }
        return false;
    }


    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // Unchecking also turns vibration and sound off, so neither toggle stays on under a
        // cleared master; checking leaves both as they were.
        G.setNotifySetting(context, isChecked);
        if (!isChecked) {
            G.setNotifyVibration(context, false);
            G.setNotifySound(context, false);
        }
        setToggleButtonIcon();
    }

    /**
     * Opens the system notification settings screen for this app's channel with id
     * DungeonDiaryChannel, started from the clicked view's context.
     */
    private void doOpenNotifySetting(Context context) {
        // 通知設定画面へ遷移
        Intent intent = new Intent(android.provider.Settings.ACTION_CHANNEL_NOTIFICATION_SETTINGS);
        intent.putExtra(android.provider.Settings.EXTRA_CHANNEL_ID, "DungeonDiaryChannel");
        intent.putExtra(android.provider.Settings.EXTRA_APP_PACKAGE, context.getPackageName());
        context.startActivity(intent);
    }

}
