/*
 * Holds the battle magic rules and the menu spells that each cost a fixed amount of MP.
 * magic_table lists each battle spell's MP cost, effect turns and success-log format. init loads
 * the player spell names and then overwrites the MP and turn columns from magic.csv, so it must
 * run before any lookup. useMagic checks MP, logs the cast, sets the target's abnormal count,
 * applies the effect for the type, and writes damage, success or escape results to the log. The
 * rule spells each pay their own MP through setMpMinus and log through putLogUseMagic; listSteal
 * is shared static scratch space for stealing.
 */
package jp.valsadex.app.dungeondiary;

import android.content.Context;

import au.com.bytecode.opencsv.CSVReader;

import java.util.ArrayList;

public class Magic {

	/**
	 * Divisor for flame damage on the caster's current hp, truncated; for example, hp 20 gives 6.
	 */
	public static final float FLAME_DAMAGE_RATE = 3.0f;
	/**
	 * Divisor for drain damage on the caster's max hp; for example, max hp 14 gives 4.
	 */
	public static final float DRAIN_DAMAGE_RATE = 3.0f;

	private static final String TAG = "Magic";

	// 魔法の種類
	enum Type{
		none,
		poison,
		paralyze,
		sleep,
		force_attack,
		binding,
		flame,
		drain,
		confuse,
		escape,
		healing,
		steal,
		max
	}
	
	// メニューから使う魔法の種類
	enum RuleType{
		healing,
		heal_poison,
		fly,
		broken,
		unlock,
		teleport,
		identify,
		delivery,
		max
	}
	
	// 魔法使用時にかかるMP量
	public static final int SP_USE_HEALING		= 2;
	public static final int SP_USE_FLY			= 2;
	public static final int SP_USE_BROKEN		= 1;
	public static final int SP_USE_UNLOCK		= 1;
	public static final int SP_USE_TELEPORT		= 1;
	public static final int SP_USE_IDENTIFY		= 1;
	public static final int SP_USE_DELIVERY		= 2;
	
	public static final int ESCAPE_SUCCESS_RATE	= 50;
	
	/**
	 * Filled by init and indexed by Type ordinal to name the player's spells in useMagic.
	 */
	private static String[] magic_name_client_list = null;
	
	private static final String FILENAME_MAGIC = "magic.csv";
	
	/**
	 * Cell positions in a magic.csv row. Only USE_MP and USE_TURN are read; the other cells are
	 * passed over by position.
	 */
	enum COLUMN {
		
		DUMMY_NAME,
		DUMMY_ID,
		DUMMY_DESC,
		USE_MP,
		USE_TURN,
		DUMMY_ETC,
		max,
	}

	/**
	 * Row order matters, because load writes CSV data rows into this array by position. An entry
	 * with format_id -1 gets no success line in useMagic.
	 */
	static final MagicData[] magic_table = {
		//				type				use_mp	count	format_id
		new MagicData( Type.none			,	0,	0,	-1),
		new MagicData( Type.poison			,	2,	5,	R.string.log_format_use_magic_posion),
		new MagicData( Type.paralyze		,	3,	2,	R.string.log_format_use_magic_paralyze),
		new MagicData( Type.sleep			,	2,	3,	R.string.log_format_use_magic_sleep),
		new MagicData( Type.force_attack	,	3,	0,	-1),
		new MagicData( Type.binding			,	1,	1,	R.string.log_format_use_magic_binding),
		new MagicData( Type.flame			,	3,	0,	-1),
		new MagicData( Type.drain			,	2,	0,	R.string.log_format_use_magic_drain),
		new MagicData( Type.confuse			,	3,	2,	R.string.log_format_use_magic_confuse),
		new MagicData( Type.escape			,	1,	0,	R.string.log_format_use_magic_escape),
		new MagicData( Type.healing			,	2,	0,	-1),
		new MagicData( Type.steal			,	3,	0,	R.string.log_format_use_magic_steal_failure),
	};

	/**
	 * Positions in the player's item list of unequipped items. It is rebuilt on each item steal
	 * and is static, so it is shared.
	 */
	static public ArrayList<Integer> listSteal = new ArrayList<Integer>();
	
	static void init( Context c ){

		magic_name_client_list = c.getResources().getStringArray(R.array.magic_name_client);
		
		// Only use_mp and count in magic_table change; type and format_id keep their compiled
		// values.
		load(c);
	}
	
