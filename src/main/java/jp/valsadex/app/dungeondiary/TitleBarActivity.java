/*
 * Base activity for screens with a title bar in their own layout. By default it hides the window
 * title, copies each setTitle into textViewTitle, shows the back button only when the activity is
 * not the task root, and handles the menu and back image buttons. Static helpers swap the
 * ActionBar logo and move a layout title into the ActionBar. Each view lookup allows the view to
 * be missing.
 */
package jp.valsadex.app.dungeondiary;

import android.app.ActionBar;
import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ImageButton;
import android.widget.TextView;

/**
 * オリジナルステータスバー.
 */
public class TitleBarActivity extends CheckableForegroundActivity
{

	protected boolean isTitleHide = true;

	protected void setTitleHide(boolean b)
	{
		isTitleHide = b;
	}

	@Override
	protected void onCreate(Bundle b)
	{
		super.onCreate(b);
		// requestWindowFeature only works before content is set, so setTitleHide has to be called
		// before this onCreate runs.
		if (isTitleHide)
		{
			requestWindowFeature(Window.FEATURE_NO_TITLE);
		}
	}

	/**
	 * タイトルが指定されたら内部でも扱う.
	 */
	@Override
	public void setTitle(CharSequence title)
	{
		super.setTitle(title);
		// Layouts without textViewTitle just skip the copy.
		TextView tv = (TextView) findViewById(R.id.textViewTitle);
		if (tv != null)
			tv.setText(title);
	}

	/**
	 * タイトル関連を初期化（setContentView後に実行する）.
	 */
	protected void initTitleBar()
	{
		// The back button shows only when other activities lie under this one in the task.
		boolean isVisible = !isTaskRoot();
		setBackButtonVisible(isVisible);
	}

	protected void setBackButtonVisible(boolean b)
	{
		View v = findViewById(R.id.imageButtonBack);
		if (v != null)
		{
			v.setVisibility(b ? View.VISIBLE : View.GONE);
		}
	}

	/**
	 * 各ボタンのクリックを処理.
	 */
	public void onClick(View v)
	{
	    // Clicks that arrive while isForeground() is false are dropped.
	    if(!isForeground())
	    	return;
		int id = v.getId();
		if (id == R.id.imageButtonMenu)
		{
			openOptionsMenu();
		}
		else if (id == R.id.imageButtonBack)
		{
			onBackPressed();
		}
	}
	/**
	 * ActionBarのIconを切り替え.
	 * ここではclass精査しない.
	 * @param a
	 * @param id
	 */
	public static void replaceActionBarIcon(Activity a, int id)
	{
		ActionBar ab = a.getActionBar();
		if (ab != null)
		{
			ab.setLogo(id);
		}
	}
	public static void replaceActionBarIconDefault(Activity a)
	{
		replaceActionBarIcon(a, R.drawable.image_icon_quest);
	}
	/**
	 * ActionBarと入れ替えるためにTitleBar系のタイトルを移動.
	 * @param a
	 */
	public static void replaceTitle(Activity a)
	{
		// The layout title moves into the ActionBar and the in-layout copy is hidden; without that
		// view, only the icon changes.
		TextView tv = (TextView) a.findViewById(R.id.textViewTitle);
		if (tv != null)
		{
			a.setTitle(tv.getText());
			tv.setVisibility(View.GONE);
		}
		replaceActionBarIconDefault(a);
	}
	public void setMenuButtonVisible(boolean isVisible)
	{
		int visible = isVisible ? View.VISIBLE : View.GONE;
		ImageButton b = (ImageButton) findViewById(R.id.imageButtonMenu);
		if(b != null){
			b.setVisibility(visible);
		}
	}
}
