/*
 * Shows the game log as a scrolling list and lets the player jump between floor-header rows, go to
 * the top or bottom, and search message text. init reads the log once, builds the adapter, and
 * records in listFloorIndex the positions of rows drawn in the floor colour. Button clicks then
 * move the selection using that list and current_floor. A text search walks the rows from
 * find_current_index, wraps around the list, highlights the first hit through the adapter, and
 * leaves the index one step past it. Whether the search bar is shown is stored as a boolean
 * preference and toggled from the options menu.
 */
package jp.valsadex.app.dungeondiary;

import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;

public class LogViewActivity extends CheckableForegroundActivity implements TextView.OnEditorActionListener{

	private LogArrayAdapter adapter;
	private ListView listviewLog;
	/**
	 * Row positions of floor-header entries, in list order; current_floor indexes into this list,
	 * not into the log rows.
	 */
	private ArrayList<Integer> listFloorIndex = new ArrayList<Integer>();
	private int current_floor = 0;
	private EditText editText;
	private boolean flag_find_enable = false;
	private boolean flag_view_keyboard = false;
	/**
	 * Row where the next search starts. It is kept between searches, so repeated Next or Prev
	 * presses continue from the last hit.
	 */
	private int find_current_index = 0;
	private Handler handler = new Handler();
	