	private static void load( Context c ){
		
		int index = 0 ;

		for( String[] s : CSVReader.load(c, FILENAME_MAGIC) ){

			index++;
			
			// Each row starts at the first column and steps through COLUMN by ordinal, one
			// constant per cell, so cell 4 is USE_MP and cell 5 is USE_TURN.
			COLUMN col = COLUMN.DUMMY_NAME;
			
			// 1行目はヘッダなので読み飛ばす
			if( index > 1 ){
					
				for( String str : s ){
					
					switch( col ){

						case USE_MP:
							
							// index is the 1-based row number, so subtracting 2 skips the header
							// and maps row 2 to entry 0. For example, row 3 lands in
							// magic_table[1], poison.
							magic_table[index-2].use_mp = Lib.strToInt(str);
						break;

						case USE_TURN:
							
							magic_table[index - 2].count = Lib.strToInt(str);
						break;
						
						default:
						break;						
					}
					col = COLUMN.values()[col.ordinal() + 1];
				}
			}
		}
	}
	
	/**
	 * SP魔法を使う
	 * @param t
	 * @param use_character
	 * @param target_character
	 * @return
	 */
	public static boolean useMagic( Type t, CharacterStatus use_character, CharacterStatus target_character ){
		
		// The check uses the table cost for every type, healing included, although useHealing
		// charges SP_USE_HEALING on its own.
		int use_mp = getUseMp(t);
		
		if( use_character.getMp() < use_mp ){
			
			Lib.Logd(TAG, "useMagic: mp is not enough..." );
			return false;
		}

		// The monster info for id_2 is fetched for every caster; its magic_name is the default,
		// and it is replaced below for players.
		MonsterInfo m = G.monster.getMonsterInfo( use_character.id_2 );
		
		String magic_name = m.magic_name;
		
		// プレイヤーの場合はリソースから取り出す
		if( !use_character.flag_monster ){

			// Player spell names come from the resource array indexed by Type ordinal, so that
			// array's order must follow Type.
			magic_name = magic_name_client_list[t.ordinal()];

		// モンスターの場合は変わる場合がある
		}else{
			
			// A monster with a second spell uses magic_name2 when the cast type matches
			// magic_type2.
			if( m.magic_type2 == t ){
				
				magic_name = m.magic_name2;
			}
		}
		
		// 名前＋魔法でログ登録
		G.log.AddLogFormatStrStr(R.string.log_format_use_magic_battle, use_character.name, magic_name );

		// MP分を減らす (回復は useHealing が減らす)
		if( t != Type.healing ) use_character.mp -= use_mp;
		
		// -1 means no damage; any other value is logged and subtracted from the target's hp below.
		int eff_num = -1;
		boolean flag_escape = false;
		boolean flag_steal = false;
		
		// ポーズとかの有効期間を設定
		target_character.abnormal_count = getMagicCount(t);
		
		// The turn count above is written before this switch for every type, so damage and utility
		// spells also overwrite the target's count with their table value.
		switch( t ){
	
			case poison:
				// 毒状態にする
				target_character.setState(2, true);
			break;
			case paralyze:
				// 麻痺状態にする
				target_character.setState(16, true);
			break;
			case sleep:
				// 眠り状態にする
				target_character.setState(4, true);
			break;
			case confuse:
				// 混乱状態にする
				target_character.setState(8, true);
			break;
			case binding:
				// 拘束状態にする
				target_character.setState(32, true);
			break;
			case force_attack:
				{
					eff_num = use_character.getStrength();
				}
			break;
			case flame:
				{
					eff_num = (int)( use_character.hp / FLAME_DAMAGE_RATE );
				}
			break;
			case drain:
				{
					eff_num = (int)( use_character.getMax_hp() / DRAIN_DAMAGE_RATE );
					
					// Drain always does at least 2; for example, max hp 5 gives 1, which is raised
					// to 2.
					if( eff_num < 2 )eff_num = 2;
				}
			break;
			case escape:
				{
					flag_escape = true;
				}
			break;

			case healing:
				{
					// useHealing subtracts SP_USE_HEALING by itself, so use_mp was not subtracted
					// above.
					useHealing(use_character,target_character);
				}
			break;

			case steal:
				// useSteal returns true only when gold or an item was taken, and it writes that
				// message itself.
				flag_steal = useSteal(use_character,target_character);
			break;

			default:
				{
					Lib.Logd(TAG, "useMagic: unknown magic type..." );
	
					return false;
				}
		}
		
		int log_fmt = getMagicFormatId(t);
		String target_name = target_character.name;
		
		// 逃げる場合は自分名前になる
		if( flag_escape ) target_name = use_character.name;
		
		// 盗む場合はなにも盗めなかったときのみ失敗になる
		if( t == Type.steal ){

			// A successful steal suppresses the table's failure format; a failed one logs that
			// format with the caster's name.
			if(flag_steal) log_fmt = -1;
				else target_name = use_character.name;
		}
		
		if( log_fmt != -1 ){
		
			// 成功メッセージ
			G.log.AddLogFormatStr( log_fmt, target_name );
		}

		if( eff_num != -1 ){
			
			// ダメージテキスト登録
			G.log.AddLogFormatStrInt( R.string.log_format_damage, target_character.name, eff_num );
			
			// Damage is logged before it is applied, and the remaining hp goes through
			// Lib.getMinZero.
			target_character.hp = Lib.getMinZero(target_character.hp - eff_num);
		}
		
		// 逃げ判定
		if( flag_escape ){
			
			// 戦闘終了
			int prop = 50;
			// The escape chance in percent is 50 plus the speed difference plus a random luck
			// bonus; for example, speeds 12 and 9 give 53 before the bonus.
			prop += use_character.getSpeed() - target_character.getSpeed();
			prop += Lib.getRandNext(use_character.getLucky() * 2 + 1 );
			
			if( Lib.isRandomPercent(prop) ){
				
				// Clearing the monster together with flag_battle ends the fight.
				G.dungeonData.flag_battle = false;
				// 戦闘終了を打つ際、モンスターをなしにしておく
				G.dungeonData.setMonster( 0 );
				
			}else{

				G.log.AddLogFormatStr( R.string.log_format_use_magic_escape_failure, target_character.name );
			}
		}
		
		// Returns true whenever MP sufficed and the type is handled, whatever the effect's
		// outcome.
		return true;
	}
	

