/*
 * Implements the common behaviour of auto-play rules: it holds a rule id, two integer parameters
 * and a parameter string, and builds a display name by formatting a string resource with those
 * values. Static helpers read the DungeonData grid around the current position. They go through
 * getParts(data, offset_x, offset_y, iparts), which wraps x with getX and then reads
 * data.parts[floor][y][x][iparts]. Layer 0 holds terrain, 1 object type, 2 object id and 3 walk
 * count. Movement checks combine the terrain with the key, flying and swimming state of the Girl
 * singleton, and execute returns false here.
 */
package jp.valsadex.app.dungeondiary;

import android.content.Context;

/**
 * ルール基本ベースクラス.
 * 自動生成とルール生成用のベースクラス
 * 
 */
public class RuleBasic implements Rule
{
	protected Context context;
	protected int id;
	/**
	 * Every constructor replaces this through init, so the default only stands until construction
	 * finishes; the resource is used as a format string whose arguments are param1 and param2.
	 */
	protected int name_id = R.string.rule_basic;
	protected String name;
	protected boolean isUseTurn = true;
	protected int param1 = 0;
	protected int param2 = 0;
	protected int param1_res_id = -1;
	protected int param2_res_id = -1;
	protected String paramString = "";

	@Override
	public Rule getNewCopy() 
	{
		// Rebuilds the concrete subclass from its id through RuleBook.getNewRule, so the copy uses
		// RuleBook's static context rather than this instance's, then copies the three parameters;
		// the name is not copied because getName recomputes it.
		Rule rule = RuleBook.getNewRule(id);
		rule.setParam1(param1);
		rule.setParam2(param2);
		rule.setParamString(paramString);		
		return rule;
	}
	public int getParam1ResId()
	{
		return param1_res_id;
	}
	public int getParam2ResId()
	{
		return param2_res_id;
	}
	public int getId()
	{
		return id;
	}
	public void setId(int id)
	{
		this.id = id;
	}
	@Override
	public boolean isUseTurn()
	{
		return isUseTurn;
	}
	@Override
	public String getName()
	{
		// The name is formatted again on every call, so changes made through setParam1 or
		// setParam2 show up in the next name, and a subclass override of initName is honoured.
		initName();
		return name;
	}
	@Override
	public int getParam1()
	{
		return param1;
	}
	@Override
	public void setParam1(int value)
	{
		param1 = value;
	}
	@Override
	public int getParam2()
	{
		return param2;
	}
	@Override
	public void setParam2(int value)
	{
		param2 = value;	
	}
	@Override
	public String getParamString() 
	{
		return paramString;
	}
	@Override
	public void setParamString(String value) 
	{
		paramString = value;	
	}
	/************************************************************************/
	public void init()
	{
		
	}
	@Override
	public boolean execute(Quest quest, DungeonData data) 
	{
		return false;
	}
	public String initMagicName(int resid)
	{
		// The resource id is passed as the first format argument, ahead of param1 and param2, so
		// the format string must expect three values in that order.
		name = String.format(context.getResources().getString(name_id),resid, param1,param2);
		return name;
	}
	public void initName() 
	{
		name = String.format(context.getResources().getString(name_id),param1,param2);
	}
	public String initName(int idArray, int idsetobject)
	{
		// Uses this rule's own param2 as the value that follows the array entry.
		return initName(idArray,idsetobject,param2);
	}
	public String initName(int idArray, int idsetobject, int param2)
	{
		String [] array = context.getResources().getStringArray(idArray);
		// 範囲外の添字は先頭要素に置き換える
		int index = 0;
		if(idsetobject >= 0 && idsetobject < array.length)
		{
			index = idsetobject;
		}
		name = String.format(
				context.getResources().getString(name_id),
				context.getResources().getStringArray(idArray)[index],
				param2);
		return name;
	}
	RuleBasic(Context context)
	{
		// Both parameters start at -1 through the three-argument init.
		init(context, R.string.rule_basic, true);
	}
	/**
	 * コンストラクタ.
	 * @param name_id
	 * @param isUseTurn
	 */
	RuleBasic(Context context, int name_id, boolean isUseTurn)
	{
		init(context, name_id, isUseTurn);
	}
	/**
	 * コンストラクタ.
	 * @param name_id
	 * @param isUseTurn
	 * @param param1
	 */
	RuleBasic(Context context, int name_id, boolean isUseTurn, int param1)
	{
		// Only param1 is given, so param2 becomes -1.
		init(context, name_id, isUseTurn, param1, -1);
	}
	/**
	 * コンストラクタ.
	 * @param name_id
	 * @param isUseTurn
	 * @param param1
	 * @param param2
	 */
	RuleBasic(Context context, int name_id, boolean isUseTurn, int param1, int param2)
	{
		init(context,name_id, isUseTurn, param1, param2);
	}
	