	public static final String KEY_ENABLE_FIND = "LogViewActivity.find";
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
        // ソフトキーボードを画面下部に無理やり表示しない
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN );
		
		setContentView(R.layout.log_view);
		TitleBarActivity.replaceTitle(this);

		// プレイヤーデータがない場合
		if( G.girl == null ){
		    // Returning here skips init, so the list, adapter and search field stay unbound.
		    finish();
		    return;
		}

        init();
	}
	
	private void showFindWindow(){

        Lib.Logd("showFindWindow", "flag_find_enable:" + flag_find_enable );
        
        int visible_id = (flag_find_enable) ? View.VISIBLE : View.GONE;
        findViewById(R.id.linearLayoutFind).setVisibility(visible_id);

	}
	
	private void init(){
		
		// The saved preference decides whether the search bar starts visible, so showFindWindow
		// has to run after this load.
		flag_find_enable = Lib.loadBooleanData(this, KEY_ENABLE_FIND, false);

		editText = (EditText)findViewById(R.id.editTextFind);
		
		editText.setOnEditorActionListener(this);
		
		// 文字検索ウィンドウの表示状態を設定する
		showFindWindow();
		
		ArrayList<LogData> list = G.log.getLogData();

		adapter = new LogArrayAdapter(this, R.layout.list_log, list);
		listviewLog = (ListView)findViewById(R.id.listViewLog);
		listviewLog.setAdapter(adapter);
		
		int floorColor = getResources().getColor( R.color.log_floor_info );
		int index = 0 ;
		for( LogData d : list ){
			// A row counts as a floor header only because its colour equals the log_floor_info
			// colour resource. Any other message drawn in that colour would also become a floor
			// stop.
			if( d.color == floorColor ){
				listFloorIndex.add(Integer.valueOf(index));
			}
			index++;
		}
		
		// With no rows, top and bottom have nothing to select.
		if( list.size() == 0 ){

			findViewById(R.id.buttonTop).setEnabled(false);
			findViewById(R.id.buttonBottom).setEnabled(false);

		}
		// Without floor headers, setCurrentFloor returns early anyway; disabling Prev and Next
		// makes that visible.
		if( listFloorIndex.size() == 0 ){
			
			findViewById(R.id.buttonPrev).setEnabled(false);
			findViewById(R.id.buttonNext).setEnabled(false);
			
		}
	}
	
    public void onClick( View v ){

        // Clicks that arrive while the activity is not in the foreground are dropped.
        if (!isForeground()) {
            return;
        }

    		int viewId = v.getId();
    	
        if (viewId == R.id.buttonPrev ) {

        		// setCurrentFloor clamps the floor, so Prev at floor 0 stays on floor 0.
        		setCurrentFloor( current_floor - 1 );

        }else if(viewId == R.id.buttonNext ) {

        		setCurrentFloor( current_floor + 1 );
        	
        }else if(viewId == R.id.buttonBack ) {
        	
            finish();

        }else if(viewId == R.id.buttonTop ) {

        		listviewLog.setSelection(0);
            current_floor = 0;

        }else if(viewId == R.id.buttonBottom ) {

        		listviewLog.setSelection( listviewLog.getCount() - 1 );
            // Keeps current_floor on the last floor header so that a following Prev moves to the
            // one before it. With no headers, size minus one is -1 and goes through
            // Lib.getMinZero.
            current_floor = Lib.getMinZero(listFloorIndex.size() - 1 );
        	
        }else if(viewId == R.id.buttonBack ) {

            finish();

        }else if( viewId == R.id.buttonFindPrev ||
        		   viewId == R.id.buttonFindNext ){

        		findText( viewId );

        }
    }
    
    private void findText( int viewId ){

    		// いったん前の色クリア
    		adapter.setFindPosition(-1);

    		// 検索対象を取得
    		EditText editText = (EditText)findViewById(R.id.editTextFind);
    		String edit_text_value = editText.getText().toString();
    		
    		// An empty query shows a toast and focuses the field instead of searching.
    		if( edit_text_value.length() == 0 ){
    			
    			Lib.showToastString(this, R.string.toast_find_empty);
    			showSoftKeyboard();
    			
    			return;
    		}
    		
    		// Both the query and each message are lower-cased, so the match ignores case.
    		edit_text_value = edit_text_value.toLowerCase();

    		// start remembers where this pass began; the loop stops when the index comes back to
    		// it after a full lap.
    		int start = find_current_index;
    		
    		int log_max_size = listviewLog.getCount() - 1;
    		
    		boolean flag_found = false;
    		boolean flag_first = true;
    		
    		// 現在のindexから検索開始し、１周し終わったらループを抜ける
    		// An empty log has no row to search, so the loop doesn't run.
    		while( log_max_size >= 0 ){
    		
    			// The first round has to skip the stop check, because the index still equals start
    			// at that point.
    			if( !flag_first ){
    				
    				if( start == find_current_index ){
    				
    					break;
    				}
    			}
    			flag_first = false;
    			
    			LogData data = adapter.getItem(find_current_index);

    			// A null entry is passed over; rows past the end are never asked for.
    			if( data != null ){
    			
    				String message = data.message.toLowerCase();
    				
    				if( message.indexOf( edit_text_value ) >= 0 ){

    					// 一致！
    					adapter.setFindPosition(find_current_index);
    					adapter.notifyDataSetChanged();
    					
    					// 見つかった行の一つ上の行から表示する
    					{
    						// Scrolls to the row above the hit so the match isn't pinned to the
    						// top edge. A hit at row 0 gives -1, which is passed to getSafeRange
    						// with lower bound 0.
    						int next_index = find_current_index;
    						next_index--;

    						next_index = Lib.getSafeRange(next_index,0,find_current_index);
    			
    			    		listviewLog.setSelection(next_index);
    					}
    					
    					flag_found = true;
    				}
    			}
    			
        		// The index moves after every row, the hit included, so the next press starts from
        		// the neighbouring row. For example, with 5 rows Next from 4 wraps to 0, and Prev
        		// from 0 wraps to 4.
        		if( viewId == R.id.buttonFindPrev ){
        			
        			find_current_index--;
        			if( find_current_index < 0 )find_current_index = log_max_size;
        			
        		}else if( viewId == R.id.buttonFindNext ){
        			
        			find_current_index++;
        			if( find_current_index > log_max_size )find_current_index = 0;
        			
        		}
        			
    			// Breaks only after advancing, so find_current_index already points past the hit.
    			if( flag_found )break;
    		}

    		if( flag_found ){
    			
    			// キーボードを表示しない
    			hideSoftKeyboard();
    			
    		}else{
    		
    			// 入力欄にフォーカスを移す
    			showSoftKeyboard();
    			
    			Lib.showToastString(this, R.string.toast_find_not_found);
    		}
    }
	
	/**
	 * 階数を0から最大階数までの範囲に収める
	 * @param floor
	 * @return
	 */
	private int getSafeFloor( int floor ){
		return Lib.getSafeRange(floor, 0, Lib.getMinZero( listFloorIndex.size() - 1 ) );
	}
	
	/**
	* 階数指定で移動
	* @param floor
	*/
	private void setCurrentFloor( int floor ){
		
		int max_floor = listFloorIndex.size();
		
		// Without floor headers there is nothing to jump to, and listFloorIndex.get would have no
		// entry to return.
		if( max_floor == 0 )return;
		
		// 階数を範囲内に収める
		current_floor = floor;
		current_floor = getSafeFloor(current_floor);

		int index = listFloorIndex.get(current_floor);

		// 階層表示の一行上から表示する
		index--;
		// For example, a header at row 12 selects row 11. A header at row 0 gives -1, which goes
		// through Lib.getMinZero before setSelection.
		index = Lib.getMinZero(index);
		
		listviewLog.setSelection(index);
	}

	@Override
	public boolean onEditorAction(TextView eb, int actionId,
			KeyEvent keyEvent) {
		
		Lib.Logd("onEditorAction", "actionId:" + actionId );
		
		// A KeyEvent comes with hardware Enter. A null event is treated as an IME action, and only
		// IME_ACTION_NEXT searches.
		if( keyEvent != null ){
	        
			Lib.Logd("onEditorAction", "event.getKeyCode():" + keyEvent.getKeyCode() );
			
            // Enterキー
            if( keyEvent.getKeyCode() == KeyEvent.KEYCODE_ENTER ){
            	// Enter is consumed on both down and up, but the search runs only on up, so one
            	// press searches once.
            	if( keyEvent.getAction() == KeyEvent.ACTION_UP )onNext(); 
            	return true;
            }
			
		}else{
        
			// 次へ
			if( actionId == EditorInfo.IME_ACTION_NEXT ) {
				onNext();
				return true;
			}
        }
        
	    return false;
	}
	
	private void onNext(){

	    // Editor actions always search forward.
	    findText(R.id.buttonFindNext);
	    
	}

	private void hideSoftKeyboard() {
	    
		Lib.Logd("hideSoftKeyboard", "-------------------------------");
		
		EditText edittext = (EditText)findViewById(R.id.editTextFind);
		
	    InputMethodManager imManager = (InputMethodManager)getSystemService(INPUT_METHOD_SERVICE );
	    imManager.hideSoftInputFromWindow( edittext.getWindowToken(), 0);
	}

	private void showSoftKeyboard(){

        Lib.Logd("showSoftKeyboard", "-------------------------------");
        
		EditText edittext = (EditText)findViewById(R.id.editTextFind);

	    // Only moves focus to the search field; no InputMethodManager call is made here.
	    edittext.requestFocus();
	    
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.menu_log, menu);
		return true;
	}

    /**
     * 検索ボックス表示切替メニューの文言を設定する
     *
     */
	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		
		MenuItem find_item = menu.findItem(R.id.menu_log_findbox_show);
		
		// The title names what the item will do: hide while the bar is shown, show while it is
		// hidden.
		int find_str = flag_find_enable ? R.string.menu_log_findbox_hide : R.string.menu_log_findbox_show;
		
		find_item.setTitle(getString(find_str));
		
		return super.onPrepareOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		if( item.getItemId() == R.id.menu_log_findbox_show ){
			
			flag_find_enable = !flag_find_enable;
			
			Lib.Logd("onOptionsItemSelected", "flag_find_enable:" + flag_find_enable );

			// Saved at once, so the next launch of this screen starts with the same bar state.
			Lib.saveBooleanData(this, KEY_ENABLE_FIND, flag_find_enable);
			
			if( flag_find_enable ){
				
				flag_view_keyboard = true;
			}
			
			showFindWindow();
	
			// 入力欄にフォーカスを移し、キーボードを表示する
			if( flag_find_enable){

				((EditText)findViewById(R.id.editTextFind)).requestFocusFromTouch();

			    ((InputMethodManager)getSystemService(INPUT_METHOD_SERVICE )).toggleSoftInput(0, 0);
			}
			
	    	// toggleSoftInput flips the keyboard state rather than forcing it open.
	    	return true;
	    }

		return super.onOptionsItemSelected(item);
	} 
    
}