	/**
	 * 盗む
	 * @param use
	 * @param target
	 */
	public static boolean useSteal( CharacterStatus use, CharacterStatus target ){
		
		// Only the object returned by G.girl.getStatus() can be robbed; any other target fails
		// with no log.
		if( target != G.girl.getStatus() ){
			return false;
		}
		
		// Base 60 percent plus the caster's luck lead through Lib.getMinZero; for example, luck 8
		// against 5 gives 63.
		int prob = 60 + Lib.getMinZero(use.getLucky() - target.getLucky());
		if( !Lib.isRandomPercent(prob) ){
			return false;
		}

		if( Lib.getRandNextBoolean() ){
		
			// Gold is 100 plus two random parts, one based on target.gold/300, then capped at what
			// the target holds. For example, a target with 50 gold loses 50.
			int gold = 100 + Lib.getRandNext(target.gold/300) + Lib.getRandNext(50);
			
			if( target.gold < gold )gold = target.gold;
			
			target.setGoldMinus( gold );
			
			G.log.AddLogFormatStrInt(R.string.log_format_use_magic_steal_money, use.name, gold );
			
		}else{

			// Cleared first because the static list still holds the previous steal's positions.
			Magic.listSteal.clear();
			
			ArrayList<ItemInfo> list = G.girl.getStatus().getItem();
			
			int index = 0 ;
			for( ItemInfo item : list ){
				
				if( !item.isEquip() ){
					
					Magic.listSteal.add(Integer.valueOf(index));
				}
				index++;
			}
			
			// If every item is equipped the steal fails, and useMagic then logs the failure
			// format.
			if( Magic.listSteal.size() == 0 ){
				
				return false;
			}

			// 装備していないアイテムから無作為に選ぶ
			int rand = Lib.getRandNext(Magic.listSteal.size());
			
			int select_index = Magic.listSteal.get(rand).intValue(); 
			
	        // Removing by the saved position works because list is the same object scanned above.
	        ItemInfo item = list.remove(select_index);

	        // カスタムにアイテム削除の対策
	        EquipCustomSet.getInstance(G.item.getContext()).removeItemByUnidueId(G.item.getContext(), item.item_unique_id);

			G.log.AddLogFormatStrStr(R.string.log_format_use_magic_steal, use.name, item.getItemName(G.item.getContext()));

		}
		
		return true;
	}
	
	//---------------------------------------------------------------------------------
	//                                       ルールベースの魔法
	//---------------------------------------------------------------------------------
	