	private void init(Context context, int name_id, boolean isUseTurn)
	{
		init(context, name_id, isUseTurn, -1, -1);
	}
	private void init(Context context, int name_id, boolean isUseTurn, int param1, int param2)
	{
		// Context and parameters must be assigned before initName runs, because it reads the
		// resources through context and formats param1 and param2.
		this.context = context;
		this.name_id = name_id;
		this.param1 = param1;
		this.param2 = param2;
		initName();
		this.isUseTurn = isUseTurn;
	}
	/*****************************************************************************/
	public static boolean isPutObject(DungeonData.PARTS parts)
	{
		// Only floor, water, power_floor and room_floor accept an object; every other terrain
		// returns false.
		boolean result = false;
		
		switch (parts) {
		case floor:
		case water:
		case power_floor:
		case room_floor:
			result = true;
			break;
		}
		return result;
	}
	public static boolean isPutObject(int parts)
	{
		// The int is treated as a PARTS ordinal; a value outside the enum throws
		// ArrayIndexOutOfBoundsException.
		return isPutObject(DungeonData.PARTS.values()[parts]);
	}
	/**
	 * Matches isMove except that the dungeon type matters: water is passable in an earth_lake
	 * dungeon and magma in a volcano dungeon, whatever the girl's state.
	 */
	public static boolean isMoveForMakeDungeon(DungeonInfo.Type type, DungeonData.PARTS parts)
	{
		boolean result = false;
		
		switch (parts) {
		case floor: //床
		case power_floor: //床
		case room_floor: //床
		case hall:
		case spring: //泉
		case trap: //トラップ
		case ladder_down: //ゴール
		case switch_point_a:
		case switch_point_b:
			result = true;
			break;
		case keydoor: //鍵つきドア
			// A locked door counts as passable only while the girl holds a key.
			if(Girl.getInstance().isHaveKey()){
				result = true;
			}
			break;
		case keydoor_treasure_house: //お宝部屋へ続くドア
			if(Girl.getInstance().isGetTreasureHouseKey()){
				result = true;
			}
			break;
		case water: //水
			if(type == DungeonInfo.Type.earth_lake){
				result = true;
			}else if(Girl.getInstance().isFlying()){
				result = true;
			}else if(Girl.getInstance().isCanSwim()){
				result = true;
			}
			break;
		case magma: //マグマ
			if(type == DungeonInfo.Type.volcano){
				result = true;
			}else if(Girl.getInstance().isFlying()){
				result = true;
			}
			break;
		}
		return result;

	}
	/**ルールシステムで判定用に使う*/
	public static boolean isMove(DungeonData.PARTS parts)
	{
		boolean result = false;
		
		switch (parts) {
		case floor: //床
		case power_floor: //床
		case room_floor: //床
		case hall:
		case spring: //泉
		case trap: //トラップ
		case ladder_down: //ゴール
		case switch_point_a:
		case switch_point_b:
			result = true;
			break;
		case keydoor: //鍵つきドア
			if(Girl.getInstance().isHaveKey()){
				result = true;
			}
			break;
		case keydoor_treasure_house: //お宝部屋へ続くドア
			if(Girl.getInstance().isGetTreasureHouseKey()){
				result = true;
			}
			break;
		case water: //水
			if(Girl.getInstance().isFlying()){
				result = true;
			}else if(Girl.getInstance().isCanSwim()){
				result = true;
			}
			break;
		case magma: //マグマ
			if(Girl.getInstance().isFlying()){
				result = true;
			}
			break;
		}
		return result;
	}
	/**
	 * 移動できる場所か.
	 * 現在位置からのオフセット先が移動できる場所ならtrue
	 * @param offset_x
	 * @param offset_y
	 * @return
	 */
	public static boolean isMove(DungeonData data, int offset_x, int offset_y)
	{
		boolean result = true;
		
		// A cell above or below the grid reads as block, so moving there is refused.
		if(!isMove(getParts(data, offset_x, offset_y))){
			result = false;
		}
		return result;
	}
	public static int getWalkCount(DungeonData data, int offset_x, int offset_y)
	{
		// Layer 3 counts visits; an off-grid row reads as 0.
		return getParts(data, offset_x, offset_y, 3);
	}
	public static int getWalkCount(DungeonData data, DungeonData.DIR dir)
	{
		return getWalkCount(data, getDirToOffsetX(dir), getDirToOffsetY(dir));
	}
	public static int getObjectId(DungeonData data, int offset_x, int offset_y)
	{
		return getParts(data, offset_x, offset_y, 2);
	}
	public static int getObjectId(DungeonData data, DungeonData.DIR dir)
	{
		return getObjectId(data, getDirToOffsetX(dir), getDirToOffsetY(dir));
	}
	public static DungeonData.OBJTYPE getObjectType(DungeonData data, int offset_x, int offset_y)
	{
		// Layer 1 holds an OBJTYPE ordinal; an off-grid row reads 0, which maps to the first
		// OBJTYPE value.
		return DungeonData.OBJTYPE.values()[getParts(data, offset_x, offset_y, 1)];
	}
	/**
	 * 選択座標の空間
	 * @param offset_x
	 * @param offset_y
	 * @return
	 */
	public static DungeonData.PARTS getParts(DungeonData data, int offset_x, int offset_y)
	{
		return DungeonData.PARTS.values()[getParts(data, offset_x, offset_y, 0)];
	}
	/**
	 * 現在位置の空間
	 * @return
	 */
	public static DungeonData.PARTS getParts(DungeonData data)
	{
		return DungeonData.PARTS.values()[getParts(data, 0, 0, 0)];
	}
	public static void setParts(DungeonData data, DungeonData.PARTS parts)
	{
		// Overwrites only the terrain layer at the current position, storing the enum ordinal as a
		// byte.
		data.parts[data.current_floor][data.pos.y][data.pos.x][0] = (byte)parts.ordinal();
	}
	public static DungeonData.PARTS getParts(int floor, int x, int y, DungeonData data)
	{
		return DungeonData.PARTS.values()[getParts(data, floor, x, y, 0)];
	}
	public static byte getParts(DungeonData data, int floor, int x, int y, int iparts)
	{
		// Starts as block so that an out-of-range terrain read still reports an impassable cell.
		byte result = (byte)DungeonData.PARTS.block.ordinal();
		
		try{
			// The array is indexed by floor, then row y, then column x, then layer, so y comes
			// before x.
			result = data.parts[floor][y][x][iparts];			
		}catch(IndexOutOfBoundsException e)
		{
			// 範囲外は地形ならblock、それ以外は0
			if(iparts != 0){
				result = 0;
			}
		}
		return result;
	}
	/**
	 * 
	 * @param offset_x
	 * @param offset_y
	 * @param iparts
	 * @return
	 */
	public static byte getParts(DungeonData data, int offset_x, int offset_y, int iparts)
	{
		// Only x is wrapped; y is passed unchanged, so an off-grid row is handled by the catch in
		// the floor-based overload.
		int x = getX(data, offset_x);
		
		return getParts(data, data.current_floor, x, data.pos.y+offset_y, iparts);
	}
	public static int getDirToOffsetX(DungeonData.DIR dir)
	{
		int result = 0;
		
		switch(dir)
		{
		// right is +1 and left is -1 on x; every other direction leaves x unchanged.
		case right: result = 1; break;
		case left: result = -1; break;
		}
		return result;
	}
	public static int getDirToOffsetY(DungeonData.DIR dir)
	{
		int result = 0;
		
		switch(dir)
		{
		// back is -1 and forward is +1 on y; other directions leave y unchanged.
		case back: result = -1; break;
		case forward: result = 1; break;
		}
		return result;
	}
	/**
	 * 
	 * @param dir
	 * @param iparts
	 * @return
	 */
	public static byte getParts(DungeonData data, DungeonData.DIR dir, int iparts)
	{
		return getParts(data, getDirToOffsetX(dir), getDirToOffsetY(dir), iparts);
	}
	/**
	 * @param dir
	 * @return
	 */
	public static boolean isMove(DungeonData data, DungeonData.DIR dir)
	{
		return isMove(data, getDirToOffsetX(dir), getDirToOffsetY(dir));
	}
	/**
	 * @param dir
	 * @return
	 */
	public static DungeonData.OBJTYPE getObjectType(DungeonData data, DungeonData.DIR dir)
	{
		return getObjectType(data, getDirToOffsetX(dir), getDirToOffsetY(dir));
	}
	/**
	 * 
	 * @param offset_x
	 * @return
	 */
	public static int getX(DungeonData data, int offset_x)
	{
		// Wraps by one full width: with max_width 20, pos.x 19 and offset +1 give 0, and pos.x 0
		// and offset -1 give 19. A larger overshoot also lands on 0, so pos.x 0 with offset 25
		// gives 0, not 5.
		int x = data.pos.x+offset_x;
		if(x >= data.max_width){
			// 端っこ
			x = 0;			
		}else if(x < 0){
			x = data.max_width - 1;			
		}
		return x;
	}
	/**
	 * 
	 * @param offset_y
	 * @return
	 */
	public static int getY(DungeonData data, int offset_y)
	{
		// Clamps rather than wraps: with max_height 10, y = -2 gives 0 and y = 12 gives 9.
		int y = data.pos.y+offset_y;
		if(y < 0){
			y = 0;			
		}else if(y >= data.max_height){
			y = data.max_height - 1;			
		}
		return y;
	}
	public static void clearObject(DungeonData data, int offset_x, int offset_y)
	{
		int x = getX(data, offset_x);

		// Clears the object type and object id layers and keeps terrain and walk count; the row
		// index is not clamped, so pos.y + offset_y must be a row inside the grid.
		data.parts[data.current_floor][data.pos.y+offset_y][x][1] = 0;
		data.parts[data.current_floor][data.pos.y+offset_y][x][2] = 0;
	}
	/*****************************************************************************/
	public static boolean pickupItem(DungeonData data)
	{
		// Acts only when an item lies on the current cell. On success it logs the pickup and
		// clears the cell; when the girl's status refuses the item, it logs that and leaves the
		// item in place.
		if(getObjectType(data, 0, 0) == DungeonData.OBJTYPE.item){
			int ditem_id = getObjectId(data, 0, 0);
			if(Girl.getInstance().getStatus().pickupItem(data.type, ditem_id, data.current_floor))
			{
				G.log.AddLogWithItemUndefinedName(R.string.log_format_item_pickup, ditem_id);
				clearObject(data, 0, 0);
				return true;
			}else{
				G.log.AddLogWithItemUndefinedName(R.string.log_format_item_pickup_cant, ditem_id);
			}
		}
		return false;
	}

	/*****************************************************************************/
	public boolean isExistEnemy(DungeonData data, DungeonData.DIR dir)
	{
		if(getObjectType(data, dir) == DungeonData.OBJTYPE.monster){
			// A monster counts as an enemy unless Monster.isMimic reports its id as a mimic.
			return !Monster.isMimic(getObjectId(data, dir));
		}
		return false;
	}
	public boolean isWalkedPlace(DungeonData data, DungeonData.DIR dir)
	{
		// A neighbouring cell counts as walked once its visit count is above 0; an off-grid row
		// reads 0 and gives false.
		return (getWalkCount(data, dir) > 0);
	}
}
