/*
 * Saves and restores the game by switching the shared DataStore between its DEFAULT and BACKUP
 * modes, so that the same save and load calls read or write whichever store is active. Some
 * device-side preferences (search toggle, vibration, sound, quest sort order, loading-dialog
 * choice) are read into locals before a mode switch and written again after it. In this way they
 * cross between stores instead of following the game data. Each public method leaves the mode at
 * DEFAULT when it returns, and restore rebuilds the global game objects under the widget lock.
 */
package jp.valsadex.app.dungeondiary;

import android.content.Context;
import android.net.Uri;

public class BackupRestore {
    /**
     * Copies the current game state into the BACKUP store; the global objects are taken before the
     * DataStore instance is dropped so the saves below write what is now in memory.
     */
    static public void backup(Context context) {
        //一時的に退避する設定を取っておく
        boolean use_find = Lib.loadBooleanData(context, "LogViewActivity.find", false);
        boolean notify_vibration = G.isNotifyVibration(context);
        boolean notify_sound = G.isNotifySound(context);
        int type_sort = Lib.loadIntData(context, "type.sort", Quest.SORT_TYPE.DUNGEON_EASY.ordinal());
        boolean select_edit = LoadingDialog.loadSetting(context);


        EquipCustomSet tmpEquipCustomSet = EquipCustomSet.getInstance(context);
        RuleCustomSet tmpRuleCustomSet = G.ruleCustomSet;

        DataStore.deleteInstance();
        // From here every save call lands in the backup store until the mode is set back at the
        // end.
        DataStore.setMode( DataStore.MODE.BACKUP );

        //退避した設定をバックアップ側へ書き込む
        Lib.saveBooleanData(context, "LogViewActivity.find", use_find);
        G.setNotifyVibration( context, notify_vibration);
        G.setNotifySound( context, notify_sound);
        Lib.saveIntData(context, "type.sort", type_sort);
        LoadingDialog.saveSetting( context, select_edit );

        // Rule custom set and equip custom set are saved through the references captured above,
        // not by fetching them again after the store switch.
        G.girl.save(context);
        tmpEquipCustomSet.save(context);
        RuleBook.save(context);
        RuleChoice.save(context);
        RuleList.save(context);
        tmpRuleCustomSet.save(context);

        // The store is flushed before the putSetting snapshot and before leaving BACKUP mode;
        // reversing this would leave the backup unsaved.
        DataStore.getInstance(context).save();
        DataStore.getInstance(context).putSetting( "backup_sd_after.txt" );
        DataStore.setMode( DataStore.MODE.DEFAULT );
    }

    static public void setDataStoreFileUri(Uri uri_path){
        DataStore.setDataStoreFileUri(uri_path);
    }

    /**
     * Returns true when the backup's unique_game_id differs from the running game's; a backup with
     * no stored id reads as 0L.
     */
    static public boolean isValidData(Context context) {
        DataStore.deleteInstance();

        DataStore.setMode( DataStore.MODE.BACKUP );
        long bak_unique_game_id = Lib.loadLongData(context, "system.unique_game_id", 0L);
        // The mode goes back to DEFAULT before returning, so callers never stay pointed at the
        // backup store.
        DataStore.setMode( DataStore.MODE.DEFAULT );
        return (G.girl.getSystemSetting().unique_game_id != bak_unique_game_id);
    }
    /**
     * Loads the backup into the running game and then writes it into the default store, wrapped in
     * putSetting snapshots before and after each phase.
     */
    static public void restore(Context context) {
        DataStore.getInstance( context ).putSetting( "restore_default_prev.txt" );
        DataStore.setMode( DataStore.MODE.BACKUP );
        DataStore.getInstance( context ).putSetting( "restore_sd_before.txt" );

        //端末側に残す設定を退避する
        boolean use_find = Lib.loadBooleanData(context, "LogViewActivity.find", false);
        boolean notify_vibration = G.isNotifyVibration(context);
        boolean notify_sound = G.isNotifySound(context);
        int type_sort = Lib.loadIntData(context, "type.sort", Quest.SORT_TYPE.DUNGEON_EASY.ordinal());
        boolean select_edit = LoadingDialog.loadSetting(context);


        //バックアップ側のデータを読み込む
        synchronized( G.widget_sync_object ) {
            // Game objects are rebuilt while BACKUP mode is active, so their constructors and load
            // calls read the backup data; the lock keeps widget code from seeing them half-built.
            G.levelManager = null;
            G.girl = new Girl(context);
            G.girl.setItemUniqueId(context);
            RuleBook.init(context);
            RuleChoice.load(context);
            RuleList.load(context);
            G.ruleCustomSet = new RuleCustomSet(context);
            EquipCustomSet.getInstance(context).load(context);
        }

        DataStore.getInstance( context ).putSetting( "restore_sd_after.txt" );
        // The saves below come after the switch to DEFAULT, so the loaded backup data is written
        // into the default store.
        DataStore.setMode( DataStore.MODE.DEFAULT );
        G.girl.save(context);
        RuleBook.save(context);
        RuleChoice.save(context);
        RuleList.save(context);
        G.ruleCustomSet.save(context);
        EquipCustomSet.getInstance(context).save(context);

        Lib.saveBooleanData(context, "LogViewActivity.find", use_find);
        G.setNotifyVibration( context, notify_vibration);
        G.setNotifySound( context, notify_sound);
        Lib.saveIntData(context, "type.sort", type_sort);
        LoadingDialog.saveSetting( context, select_edit );

        // levelManager was set to null during loading and is only recreated here, once the
        // restored girl's gold payback setting is available.
        G.levelManager = new LevelManager(context, G.girl.getSystemSetting().getGoldPayback() );
        DataStore.getInstance( context ).putSetting( "restore_default_after.txt" );
    }
}