	/**
	 * FriendAction用回復魔法使用プロセス
	 * 
	 */
	public static boolean useHealing( CharacterStatus use, CharacterStatus target ){

		// MPを減らす
		if( !use.setMpMinus(Magic.SP_USE_HEALING) ){
			// Without enough MP nothing is healed or logged.
			return false;
		}
		
		int duration = target.getMaxHpCalced();
		int healing = duration / 2;
		
		// Heals half the computed max hp plus -1, 0 or +1, clamped to 0 through max. For example,
		// max 30 and hp 10 give 24 to 26.
		int lucky = Lib.rand_seed.nextInt(3) - 1;
		
		int next_hp = target.getHp() + healing + lucky;
		
		target.setHp(Lib.getSafeRange(next_hp, 0, duration));
		
		putLogUseMagic( use, RuleType.healing );
		
		// Logs the resulting hp, not the amount healed.
		G.log.AddLogFormatStrInt(R.string.log_format_healing, target.name, target.getHp());
		
		return true;
	}
	
	/**
	 * FriendAction用飛行効果魔法使用プロセス
	 * 
	 * @param use 使用者
	 */
	public static boolean useFly( CharacterStatus use ){
		
		boolean flag_ret = false;
		
		// MPを減らす
		if( use.setMpMinus(Magic.SP_USE_FLY) ){

			// Flying is set and logged only after the MP is paid.
			use.setFlagFlying();
			
			putLogUseMagic( use, RuleType.fly );
			
			G.log.AddLogFormatStr(R.string.log_format_flying, use.name);
			
			flag_ret = true;
		}

		return flag_ret;
	}
	
	/**
	 * FriendAction用テレポート魔法使用プロセス
	 * 
	 * @param use 使用者
	 * @param target 失敗時にログに出すキャラクター
	 * @param d ダンジョンデータ
	 */
	public static boolean useTeleport( CharacterStatus use, CharacterStatus target, DungeonData d ){
		
		boolean flag_find = false;
		
		if( use.setMpMinus(Magic.SP_USE_TELEPORT) ){
		
			putLogUseMagic( use, RuleType.teleport );
			
			// Tries up to 100 random cells, with x in 0 to max_width-1 and y in 1 to max_height-2,
			// so the top and bottom rows are never picked.
			for( int i = 0 ; i < 100 ; i++ ){
				
				int x = Lib.rand_seed.nextInt(d.max_width);
				int y = Lib.rand_seed.nextInt(d.max_height - 2) + 1;
				
				DungeonData.PARTS p = RuleBasic.getParts( d.current_floor, x, y, d );
				
				// The cell must be walkable, must not be room_floor, and must be at least 3 cells
				// away on one axis. For example, from (5,5), (7,8) qualifies and (7,7) does not.
				if( RuleBasic.isMove(p) &&
					p != DungeonData.PARTS.room_floor ){
					
					if( Math.abs(x - d.pos.x ) >= 3 || Math.abs(y - d.pos.y) >= 3 ){
						
						flag_find = true;
						// The destination is handed to QuestManager.setTeleportXY; this method
						// does not change d.pos.
						QuestManager.setTeleportXY(x, y, true);
						break;
					}
				}
			}
			
			if( flag_find == false ){
			
				G.log.AddLogFormatStr(R.string.log_format_teleport_failed, target.name);
			}

			// 移動先が見つからなくても魔法は使用済み
			flag_find = true;

		}

		// False only when MP was short.
		return flag_find;
	}
	
	public static boolean useBroken( CharacterStatus use, DungeonData d ){
		
		boolean flag_ret = false;
		
		// Reads the facing cell (d.dir, offset 0) as an int and compares it with rock's ordinal;
		// MP is charged only when that cell is rock.
		if( RuleBasic.getParts(d, d.dir, 0 ) == DungeonData.PARTS.rock.ordinal() ){
			
			if( use.setMpMinus(Magic.SP_USE_BROKEN) ){
			
				flag_ret = true;
		    	// The rock in the facing direction becomes floor.
		    	d.setPartsCurrentDir( DungeonData.PARTS.floor );

				putLogUseMagic( use, RuleType.broken );
				
				G.log.AddLogWithName(R.string.log_format_broken);
			}
		}
		
		return flag_ret;
	}
	
