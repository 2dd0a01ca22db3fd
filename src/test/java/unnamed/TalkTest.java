package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** In the town: OK beside an NPC feeds the mission, then plays idle chatter or the next story script. */
public class TalkTest {
    /** Walks right until the player stands beside the NPC (sprite id) and the talk box shows. */
    static void walkTo(int spriteId) throws Exception {
        for (int i = 0; i < 30; i++) {
            Object t = Phone.get("target");
            if (Boolean.TRUE.equals(Phone.get("touchingTarget")) && t != null && Phone.num(t, "spriteId") == spriteId)
                return;
            Phone.hold(Phone.RIGHT, 60);
        }
        throw new AssertionError("not beside NPC " + spriteId);
    }

    /** The speaker drawPopup names and the portrait sprite dispatchSpawn put beside the dialog. */
    static String speaker() throws Exception {
        Object portrait = Phone.get("effectSprite");
        return Phone.num("dialogOption") + "/" + (portrait == null ? -1 : Phone.num(portrait, "spriteId"));
    }

    @Test
    public void talkFeedsMissionThenChatterOpensScreenThenStoryScript() throws Exception {
        MissionTest.newGame();
        MissionTest.clearFirstLevel();
        MissionTest.toTown();
        assertEquals("the way to the door crossed begin3's trigger zone", Boolean.TRUE, Phone.get("begun"));
        Object m = MissionTest.mission();
        assertEquals("mission_1: talk to npc_sq", 0, Phone.num(m, "state"));

        walkTo(9);
        Phone.press(Phone.FIRE);
        assertEquals("talking fed the mission", 1, Phone.num(m, "state"));
        assertEquals("a chained mission, done", Boolean.TRUE, Phone.get("chainedMissionDone"));
        assertEquals("chatter (feihua11-13) shows a dialog", Boolean.TRUE, Phone.get("dialogShowing"));
        assertEquals("sq speaks", 9, Phone.num("dialogOption"));
        MissionTest.pageThrough();
        assertTrue("after the chatter, npc_sq opens screen 11", Phone.waitFor(11, 2000));
        Phone.press(Phone.SOFT_RIGHT);
        assertTrue(Phone.waitFor(0, 2000));

        walkTo(4);
        Phone.press(Phone.FIRE);
        // level 2 is enemy_fj's next story level (GameData.fjLevels): renwu2, two lines
        assertEquals("renwu2 started", 3, Phone.num("level"));
        assertEquals("the hero speaks first, portrait at the left", "0/31", speaker());
        int barTop = ((Number) Phone.get("unnamed.GameCanvas", "height")).intValue() - ((Number) Phone.get("unnamed.GameData", "bottomBarHeight")).intValue();
        int cameraY = ((Number) Phone.get("unnamed.TileMap", "cameraY")).intValue();
        assertEquals("the portrait stands on the dialog box", barTop, Phone.num(Phone.get("effectSprite"), "y") - cameraY);
        MissionTest.pageThrough();
        assertTrue("then enemy_fj", Phone.waitFor("dialogOption", 4, 1000));
        MissionTest.pageThrough();
        assertTrue("the script ends", Phone.waitFor("paused", false, 2000));
        Thread.sleep(300);
        assertEquals("no shop after a story script", 0, Phone.screen());

        Phone.press(Phone.FIRE);
        assertEquals("then enemy_fj chatters (feihua7-10)", 4, Phone.num("dialogOption"));
        MissionTest.pageThrough();
        assertTrue("and opens the merchant, screen 10", Phone.waitFor(10, 2000));
        Phone.press(Phone.SOFT_RIGHT);
        assertTrue(Phone.waitFor(0, 2000));

        // ssx opens the challenge screen only from story level 62 on, reached by long play
        Phone.set("level", Integer.valueOf(62));
        walkTo(1);
        Phone.press(Phone.FIRE);
        assertEquals("ssx chatters (feihua0-3)", 1, Phone.num("dialogOption"));
        MissionTest.pageThrough();
        assertTrue("and opens screen 23", Phone.waitFor(23, 2000));
        Phone.press(Phone.SOFT_RIGHT);
        assertTrue(Phone.waitFor(0, 2000));

        // A story script's op 9 then gives a condition mission (type 3) on the town, which the chained
        // mission's completion fulfils: it pays and the next follows. The two test missions are
        // src/test/resources/Missions/mission_2.m (type 3 on scene 5, 200 gold) and mission_3.m (on scene 7).
        int gold = Phone.num("gold");
        Phone.game().getClass().getMethod("createMission", String.class).invoke(Phone.game(), "mission_2");
        assertTrue("the condition mission completes", Phone.waitFor("missionNumber", 2, 1000));
        assertEquals("mission_2 pays", gold + 200, Phone.num("gold"));
        assertEquals("mission_3 (scene 7) waits", 0, Phone.num(MissionTest.mission(), "state"));
        // mission_9.m is mission_2 with a reward of 1 x 10^2 merit.
        gold = Phone.num("gold");
        Phone.game().getClass().getMethod("createMission", String.class).invoke(Phone.game(), "mission_9");
        assertTrue(Phone.waitFor("missionNumber", 3, 1000));
        assertEquals("mission_9 pays 100", gold + 100, Phone.num("gold"));
        assertTrue(Phone.loopRunning());
    }
}
