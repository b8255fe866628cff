package jp.valsadex.app.dungeondiary;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Looper;
import android.widget.EditText;

import org.robolectric.RuntimeEnvironment;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import java.lang.reflect.Field;

/** Runs the app as its host does: the launcher from the manifest, the loading thread, the user's answers. */
class Host {

	/** Forgets the game held in static fields, as a new process would. */
	static void newProcess() throws Exception {
		if (service != null) {
			service.destroy();
			service = null;
			Thread.sleep(300);
			shadowOf(Looper.getMainLooper()).idle();
		}
		G.girl = null;
		G.quest = null;
		G.dungeonData = null;
		G.battle = null;
		G.levelManager = null;
		G.monster = null;
		G.log = null;
		G.ruleCustomSet = null;
		G.autoSetting = null;
		G.setQuestState(G.QUEST_STATE.NONE);
		RuleChoice.ruleList.clear();
		RuleList.ruleList.clear();
		DataStore.setMode(DataStore.MODE.DEFAULT);
		DataStore.deleteInstance();
		QuestManager.flag_exist = false;
		QuestManager.teleport_count = 0;
		QuestManager.fall_count = 0;
		QuestManager.finish_count = 0;
		QuestManager.view = null;
		setStatic(Quest.class, "currentQuest", null);
		setStatic(EquipCustomSet.class, "instance", null);
	}

	static void setStatic(Class<?> c, String name, Object value) throws Exception {
		Field f = c.getDeclaredField(name);
		f.setAccessible(true);
		f.set(null, value);
	}

	static void set(Object o, String name, Object value) throws Exception {
		for (Class<?> c = o.getClass(); ; c = c.getSuperclass()) {
			try {
				Field f = c.getDeclaredField(name);
				f.setAccessible(true);
				f.set(o, value);
				return;
			} catch (NoSuchFieldException e) {
				// look in the superclass
			}
		}
	}

	static Object get(Object o, String name) throws Exception {
		Class<?> c = o.getClass();
		while (true) {
			try {
				Field f = c.getDeclaredField(name);
				f.setAccessible(true);
				return f.get(o);
			} catch (NoSuchFieldException e) {
				c = c.getSuperclass();
			}
		}
	}

	/** The running DungeonService, created by the host for the app's bind. */
	static org.robolectric.android.controller.ServiceController<DungeonService> service;

	/** The host's part of bindService: the real service's binder answers the app's bind. */
	static void registerService() {
		android.content.Context app = RuntimeEnvironment.getApplication();
		Intent bind = new Intent(IDungeonService.class.getName()).setPackage(app.getPackageName());
		service = Robolectric.buildService(DungeonService.class).create();
		shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindServiceForIntent(bind,
				new ComponentName(app, DungeonService.class), service.get().onBind(bind));
	}

	/** The next screen that `from` started for a result, past system screens; null when none. */
	static Intent nextStarted(Activity from) {
		org.robolectric.shadows.ShadowActivity.IntentForResult r;
		do {
			r = shadowOf(from).getNextStartedActivityForResult();
		} while (r != null && r.intent.getComponent() == null);
		return r == null ? null : r.intent;
	}

	/** Like nextStarted, but the screen stays to be opened; system screens before it are dropped. */
	static Intent peekStarted(Activity from) {
		org.robolectric.shadows.ShadowActivity.IntentForResult r;
		while ((r = shadowOf(from).peekNextStartedActivityForResult()) != null && r.intent.getComponent() == null)
			shadowOf(from).getNextStartedActivityForResult();
		return r == null ? null : r.intent;
	}

	/** The controller of the last launch, through which the host drives its lifecycle. */
	static ActivityController<? extends Activity> controller;

	/** Resolves MAIN/LAUNCHER through the PackageManager and starts that activity. */
	static ActivityController<? extends Activity> launch() throws Exception {
		Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
				.setPackage(RuntimeEnvironment.getApplication().getPackageName());
		ResolveInfo ri = RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(main, 0);
		assertNotNull("no launcher in the manifest", ri);
		Class<? extends Activity> c = Class.forName(ri.activityInfo.name).asSubclass(Activity.class);
		main.setComponent(new ComponentName(ri.activityInfo.packageName, ri.activityInfo.name));
		controller = Robolectric.buildActivity(c, main).setup();
		return controller;
	}

	/** Lets the worker threads finish and runs what they posted, until the condition holds. */
	static void waitFor(java.util.concurrent.Callable<Boolean> done) throws Exception {
		for (int i = 0; i < 2400; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			if (done.call()) return;
			Thread.sleep(50);
		}
		throw new AssertionError("timed out");
	}

	static void waitLoaded(HomeBarActivity home) throws Exception {
		waitFor(() -> (Boolean) get(home, "flag_loaded"));
	}

	static void clickLicence(int which) {
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		assertNotNull("no licence dialog", d);
		d.getButton(which).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * Opens the DialogActivity that `from` started for a result, types `text` (when not null),
	 * presses the button and hands the result back to `from`. Returns the dialog.
	 */
	static DialogActivity answer(Activity from, String text, int buttonId) {
		Intent started = shadowOf(from).getNextStartedActivityForResult().intent;
		return answer(from, started, text, buttonId);
	}

	static DialogActivity answer(Activity from, Intent started, String text, int buttonId) {
		ActivityController<DialogActivity> c = Robolectric.buildActivity(DialogActivity.class, started).setup();
		DialogActivity d = c.get();
		if (text != null) ((EditText) d.findViewById(R.id.editText)).setText(text);
		d.findViewById(buttonId).performClick();
		shadowOf(from).receiveResult(started, shadowOf(d).getResultCode(), shadowOf(d).getResultIntent());
		shadowOf(Looper.getMainLooper()).idle();
		return d;
	}

	/** Opens the screen that `from` started for a result. */
	static <T extends Activity> ActivityController<T> open(Activity from, Class<T> c) {
		org.robolectric.shadows.ShadowActivity.IntentForResult r;
		do {
			r = shadowOf(from).getNextStartedActivityForResult();
			assertNotNull("nothing started", r);
		} while (r.intent.getComponent() == null); // system screens such as the permission request
		org.junit.Assert.assertEquals(c.getName(), r.intent.getComponent().getClassName());
		ActivityController<T> child = Robolectric.buildActivity(c, r.intent).setup();
		opened.put(child.get(), r.intent);
		return child;
	}

	private static final java.util.Map<Activity, Intent> opened = new java.util.HashMap<>();

	/** The child screen has finished: its result goes back to `from`, as the system does. */
	static void back(Activity from, ActivityController<? extends Activity> child) {
		Activity a = child.get();
		org.junit.Assert.assertTrue("still open", a.isFinishing());
		child.pause().stop().destroy();
		shadowOf(from).receiveResult(opened.remove(a), shadowOf(a).getResultCode(), shadowOf(a).getResultIntent());
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** What the host does after the activity finished itself. */
	static void close() {
		controller.pause().stop().destroy();
	}

	/** The whole first start: launcher, loading, licence accepted, the girl named. */
	static HomeBarActivity startNewGame(String name) throws Exception {
		HomeBarActivity home = (HomeBarActivity) launch().get();
		waitLoaded(home);
		clickLicence(DialogInterface.BUTTON_POSITIVE);
		answer(home, name, R.id.buttonYes);
		answer(home, null, R.id.buttonClose);
		return home;
	}
}