	public static boolean useUnlock( CharacterStatus use, DungeonData d ){
		
		boolean flag_ret = false;
		
		// Same flow as useBroken, but for a key door.
		if( RuleBasic.getParts(d, d.dir, 0 ) == DungeonData.PARTS.keydoor.ordinal() ){
			
			if( use.setMpMinus(Magic.SP_USE_UNLOCK) ){
			
				flag_ret = true;
		    	d.setPartsCurrentDir( DungeonData.PARTS.floor );

				putLogUseMagic( use, RuleType.unlock );
				
				G.log.AddLogWithName(R.string.log_format_unlock);
			}
		}
		
		return flag_ret;
	}
	

	public static boolean useIdentify( CharacterStatus use, DungeonData d ){

		boolean flag_ret = false;
		
		if( use.setMpMinus(Magic.SP_USE_IDENTIFY) ){
			
			// 全アイテムを鑑定
			ArrayList<ItemInfo> list = G.girl.getStatus().getItem();
			
			// Marks every carried item as identified, equipped ones included.
			for( ItemInfo item : list ){
				item.flag_identified = true;
			}
			
			flag_ret = true;
			
			putLogUseMagic( use, RuleType.identify );
			
			G.log.AddLogWithName(R.string.log_format_identify);
			
		}   
		
		return flag_ret;
	}
	
	public static boolean useDelivery( CharacterStatus use, DungeonData d, int item_id ){

		boolean flag_ret = false;

		int index = 0 ;
		
		// アイテムを全検索し、指定IDで一致し、鑑定済みの且つ装備していないアイテムがプレイヤーにあるか
		for( ItemInfo i : use.getItem() ){
			
			// An item qualifies only if its id matches, it is not equipped, and it is identified.
			// The first one that also passes the storage and MP checks is sent.
			if( (i.item_id == item_id ) &&
				!i.isEquip() &&
				i.isIdentified() ){
				
				// When isItemFull is true, no item is sent and no MP is spent.
				if( !G.girl.getSystemSetting().isItemFull() ){
					
					if( use.setMpMinus(Magic.SP_USE_DELIVERY) ){

						// 街メンバーステータスに加え、プレイヤーから除去
	                 	ArrayList<ItemInfo> list_girl = G.girl.getSystemSetting().getItem();

	                 	list_girl.add(i);
						// remove(index) uses the position counted by this loop. The break right
						// after it is needed, because continuing a for-each after removing from an
						// ArrayList throws ConcurrentModificationException.
						use.getItem().remove(index);
						
						putLogUseMagic( use, RuleType.delivery );
						
						// 送りました
						G.log.AddLogFormatStrStr(R.string.log_format_delivery, G.girl.getName(), i.name);
						flag_ret = true;
						
						break;
					}

				}
			}
			index++;
		}
		
		return flag_ret;
	}
	
	//---------------------------------------------------------------------------------
	//                                         便利ルーチン
	//---------------------------------------------------------------------------------

	public static void putLogUseMagic( CharacterStatus use, RuleType rt ){
		
    	// The spell name comes from the magic_name array indexed by RuleType ordinal, so that
    	// array must follow RuleType's order.
    	G.log.AddLogFormatStrStr(R.string.log_format_use_magic, use.name, G.log.getArrayString(R.array.magic_name, rt.ordinal()));
	}

	/**
	 * 指定した魔法で必要なMPを取り出す
	 * 
	 * @param t 魔法Type
	 * @return 必要MP
	 */
	public static int getUseMp( Type t ){
		
		// Linear search of magic_table by type; a type not in the table, such as max, costs 0.
		for( MagicData d : magic_table ){
			
			if( d.type == t ){
				return d.use_mp;
			}
		}
		return 0;
	}

	/**
	 * 指定した魔法で指定した効果持続ターン数を取り出す
	 * 
	 * @param t 魔法Type
	 * @return 効果持続ターン数
	 */
	public static int getMagicCount( Type t ){
		
		// Types missing from the table last 0 turns.
		for( MagicData d : magic_table ){
			
			if( d.type == t ){
				return d.count;
			}
		}
		return 0;
	}
	
	/**
	 * 魔法のフォーマットIDを取り出す
	 * 
	 * @param t 魔法Type
	 * @return フォーマットID
	 */
	public static int getMagicFormatId( Type t ){
		
		// Returns -1 for missing types, the same value the table uses for spells with no success
		// message.
		for( MagicData d : magic_table ){
			
			if( d.type == t ){
				return d.format_id;
			}
		}
		return -1;
	}
}
