package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static unnamed.GameHarness.*;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import org.junit.Test;

/** Cut-scenes: script command 51 plays intro.scene into the state-7 Context screen. */
public class SceneTest
{
    /** Waits for the name banner a map shows on entry and closes it with FIRE (it holds the game while up). */
    static void closeMapBanner()
    {
        waitFor("the map's name banner", () -> GameData.messageShown && GameData.currentMessage.modal, 5000);
        pressUntil("the map's name banner closed", FIRE, () -> !GameData.messageShown || !GameData.currentMessage.modal, 20);
    }

    static String shownDialogue()
    {
        StringBuffer b = new StringBuffer();
        for (int i = 0; i < GameData.dialogLines.length; i++)
        {
            b.append(GameData.dialogLines[i]);
        }
        return b.toString();
    }

    /**
     * The job: stepping on the flowers of Map01 (area "scene") runs scene.sc, whose command 51 plays intro.scene on
     * the live map: the messenger walks west, says his line and holds the timeline until FIRE, the screen flashes
     * red and shakes, he walks back, the map screen returns and the script goes on with its next line.
     */
    @Test
    public void sceneScriptPlaysTheSceneThenGoesOn()
    {
        newGame();
        closeMapBanner();
        walkTo(8, 10);
        walkTo(8, 14);
        hold(DOWN, 40);
        GameScreen screen = GameScreen.instance;
        Context scene = screen.cutsceneScreen;
        waitFor("the scene screen", () -> screen.stateId == 7 && scene.isPlaying, 3000);
        assertSame("plays on the live map", screen.mapScreen.level, scene.map);
        Spawn messenger = scene.spawns[0];
        assertTrue("the actor is on the map", java.util.Arrays.asList(scene.map.objects).contains(messenger));

        int lastX = 28 * 16 + 8 + 1;
        long end = System.currentTimeMillis() + 5000;
        while (scene.sceneFrame < 24)
        {
            assertTrue("the timeline runs", System.currentTimeMillis() < end);
            int x = messenger.x;
            assertEquals("stays on the road", 10 * 16 + 8, messenger.y);
            assertTrue("walks west along its path", x <= lastX && x >= 10 * 16 + 8);
            lastX = x;
            sleep(30);
        }
        assertTrue("moved", lastX < 28 * 16 + 8);

        waitFor("the messenger's line", () -> GameData.dialogShown, 2000);
        assertTrue(shownDialogue(), shownDialogue().startsWith("Người đưa tin："));
        int held = scene.sceneFrame;
        sleep(500);
        assertEquals("the timeline holds while the line is up", held, scene.sceneFrame);
        assertEquals("at the end of its first path", 10 * 16 + 8, messenger.x);
        assertEquals(0, GameScreen.flashFrames);

        pressUntil("the line closed", FIRE, () -> !GameData.dialogShown, 6);
        waitFor("the flash and the shake", () -> GameScreen.flashFrames > 0 && GameScreen.shakeFrames > 0, 2000);
        assertEquals(0xff0000, GameScreen.flashColor);

        waitFor("the scene's end", () -> !scene.isPlaying, 6000);
        assertEquals("back on its start after the second path", 28 * 16 + 8, messenger.x);
        waitFor("the map screen", () -> screen.stateId == 2, 1000);
        assertFalse("actors taken off the map", java.util.Arrays.asList(screen.mapScreen.level.objects).contains(messenger));
        waitFor("the script's next line", () -> GameData.dialogShown && shownDialogue().contains("vội vàng quá"), 3000);
        pressUntil("the line closed", FIRE, () -> !GameData.dialogShown, 6);
    }

    private static byte[] tracks() throws IOException
    {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(bytes);
        out.writeByte(2); // actor 0: two paths, the second's window overlapping the first's end
        int[][] paths = { { 0, 10, 0, 0, 100, 50 }, { 8, 12, 0, 0, -30, 0 } };
        for (int[] p : paths)
        {
            out.writeByte(0);
            out.writeByte(0);
            out.writeShort(p[0]);
            out.writeShort(p[1]);
            out.writeShort(100);
            out.writeShort(100);
            for (int k = 2; k < 6; k++)
            {
                out.writeShort(p[k]);
            }
        }
        out.writeByte(1); // actor 1: stands on actor 0 from frame 5 to 20
        out.writeByte(1);
        out.writeByte(0);
        out.writeShort(5);
        out.writeShort(20);
        out.writeShort(100);
        out.writeShort(100);
        out.writeByte(0);
        return bytes.toByteArray();
    }

    /** Timeline rules: a track covers its window [start, end] inclusive; the later track wins an overlap. */
    @Test
    public void trackWindows() throws IOException
    {
        Context context = new Context(null);
        context.spawns = new Spawn[] { new Spawn(0, context), new Spawn(1, context) };
        TriggerList list = new TriggerList();
        list.readFrom(new DataInputStream(new ByteArrayInputStream(tracks())), context);
        Component first = list.tracks[0][0];
        Component second = list.tracks[0][1];
        assertSame(first, list.trackAt(0, 0));
        assertSame(first, list.trackAt(0, 7));
        assertSame("overlap: the later track", second, list.trackAt(0, 8));
        assertSame(second, list.trackAt(0, 12));
        assertNull("after the last window", list.trackAt(0, 13));
        assertNull("before the first window", list.trackAt(1, 4));
        assertTrue(list.trackAt(1, 5) instanceof NpcSpawn);
        assertSame(list.trackAt(1, 5), list.trackAt(1, 20));
        assertNull(list.trackAt(1, 21));
    }

    /** Path positions: exactly the ends at start and end, int division between; NpcSpawn takes the actor's place. */
    @Test
    public void pathPositions() throws IOException
    {
        Context context = new Context(null);
        context.spawns = new Spawn[] { new Spawn(0, context), new Spawn(1, context) };
        TriggerList list = new TriggerList();
        list.readFrom(new DataInputStream(new ByteArrayInputStream(tracks())), context);
        Component path = list.tracks[0][0];
        int[][] expected = { { 0, 0, 0 }, { 1, 10, 5 }, { 3, 30, 15 }, { 7, 70, 35 }, { 10, 100, 50 } };
        for (int[] e : expected)
        {
            Cell cell = path.cellAt(e[0]);
            assertEquals("x at frame " + e[0], e[1], cell.x);
            assertEquals("y at frame " + e[0], e[2], cell.y);
        }
        Component back = list.tracks[0][1]; // (0,0) -> (-30,0) over frames 8..12: Java division, toward zero
        assertEquals(-7, back.cellAt(9).x);
        assertEquals(-22, back.cellAt(11).x);
        assertEquals(-30, back.cellAt(12).x);
        context.spawns[0].x = 77;
        context.spawns[0].y = 55;
        Cell follow = list.trackAt(1, 6).cellAt(6);
        assertEquals(77, follow.x);
        assertEquals(55, follow.y);
    }
}
