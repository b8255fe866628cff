/*
 * Lets the user pick an identified color item from the bag or chest and dye a target item with its
 * color. The target's list position and list choice come in as intent extras. Selecting a row
 * copies that color onto the target at once and redraws the wallpaper preview. Only a magical
 * color item unlocks the seek bars and hex field, so its color can be edited first. OK opens a
 * confirmation dialog; a RESULT_OK from it keeps the color and removes the used color item, while
 * Back puts the target's old color back.
 */
package jp.valsadex.app.dungeondiary;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import java.util.ArrayList;

public class ItemColorSelectActivity extends CheckableForegroundActivity implements AdapterView.OnItemClickListener, WallpaperSetting, SeekBar.OnSeekBarChangeListener, View.OnFocusChangeListener, TextView.OnEditorActionListener, TextWatcher {
	/**
	 * Identified color items, bag items first and then chest items; a row position here is the
	 * adapter's select id.
	 */
	ArrayList<ItemInfo> listItem;
	ListView listView;
	/**
	 * The list that holds the item being dyed: the bag list, or the chest list when IS_CHEST is
	 * true.
	 */
	ArrayList<ItemInfo> listTargetItem;
	private ItemArrayAdapter adapter = null;
	private ItemInfo itemDye;
	private boolean flag_chest;
	/**
	 * Index of the target inside listTargetItem; -1 means the extra was missing, and the activity
	 * closes.
	 */
	private int item_id = -1;
	/**
	 * Target color captured before any preview change, so Back can restore it.
	 */
	private int old_color;
    public static final String ITEM_ID = "item_id";
    public static final String IS_CHEST = "is_chest";
    
