// Static text tables shown by the menus, shops, dialogs and loading screen. Item, weapon and
// armour tables are indexed like the StatTable arrays (14 bag items, 6 weapons, 6 armours);
// the special shop tables have one entry per unlock row (7).
package unnamed;

public final class GameTexts {
    /** Bag item names, indexed by item id (bagItems). */
    public static final String[] itemNames = {
        "小生命药", "中生命药", "大生命药", "特大生命药",
        "小气力药", "中气力药", "大气力药", "特大气力药",
        "全生命药", "全气力药", "生命丹", "气力丹", "攻击丹", "防御丹"
    };

    /** Bag item descriptions, indexed by item id (bagItems). */
    public static final String[] itemDescriptions = {
        "恢复少量生命。", "恢复一些生命。", "恢复大量生命。", "恢复极多生命。",
        "恢复少量气力。", "恢复一些气力。", "恢复大量气力。", "恢复极多气力。",
        "生命全部恢复。", "气力全部恢复。", "永久提高生命上限。", "永久降低气力上限。",
        "永久提高攻击力。", "永久提高防御力。"
    };

    /** Weapon descriptions, indexed like weaponItems. */
    public static final String[] weaponDescriptions = {
        "普通的剑。", "锋利的剑。", "精良的剑。", "上乘的剑。", "罕见的名剑。", "传说中的神兵。"
    };

    /** Armour descriptions, indexed like armorItems. */
    public static final String[] armorDescriptions = {
        "普通的防具。", "轻便的防具。", "坚韧的防具。", "上乘的防具。", "罕见的宝甲。", "传说中的神甲。"
    };

    /**
     * Effect line of each special shop row; rows 5 and 6 unlock the last weapon and the last
     * armour.
     */
    public static final String[] effectDescriptions = {
        "特殊道具一", "特殊道具二", "特殊道具三", "特殊道具四", "特殊道具五", "获得最强武器", "获得最强防具"
    };

    /** Description of each special shop row. */
    public static final String[] uniqueItemDescriptions = {
        "解锁后即可使用。", "解锁后即可使用。", "解锁后即可使用。", "解锁后即可使用。", "解锁后即可使用。",
        "解锁后可装备最强的武器。", "解锁后可装备最强的防具。"
    };

    /** Text of the purchase confirmation box, indexed by special shop row. */
    public static final String[] purchaseDescriptions = {
        "解锁特殊道具一。", "解锁特殊道具二。", "解锁特殊道具三。", "解锁特殊道具四。", "解锁特殊道具五。",
        "解锁最强武器。", "解锁最强防具。"
    };

    /**
     * Title menu rows, indexed by dialogChoice 1 to 7; index 0 is not a row.
     */
    public static final String[] menuItems = {
        "", "开始游戏", "继续游戏", "音乐设置", "游戏帮助", "关于", "更多游戏", "退出游戏"
    };

    /** Lines of the about page. */
    public static final String[] contactInfo = {
        "关于本游戏", "如有问题请联系客服。", "感谢您的支持！"
    };

    /** Loading screen tips; one is picked at random. */
    public static final String[] gameTips = {
        "数字键2468或方向键控制上下左右方向。",
        "5键或中心键攻击。",
        "9键使用极限攻击。",
        "0键查看小地图。",
        "站在存档点上可以存档。",
        "在背包中的持有道具上选择“设置快捷键”，就可以在战场中一键使用该道具。",
        "可于孙权处升级称号。",
        "官职提升后人物的属性会得到提高。"
    };

    /**
     * Speaker labels of the dialog box, indexed by sprite id (ScriptHost.resourceNames 0 to 27);
     * ids that never speak have an empty label.
     */
    public static final String[] characterNames = {
        /*  0 */ "主角", "敌将", "士兵", "士兵", "士兵", "曹华", "敌将", "敌将",
        /*  8 */ "敌将", "孙权", "武将", "武将", "武将", "武将", "", "",
        /* 16 */ "", "", "", "", "", "", "", "",
        /* 24 */ "", "", "主角", "武将"
    };

    public static final String musicOnLabel = "开启音乐";
    public static final String musicOffLabel = "关闭音乐";
}
