/*
 * Draws each row of the current dungeon floor as one bitmap per list row, for an ArrayAdapter
 * whose items are rows of cells, each cell a byte array. The constructor loads the sprite sheets:
 * the tile sheet chosen by G.dungeonData.type, plus the girl, item and monster sheets. It also
 * sizes a blank row bitmap, bmpBase, from the display width. getView gives each new row view a
 * holder with its own copy of bmpBase and a Canvas. It then paints tiles, objects and, on the cell
 * at G.dungeonData.pos, the girl sprite. release() recycles every holder bitmap created so far.
 */
package jp.valsadex.app.dungeondiary;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DrawFilter;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.Rect;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.ImageView;

import java.util.ArrayList;
import java.util.List;

public class DungeonArrayAdapter extends ArrayAdapter<byte[][]> {
	/**
	 * Column order of the girl sprite sheet; MAX is the column count (6), so each frame is a sixth
	 * of the sheet width.
	 */
	private enum GIRL {
		DOWN,
		LEFT,
		RIGHT,
		UP,
		CLEAR,
		DEAD,
		MAX,
	};
	
	private static final int PARTS_COUNT_MONSTER =	10 + 54;
	private static final int VERSION_ANDROID4_4 = 19;
	private int layoutId;
	private LayoutInflater inflater;

	private ArrayList<ViewHolderDungeon> listViewHolder = new ArrayList<ViewHolderDungeon>();
	
	/**
	 * The tile sheet is split into 16 equal columns, one per part type.
	 */
	private Bitmap bmpParts = null;
	private Bitmap bmpGirl = null;
	private Bitmap bmpBase = null;
	private Bitmap bmpItem;
	private Bitmap bmpMonster;
	/**
	 * Static, and each constructor call sets it to ARGB_8888, so every row bitmap and holder copy
	 * uses that format.
	 */
	private static Bitmap.Config  bmpConfig = Bitmap.Config.ARGB_4444;

	private Paint paint = new Paint();

	private Rect srcRect = new Rect();
	private Rect dstRect = new Rect();
	/**
	 * Flipped by changeAnime(); selects the upper or lower half of the girl sheet as the animation
	 * frame.
	 */
	private boolean flag_anime = false;
	private int map_view_width;

	/**
	 * Clears the bitmap filtering flag on every holder canvas, so scaled sprites are drawn without
	 * smoothing.
	 */
	private DrawFilter drawFilter = new PaintFlagsDrawFilter(Paint.FILTER_BITMAP_FLAG, 0);
	
	public void changeAnime() {
		flag_anime = !flag_anime;
	}
	
