/*
 * Shows the result text that AutoSetting.autoQuestPutResult stores in the static log field before
 * it starts this activity. Buttons scroll that text to its top or bottom.
 */
package jp.valsadex.app.dungeondiary;

import android.os.Bundle;
import android.view.View;
import android.widget.ScrollView;
import android.widget.TextView;

public class AutoResultLogActivity extends CheckableForegroundActivity {

	/**
	 * Set by the caller before startActivity; onCreate reads it once.
	 */
	static String log;


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.auto_result);

		TextView textView = (TextView)findViewById( R.id.textViewLog );
		textView.setText( log );
	}

	public void onClick(View v) {
		// Clicks are ignored unless isForeground reports the activity in front.
		if( isForeground() == false )
			return;

		int id = v.getId();
		ScrollView scrollView = (ScrollView) findViewById(R.id.scrollViewLog);
		if( id == R.id.buttonTop ) {
			scrollView.scrollTo(0, 0);
		}
		else if( id == R.id.buttonBottom ) {
			TextView view = (TextView)findViewById(R.id.textViewLog);
			// Scrolling to the text view's bottom edge reaches the end of the log.
			scrollView.scrollTo(0, view.getBottom());
		}
	}

}
