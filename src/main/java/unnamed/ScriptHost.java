/*
 * Shared name tables: interface fields are implicitly public static final, so resourceNames holds
 * 51 names indexed as its inline comments show, while imageNames and sceneNames are fixed 83-slot
 * arrays that start all null.
 */
package unnamed;

public interface ScriptHost {
	String[] resourceNames = {
					/*  0 */ "player", "boss_ssx", "enemy_jb", "enemy_sb", "enemy_fj", "boss_ch", "boss_xh", "boss_cr",
					/*  8 */ "boss_cc", "npc_sq", "npc_pt", "npc_zy", "npc_zc", "npc_zgl", "texiao", "arrow",
					/* 16 */ "common", "riverside", "properties", "bo", "musou", "ch_bo", "flyItem", "indicator",
					/* 24 */ "map", "Emotion", "player_bz", "npc_hg", "donghua", "ships", "anniu", "hero",
					/* 32 */ "ssx", "cr", "cc", "xh", "ch", "hg", "zgl", "zy",
					/* 40 */ "sq", "zc", "pt", "levelUp", "save", "tears", "butter", "fire",
					/* 48 */ "feng", "shi1", "shi2"
	};

	String[] imageNames = new String[83];
	String[] sceneNames = new String[83];
}