	public DungeonArrayAdapter(Context context, int layoutId, List<byte[][]> dungeon_lines) {
		super(context, layoutId, dungeon_lines);
		this.layoutId = layoutId;
		this.inflater =
				(LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		bmpConfig = Bitmap.Config.ARGB_8888;
		
		BitmapFactory.Options options = new BitmapFactory.Options();
		// Decoding without density scaling keeps the sheets at their pixel size, so the column
		// math in getView matches the images.
		options.inScaled = false;
		
		// Dungeon types not listed below keep the default tile sheet.
		int resId;
		resId = R.drawable.image_dungeon_parts;
		switch (G.dungeonData.type) {
		case tiny_hill:
			resId = R.drawable.image_dungeon_parts_backhill;
			break;
		case border:
			resId = R.drawable.image_dungeon_parts_border;
			break;
		case mountain:
			resId = R.drawable.image_dungeon_parts_mountain;
			break;
		case monsters_nest:
			resId = R.drawable.image_dungeon_parts_nest;
			break;
		case earth_lake:
			resId = R.drawable.image_dungeon_parts_lake;
			break;
		case volcano:
			resId = R.drawable.image_dungeon_parts_volcano;
			break;
		case ancient_city:
			resId = R.drawable.image_dungeon_parts_ancient;
			break;
		case inverse_tower:
			resId = R.drawable.image_dungeon_parts_tower;
			break;
		case monster_corridor:
			resId = R.drawable.image_dungeon_parts_corridor;
			break;
		case treasure_house:
			resId = R.drawable.image_dungeon_parts_thouse;
			break;
		default:
			break;
		}
		

		bmpParts = BitmapFactory.decodeResource(context.getResources(), resId, options);
		bmpGirl  = BitmapFactory.decodeResource(context.getResources(), R.drawable.image_dungeon_girl, options);
		bmpItem  = BitmapFactory.decodeResource(context.getResources(), R.drawable.image_dungeon_item, options);
		bmpMonster  = BitmapFactory.decodeResource(context.getResources(), R.drawable.image_dungeon_monster, options);



		WindowManager wm = (WindowManager)context.getSystemService(Context.WINDOW_SERVICE);

		// The number of cells visible across the screen; G.dungeonData.max_width is passed through
		// Lib.getSafeRange with bounds 8 and 100.
		map_view_width = Lib.getSafeRange(G.dungeonData.max_width, 8, 100);
		// Row height is display width divided by cell count, so each cell is square. For example,
		// a 1080 px display with 10 cells gives a 1080x108 bitmap.
		bmpBase= Bitmap.createBitmap(
				wm.getDefaultDisplay().getWidth(), 
				wm.getDefaultDisplay().getWidth() / map_view_width, 
				bmpConfig);
		if (Lib.isDebugLog()) {
			Lib.Logd("DungeonArrayAdapter", "width,height = " + bmpBase.getWidth() + "," + bmpBase.getHeight());
		}
		

	}

    /**
     * Height of one row in pixels, or 0 if no row bitmap exists.
     */
    public int getItemHeight() {
    	if (bmpBase == null) {
    		return 0;
    	}
    	return bmpBase.getHeight();
    }
    
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
    	boolean is_debug = Lib.isDebugLog();
    	
		DungeonData dungeonData = G.dungeonData;
		ViewHolderDungeon holder;
		View viewRow;
		if (null == convertView) {
			viewRow = this.inflater.inflate(this.layoutId, parent, false);
			
			holder = new ViewHolderDungeon();
			holder.imageView = (ImageView) viewRow.findViewById(R.id.imageViewDungeonLine);
			
			// Built from the parent width only if the constructor left bmpBase null.
			if (bmpBase == null) {
				bmpBase= Bitmap.createBitmap(
						parent.getWidth(), 
						parent.getWidth() / dungeonData.max_width, 
						bmpConfig);
				
				if (is_debug) {
					Lib.Logd("getView", "width,height = " + bmpBase.getWidth() + "," + bmpBase.getHeight());
				}
			}

			// Each new row view owns its own mutable copy, so rows do not share pixels. Recycled
			// views keep theirs, and the loop below repaints every cell over the old content.
			holder.bmp = bmpBase.copy(bmpConfig, true);
			holder.canvas = new Canvas(holder.bmp);
			holder.canvas.setDrawFilter(drawFilter);
			viewRow.setTag(holder);
			// Kept so release() can recycle every bitmap made here.
			listViewHolder.add(holder);			
		}
		else {
			viewRow = convertView;
		}

		holder = (ViewHolderDungeon) viewRow.getTag();

		byte[][] parts_line;
		parts_line = getItem(position);

		Canvas canvas = holder.canvas;
        int parts_width = bmpBase.getWidth() / map_view_width;
        int parts_height = bmpBase.getHeight();
        // Cells are centred. With a 1080 px row, parts_width 108 and max_width 10, total is 1080,
        // and cell x starts at 540 - 540 + 108x.
        int total_parts_width = parts_width * dungeonData.max_width;
        int parts_DstX1;
        int parts_DstX2;
        int parts_SrcX1;
        int parts_SrcX2;
        int parts_SrcY;
        int girl_width;
        girl_width = bmpGirl.getWidth() / GIRL.MAX.ordinal();

        int x;
        byte[] parts_array;

		for (x = 0; x < dungeonData.max_width; x++) {
			parts_DstX1 = bmpBase.getWidth()/2 - total_parts_width/2 + parts_width * x;
			parts_DstX2 = parts_DstX1 + parts_width;
	        // Byte 0 of a cell is the part type and picks a tile column. For example, type 3 on a
	        // 512 px sheet uses source x from 96 to 128.
	        int parts_type = parts_line[x][0];
	        int tmp;
	        tmp = bmpParts.getWidth()/16;
	        parts_SrcX1 = parts_type * tmp;
	        parts_SrcX2 = parts_SrcX1 + tmp;
	        parts_SrcY  = 0;

	        srcRect.set(parts_SrcX1, parts_SrcY, parts_SrcX2, bmpParts.getHeight());
			dstRect.set(parts_DstX1, 0, parts_DstX2, parts_height);
			canvas.drawBitmap(bmpParts, srcRect, dstRect, paint);

	        parts_array = parts_line[x];
	        // [1] holds the object type, [2] the object id
	        int obj_id = parts_array[2];
	        // Objects are drawn into the same destination rect as the tile. Monsters index a
	        // 64-column sheet by id directly. Items are mapped through ItemInfo.icon_id into a
	        // 32-column sheet.
	        if (obj_id > 0) {
	        	Bitmap bmpTmp = bmpItem;
	        	if (parts_array[1] == DungeonData.OBJTYPE.monster.ordinal()) {
	            	bmpTmp = bmpMonster;
	        		tmp = 64;
	        	} else {
	 		        Item itemClass = Item.getInstance();
	 		        ItemInfo itemdata = itemClass.getItem(obj_id);
	 		        obj_id = itemdata.icon_id;
	        		tmp = 32;
	        	}
	        	int obj_width = bmpTmp.getWidth() / tmp;
				srcRect.set(obj_width * obj_id, 0, obj_width * obj_id + obj_width, bmpTmp.getHeight());
				canvas.drawBitmap(bmpTmp, srcRect, dstRect, paint);

	        }

	        if (is_debug) {
	        	// In debug builds the cell's byte 3 is printed in white at the cell's top-left.
	        	int no = parts_array[3];
	    		paint.setColor(Color.WHITE);
	        	paint.setTextSize(32);
	    		canvas.drawText(String.valueOf(no), parts_DstX1, 32, paint);
	        }

	        // The list position is the dungeon y, so the girl is drawn only in the row and column
	        // of dungeonData.pos.
	        if (dungeonData.pos.x == x && dungeonData.pos.y == position) {
	        	GIRL girl = GIRL.DOWN;
	        	switch (dungeonData.dir) {
				case left:
	        		girl = GIRL.LEFT;
					break;
				case right:
					girl = GIRL.RIGHT;
					break;
				case back:
					girl = GIRL.UP;
					break;
				default:
					break;
	        	}
	        	// While falling on a ladder_down cell she faces up. When a quest finishes, DEAD
	        	// overrides CLEAR.
	        	if (QuestManager.fall_count > 0){
	        		if (RuleBasic.getParts(dungeonData) == DungeonData.PARTS.ladder_down) {
	        			girl = GIRL.UP;
	        		}
	        	}
	        	if (QuestManager.finish_count > 0) {
	        		Quest quest = Quest.getCurrentQuest();
	        		if (quest != null && quest.info.flag_clear) {
	        			girl = GIRL.CLEAR;
	        		}
	        		if (G.girl.getStatus().isDead()) {
	        			girl = GIRL.DEAD;
	        		}
	        	}
	        	// the lower half of the sprite sheet holds the second animation frame
	        	int src_y = 0;
	        	if (flag_anime) {
	        		src_y = bmpGirl.getHeight() / 2;
	        	}
	        	parts_SrcX1 = girl_width * girl.ordinal();
	        	parts_SrcX2 = parts_SrcX1 + girl_width;
	        	parts_SrcY  = src_y;
	    		int girl_y1 = 0;
	    		int girl_y2 = bmpBase.getHeight();
    			// By default dstRect is still the tile's rect, so the sprite fills the cell. The
    			// fall cases below change it or the alpha.
    			srcRect.set(parts_SrcX1, parts_SrcY, parts_SrcX2, parts_SrcY + bmpGirl.getHeight()/2);
    			if (QuestManager.fall_count > 0) {
    				// On a hall the sprite shrinks by 2 px per fall step on every side; at
    				// fall_count 3 it is inset by 6 px.
    				int girl_y_add = QuestManager.fall_count * 2;
    				if (RuleBasic.getParts(dungeonData) == DungeonData.PARTS.hall) {
    	    			girl_y1 = 0 + girl_y_add;
    	    			girl_y2 = bmpBase.getHeight() - girl_y_add;
	    				dstRect.set(parts_DstX1 + girl_y_add, girl_y1, parts_DstX2 - girl_y_add, girl_y2);
    				}
    				else if (G.dungeonData.type == DungeonInfo.Type.inverse_tower) {
        				// In the inverse tower she fades by 40 alpha per fall step instead: at
        				// fall_count 2, alpha is 255 - 80 = 175.
        				paint.setAlpha(Lib.getMinZero(255 - QuestManager.fall_count * 40));
    				} else {
        				// Elsewhere the source is cropped from the bottom and the destination
        				// moves down by an eighth of the row per fall step, so she appears to
        				// sink.
        				girl_y_add = QuestManager.fall_count * (girl_width/8);
        				srcRect.set(parts_SrcX1, parts_SrcY, parts_SrcX2, parts_SrcY + bmpGirl.getHeight()/2 - (bmpGirl.getHeight()/8) - girl_y_add);
    					girl_y1 = 0 + QuestManager.fall_count * (bmpBase.getHeight()/8);
    					girl_y2 = bmpBase.getHeight() - (bmpBase.getHeight()/4);
	    				dstRect.set(parts_DstX1, girl_y1, parts_DstX2, girl_y2);
    					
    				}
    			}
    			if (QuestManager.teleport_count > 0) {
    				int count = 0;
    				// Alpha is lowest at teleport_count 5 and rises on both sides. Counts 3 and 7
    				// both give count 2 and alpha 255 - 120 = 135. Count 5 gives 255 - 200 = 55.
    				if (QuestManager.teleport_count >= 5) {
    					count = QuestManager.teleport_count - 5;
    				}
    				else {
    					count = 5 - QuestManager.teleport_count;
    				}
    				paint.setAlpha(Lib.getMinZero(255 - (5 - count) * 40));
    			}
	            canvas.drawBitmap(bmpGirl, srcRect, dstRect, paint);
    			// The shared Paint is reset so later tiles and rows draw opaque.
    			paint.setAlpha(255);

    		}
		}

		holder.imageView.setImageBitmap(holder.bmp);
		return viewRow;
	}

	/**
	 * After this the holders have no canvas or bitmap, so getView must not run again for views
	 * created earlier.
	 */
	public void release() {
		for (ViewHolderDungeon v : listViewHolder) {
			if (v.imageView != null) {
				v.imageView.setImageBitmap(null);
				v.imageView = null;
			}
			if (v.bmp != null) {
				v.bmp.recycle();
				v.bmp = null;
			}
			if (v.canvas != null) {
				v.canvas = null;
			}
		}
	}



}
