/*
 * Plain settings for one dungeon: its kind, name, floor count, grid size, light and shine values,
 * spring limit and the generator that builds it. DungeonData extends it.
 */
package jp.valsadex.app.dungeondiary;

class DungeonInfo {
    enum Type {
        none,
        tiny_hill,
        border,
        mountain,
        monsters_nest,
        earth_lake,
        volcano,
        ancient_city,
        inverse_tower,
        monster_corridor,
        treasure_house,
        max,
    }
    Type type;          // ダンジョンの種類
    String name;

    int max_floor;

    boolean flag_shine;
    int shine_start;
    int light;
    DungeonGenerator generator;

    int max_width;
    int max_height;
    int max_spring;
}