	protected void onCreate( Bundle savedInstanceState ){
		super.onCreate( savedInstanceState );
		setContentView( R.layout.color_select );
		TitleBarActivity.replaceActionBarIconDefault( this );
		// Every exit reports canceled unless dyeColorItem switches the result to OK.
		setResult( RESULT_CANCELED );
		if( G.girl == null ){
			finish();
			return;
		}
		item_id = getIntent().getIntExtra( ITEM_ID, -1 );
		if( item_id == -1 ){
			finish();
			return;
		}
		// Bag is the default source; the chest list replaces it when the extra asks for it.
		listTargetItem = G.girl.getStatus().getItem();
		flag_chest = getIntent().getBooleanExtra( IS_CHEST, false );
		if( flag_chest ){
			listTargetItem = G.girl.getSystemSetting().getItem();
		}
		itemDye = listTargetItem.get( item_id );
		old_color = itemDye.color;
		((WallpaperLinearLayout)findViewById( R.id.linearLayoutList )).setWallpaperSetting( this );
		listItem = initItemList();
		
		adapter = new ItemArrayAdapter( this, R.layout.list_item, listItem );
		listView = (ListView) findViewById( R.id.listViewColorItem);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener( this );
		adapter.setColorSelect( true );
		((SeekBar)findViewById( R.id.seekBarRed )).setOnSeekBarChangeListener( this );
		((SeekBar)findViewById( R.id.seekBarGreen )).setOnSeekBarChangeListener( this );
		((SeekBar)findViewById( R.id.seekBarBlue )).setOnSeekBarChangeListener( this );
		((SeekBar)findViewById( R.id.seekBarTranslate )).setOnSeekBarChangeListener( this );
		EditText etp = (EditText)findViewById( R.id.editTextPreviewColor );
		etp.setOnFocusChangeListener( this );
		etp.setOnEditorActionListener( this );
		etp.setSelectAllOnFocus( true );
		// The text watcher is added only after this call, so the hex text written here for the
		// initial state does not reach onTextChanged.
		changeButtonEnable();
		etp.addTextChangedListener( this );
	}
	/**
	 * Tags each color item with its origin list and its index in that list, which dyeColorItem
	 * later needs in order to remove it. These flags are written onto the shared ItemInfo objects
	 * themselves.
	 */
	private ArrayList<ItemInfo> initItemList(){
		ArrayList<ItemInfo> list = new ArrayList<ItemInfo>();
		int id = 0;
		for( ItemInfo ii:G.girl.getStatus().getItem() ){
			if( ii.isIdentified() ){
				if( ii.item_type == ItemInfo.ItemType.color ){
					ii.flag_chest = false;
					ii.color_list_id = id;
					list.add( ii );
				}
			}
			// The counter advances for skipped items too, so the id is the position in the full
			// list. In bag [herb, unidentified color, color], the last item gets id 2.
			++id;
		}
		id = 0;
		for( ItemInfo ii:G.girl.getSystemSetting().getItem() ){
			if( ii.isIdentified() ){
				if( ii.item_type == ItemInfo.ItemType.color ){
					ii.flag_chest = true;
					ii.color_list_id = id;
					list.add( ii );
				}
			}
			++id;
		}
		return list;
	}
	private boolean isSelectItemMagicColor(){
		ItemInfo ii = getSelectItem();
		if( ii != null ){
			if( ii.item_id == ItemInfo.ITEM_ID_MAGICALCOLOR ){
				return true;
			}
		}
		return false;
	}
	/**
	 * Returns 0 (transparent black) when no row is selected, so the bars and preview start at
	 * zero.
	 */
	private int getSelectItemColor(){
		ItemInfo ii = getSelectItem();
		if( ii != null ){
			return ii.color;
		}
		return 0;
	}
	/**
	 * The select id is a position in listItem, not in the bag or chest list.
	 */
	private ItemInfo getSelectItem(){
		ItemInfo ii = null;
		if( adapter.getSelect_id() != -1 ){
			ii = adapter.getItem( adapter.getSelect_id() );
		}
		return ii;
	}
	/**
	 * Called only after the dialog returns OK. The target keeps the chosen color, and the color
	 * item is removed by index from the list it came from.
	 */
	private void dyeColorItem(){
		ItemInfo ii = getSelectItem();
		itemDye.color = ii.color;
		//消費
		ArrayList<ItemInfo> list;
		if( ii.flag_chest ){
			list = G.girl.getSystemSetting().getItem();
		}else{
			list = G.girl.getStatus().getItem();
		}
		// color_list_id is an int, so this is remove(int): removal by index, using the position
		// recorded by initItemList.
		list.remove( ii.color_list_id );
		setResult( RESULT_OK );
		finish();
	}
	private final static String FORMAT_VALUE = "%03d";
	/**
	 * OK is enabled only while a row is selected, so getSelectItem is non-null here. The answer
	 * arrives in onActivityResult.
	 */
	private void onOk(){
		String message = Lib.getRandomText( this, R.array.dialog_color_format );
		// The randomly chosen template takes the target's name first and the color item's name
		// second.
		message = String.format( message, itemDye.getItemName( this ), getSelectItem().getItemName( this ) );
		DialogActivity.startDialog( this, message, R.drawable.image_dialog_shop, 0 );
	}
	private void onUpdate(){
		EditText et_color = (EditText)findViewById( R.id.editTextPreviewColor );
		try{
			// Parsing as a long and then narrowing accepts eight-digit values with the top bit
			// set. "FF112233" becomes 0xFF112233, which Integer.parseInt would reject. Extra
			// leading digits are cut off: "123456789" becomes 0x23456789. Text that does not parse
			// is ignored.
			int color = (int)Long.parseLong( et_color.getText().toString(), 0x10 );
			updateColor( color, true );
			// Stored as a release of the bars would, so OK dyes with the typed color.
			onStopTrackingTouch( null );
		}catch( NumberFormatException nfe ){
		}
		
	}
    public void onClick( View v ){
    	// Clicks are dropped while the activity is not in the foreground.
    	if( isForeground() == false ) return;
    	
    	int id = v.getId();
    	if( id == R.id.buttonOk ){
    		onOk();
    	}else if( id == R.id.buttonBack ){
    		// The live preview has already written onto the target, so its color must be reset
    		// before leaving.
    		restoreColor();
    		finish();
    	}else if( id == R.id.buttonUpdate ){
    		onUpdate();
    	}
    }
    private void restoreColor(){
		itemDye.color = old_color;
    	Lib.Logd( "ItemColorSelected", "restoreColor" );
    }
    @Override
    public void onBackPressed() {
    	// The result stays canceled, and the preview color is undone just as the Back button does
    	// it.
    	super.onBackPressed();
    	restoreColor();
    }
    protected void onResume(){
    	super.onResume();
    }
    protected void onPause(){
    	super.onPause();
    }
    protected void onDestroy(){
    	super.onDestroy();
    }
	private void setPosition( int layout_id, int p ){
		SeekBar sb = (SeekBar)findViewById( layout_id );
		sb.setProgress( p );
	}
	/**
	 * When flag is true the bars are moved to the color. Bar drags pass false, so the bar being
	 * dragged is not reset. The labels show three digits (7 becomes "007"), and the hex field
	 * shows eight digits (0x80FF0000 becomes "80FF0000").
	 */
	private void updateColor( int color, boolean flag ){
		int r = Color.red( color );
		int g = Color.green( color );
		int b = Color.blue( color );
		int a = Color.alpha( color );
		if( flag ){
			setPosition( R.id.seekBarRed, r );
			setPosition( R.id.seekBarGreen, g );
			setPosition( R.id.seekBarBlue, b );
			setPosition( R.id.seekBarTranslate, a );
		}
		((TextView)findViewById( R.id.textViewRed )).setText( String.format( FORMAT_VALUE, r ) );
		((TextView)findViewById( R.id.textViewGreen )).setText( String.format( FORMAT_VALUE, g ) );
		((TextView)findViewById( R.id.textViewBlue )).setText( String.format( FORMAT_VALUE, b ) );
		((TextView)findViewById( R.id.textViewTranslate )).setText( String.format( FORMAT_VALUE, a ) );
		((EditText)findViewById( R.id.editTextPreviewColor )).setText( String.format( "%08X", color ) );
		// Each channel swatch is opaque and shows only its own channel: r = 0x40 gives 0xFF400000.
		findViewById( R.id.viewRed ).setBackgroundColor( (r << 16)|0xff000000 );
		findViewById( R.id.viewGreen ).setBackgroundColor( (g << 8)|0xff000000 );
		findViewById( R.id.viewBlue ).setBackgroundColor( (b << 0)|0xff000000 );
		// The alpha swatch is white at the chosen alpha.
		findViewById( R.id.viewTranslate ).setBackgroundColor( (a << 24)|0xffffff );
		findViewById( R.id.viewPreviewColor ).setBackgroundColor( color );
		
	}
	/**
	 * OK needs any selection. The bars, hex field and Update button need a magical color item. The
	 * selected color is then loaded into every control.
	 */
	private void changeButtonEnable(){
		boolean flag = false;
		if( adapter.getSelect_id() != -1 ){
			flag = true;
		}
		((Button)findViewById( R.id.buttonOk )).setEnabled( flag );
		flag = false;
		if( isSelectItemMagicColor() ){
			flag = true;
		}
		((Button)findViewById( R.id.buttonUpdate )).setEnabled( flag );
		
		findViewById( R.id.seekBarRed ).setEnabled( flag );
		findViewById( R.id.seekBarGreen ).setEnabled( flag );
		findViewById( R.id.seekBarBlue).setEnabled( flag );
		findViewById( R.id.seekBarTranslate).setEnabled( flag );
		findViewById( R.id.editTextPreviewColor ).setEnabled( flag );
		((EditText)findViewById( R.id.editTextPreviewColor )).setFocusable( flag );
		((EditText)findViewById( R.id.editTextPreviewColor )).setFocusableInTouchMode( flag );
		
		int color = getSelectItemColor();
		updateColor( color, true );
	}
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// The row is selected first, because changeButtonEnable and setWallPaper both read the
		// selection.
		adapter.setSelect_id( position );
		Lib.Logd( "onItemClick", "id:" + id + " view:" + view.getId() + "pos:" + position + " parent:" + parent.getId() );
		adapter.notifyDataSetChanged();
		changeButtonEnable();
		// Copies the chosen color onto the target and redraws, which is why Back has to restore
		// old_color.
		setWallPaper( isWallpaper_flag_adjust() );
	}
	@Override
	public void onCloseWallpaperSetting(int id, String key) {
		
	}
	@Override
	public void setWallPaper( boolean flag_adjust ) {
		// The adapter stays null until onCreate creates it, so this can run before then without
		// touching the selection.
		if( adapter != null ){
			if( adapter.getSelect_id() != -1 ){
				ItemInfo ii = adapter.getItem( adapter.getSelect_id() );
				itemDye.color = ii.color;
			}
		}
		// The target's index and whether it sits in the chest go to the drawing code.
		WallpaperDraw.setWallPaper( this, "", flag_adjust, R.id.linearLayoutList, item_id, flag_chest );
	}
	@Override
	public int getIdForPasteWallpaper() {
		return 0;
	}
	@Override
	public boolean isWallpaper_flag_adjust() {
		// flag は常にtrue
		return true;
	}
	@Override
	public void setWallpaper_flag_adjust( boolean isWallpaper_flag_adjust ) {
	}
	/**
	 * Combines the four bar positions into one color: a=255, r=16, g=32, b=48 gives 0xFF102030.
	 */
	private int getSeekColor(){
		int r = ((SeekBar)findViewById( R.id.seekBarRed )).getProgress();
		int g = ((SeekBar)findViewById( R.id.seekBarGreen )).getProgress();
		int b = ((SeekBar)findViewById( R.id.seekBarBlue )).getProgress();
		int a = ((SeekBar)findViewById( R.id.seekBarTranslate )).getProgress();
		return Color.argb( a, r, g, b );
	}
	@Override
	public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
		// Only user drags refresh the labels. The setProgress calls made by updateColor are
		// skipped, which avoids a feedback loop.
		if( fromUser ){
			updateColor( getSeekColor(), false );
		}
	}
	@Override
	public void onStartTrackingTouch(SeekBar seekBar) {
	}
	@Override
	public void onStopTrackingTouch(SeekBar seekBar) {
		// The seekBar argument is unused, so onUpdate can call this with null.
		int color = getSeekColor();
		Lib.Logd( "colorChanged", "color:" + color );
		ItemInfo ii = getSelectItem();
		// The bar color is saved only onto a magical color item; for other items the bars are
		// disabled anyway.
		if( ii != null ){
			if( ii.item_id == ItemInfo.ITEM_ID_MAGICALCOLOR ){
				ii.color = color;
				adapter.notifyDataSetChanged();
			}
		}
		// Redrawing also copies the selected item's color onto the target.
		setWallPaper( isWallpaper_flag_adjust() );
	}
	@Override
	public void onFocusChange(View v, boolean hasFocus) {
		Lib.Logd( "onFocusChange", "hasFocus:" + hasFocus );
	}
	@Override
	public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
		Lib.Logd( "onEditorAction", "actionId:" + actionId + " action:xx" );
		// Returning false leaves the editor action to the default handling.
		return false;
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if( G.girl == null ){
			finish();
			return;
		}
		// The only result expected here is the confirmation dialog's; any OK result from it
		// triggers the dye.
		if( resultCode == RESULT_OK ){
			dyeColorItem();
		}
	}
	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {
	}
	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
		Lib.Logd( "onTextChanged", "start/begore/count:" + start +"/" + before + "/" + count );
		View v = findViewById( R.id.buttonUpdate );
		try{
			// Enables Update only when the text parses as hex and a magical color item is
			// selected. Text that parses for other items leaves the button as it is.
			int color = (int)Long.parseLong( s.toString(), 0x10 );
			Lib.Logd( "onTextChanged", s.toString() + ":" + color + ":" + String.format( "%08X", color ) );
			if( isSelectItemMagicColor() ){
				v.setEnabled( true );
			}
		}catch( NumberFormatException nfe ){
			// Empty or non-hex text disables Update.
			v.setEnabled( false );
		}
	}
	@Override
	public void afterTextChanged(Editable s) {
		Lib.Logd( "afterTextChanged", s.toString() );
	}
}
