package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static unnamed.GameHarness.*;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

import javax.microedition.rms.RecordStore;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

import cat.platform.j2me.MainLet;

/**
 * The purchase page (state 9, Config) and the SMS order screens (GameCanvas2), unpaid: the carrier
 * stand-in refuses every message, so no order completes and Map08 stays closed. Methods build on one game.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class PurchaseTest
{
    static String orderText()
    {
        String[] lines = TextWrapper.getInstance().lines;
        StringBuffer b = new StringBuffer();
        for (int i = 0; lines != null && i < lines.length; i++)
        {
            b.append(lines[i]);
        }
        return b.toString();
    }

    /** Waits for the SMS order canvas to show a page with the text. */
    static void orderPage(String part)
    {
        waitFor("the order page \"" + part + "\" (shown: " + orderText() + ")",
                () -> MainLet.getDisplay().getCurrent() instanceof GameCanvas2 && orderText().contains(part), 3000);
    }

    /** From the confirm page: right soft "Quay trở lại" -> the reminder, left soft "Thoát" -> back to the game canvas. */
    static void leaveOrder()
    {
        press(SOFT_RIGHT);
        orderPage("chưa hoàn thành thanh toán");
        press(SOFT_LEFT);
        waitFor("the game canvas", () -> MainLet.getDisplay().getCurrent() == MainLet.instance.canvas, 3000);
    }

    static boolean onMap(String name)
    {
        return GameScreen.instance.mapScreen.level.mapName.startsWith(name);
    }

    /**
     * The skip-tutorial prompt (state 3, "yes" leads to Map08) opens the gate's page; "Có" opens the order screens:
     * the order text (scrolls with up/down), confirm, sending, "failed, check the network", OK back to confirm, the
     * reminder and its "Trả" back, "Thoát" out; the game comes back and Map08 stays closed.
     */
    @Test
    public void a_skipTutorialPromptOpensThePageAndTheOrderFailsUnpaid()
    {
        newGame();
        SceneTest.closeMapBanner();
        assertEquals("tutorial", 2, PlayScene.state);
        press(SOFT_RIGHT);
        assertEquals("the skip-tutorial prompt", 3, PlayScene.state);
        press(SOFT_LEFT);
        assertEquals("the purchase page", 9, GameScreen.instance.stateId);
        assertEquals("the Map08 gate's page", 0, Config.screenId);
        assertTrue(onMap("Map01"));

        press(SOFT_LEFT);
        orderPage("Nhận được2SMS");
        TextWrapper text = TextWrapper.getInstance();
        text.set("x\n1\n2\n3\n4\n5\n6\n7\n8\n9\n10\n11\n12\n13\n14\n15\n16\n17\n18\n19\n20", text.font, text.maxWidth,
                text.charSpacing * text.lineHeight);
        int last = text.lineCount - text.charSpacing;
        assertTrue("a text longer than the page", last > 1);
        press(UP);
        press(DOWN);
        waitFor("down scrolls a line, up did not scroll above the first", () -> text.scroll == 1, 1000);
        for (int i = 0; i < last + 2; i++)
        {
            press(DOWN);
        }
        sleep(200);
        assertEquals("down stops at the last page", last, text.scroll);
        press(UP);
        waitFor("up scrolls back", () -> text.scroll == last - 1, 1000);

        press(SOFT_LEFT);
        orderPage("Gửi tổng cộng2SMS. Đã được gửi thành công0");
        press(SOFT_LEFT);
        orderPage("kiểm tra xem tình trạng mạng");
        press(SOFT_LEFT);
        orderPage("thành công0");
        press(SOFT_RIGHT);
        orderPage("chưa hoàn thành thanh toán");
        press(SOFT_RIGHT);
        orderPage("thành công0");
        leaveOrder();
        waitFor("the map screen", () -> GameScreen.instance.stateId == 2, 3000);
        assertEquals("not paid", 1, GameCanvas2.lastResult);
        assertFalse("Map08 stays closed", Config.restricted);
        assertTrue(onMap("Map01"));
        assertEquals("the tutorial is left", 0, PlayScene.state);
    }

    /** The right soft key in play opens its purchase page ("Kích hoạt bản đầy đủ?"), the right soft key goes back. */
    @Test
    public void b_rightSoftKeyInPlayOpensItsPageAndBack()
    {
        press(SOFT_RIGHT);
        assertEquals(9, GameScreen.instance.stateId);
        assertEquals(27, Config.screenId);
        press(SOFT_RIGHT);
        assertEquals(2, GameScreen.instance.stateId);
        assertFalse(Config.restricted);
    }

    /** applyOrder: an even amount of at most two digits, in messages of the profile's price (2); others refused. */
    @Test
    public void c_applyOrderRules()
    {
        PaymentManager manager = PaymentManager.getInstance();
        assertTrue(manager.applyOrder(4));
        assertEquals("messages", 2, PaymentManager.limit);
        assertEquals(0, PaymentManager.sequence);
        assertEquals("no free first message", 0, PaymentManager.phase);
        assertEquals("00000", PaymentManager.brandName);
        assertEquals("TEST00000001000", PaymentManager.company);
        assertTrue(manager.applyOrder(2));
        assertEquals(1, PaymentManager.limit);
        for (int amount : new int[] { 3, 100, 0 })
        {
            try
            {
                manager.applyOrder(amount);
                fail("amount " + amount + " accepted");
            }
            catch (IllegalArgumentException expected)
            {
                // odd, three digits, or no message at all
            }
        }
    }

    /** The order page's wrapping: a width narrower than a letter (0, before layout) still gives each letter its line. */
    @Test(timeout = 5000)
    public void c_wrapNarrowerThanALetter()
    {
        TextWrapper wrapper = TextWrapper.getInstance();
        wrapper.set("SMS", GameData.smallFont, 0, 100);
        assertArrayEquals(new String[] { "S", "M", "S" }, wrapper.lines);
    }

    private static void writeProgress(int id, int sent, int total) throws Exception
    {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(bytes);
        out.writeInt(id);
        out.writeInt(sent);
        out.writeInt(total);
        byte[] data = bytes.toByteArray();
        RecordStore store = RecordStore.openRecordStore("SMS_DATA", true);
        if (store.getNumRecords() > 0)
        {
            store.setRecord(1, data, 0, data.length);
        }
        else
        {
            store.addRecord(data, 0, data.length);
        }
        store.closeRecordStore();
    }

    private static int[] readProgress() throws Exception
    {
        RecordStore store = RecordStore.openRecordStore("SMS_DATA", false);
        DataInputStream in = new DataInputStream(new ByteArrayInputStream(store.getRecord(1)));
        store.closeRecordStore();
        return new int[] { in.readInt(), in.readInt(), in.readInt() };
    }

    /**
     * The saved progress of an unfinished order (store "SMS_DATA": id, sent, total, both counted in price units):
     * 1 of the full game's 2 messages sent resumes at the second ("nợ ... SMS1Phần, tổng cộng2"); a failed send
     * records nothing; a finished record starts a new order.
     */
    @Test
    public void d_unfinishedOrderResumes() throws Exception
    {
        writeProgress(1, 2, 4);
        press(SOFT_RIGHT);
        assertEquals(27, Config.screenId);
        press(SOFT_LEFT);
        orderPage("SMS1Phần, tổng cộng2");
        assertEquals(1, PaymentManager.sequence);
        assertEquals(2, PaymentManager.limit);
        press(SOFT_LEFT);
        orderPage("Gửi tổng cộng2SMS. Đã được gửi thành công1");
        press(SOFT_LEFT);
        orderPage("kiểm tra xem tình trạng mạng");
        press(SOFT_LEFT);
        orderPage("thành công1");
        leaveOrder();
        waitFor("the map screen", () -> GameScreen.instance.stateId == 2, 3000);
        assertFalse(Config.restricted);
        int[] saved = readProgress();
        assertEquals("still 1 of 2 sent", 2, saved[1]);
        assertEquals(4, saved[2]);

        writeProgress(1, 4, 4);
        press(SOFT_RIGHT);
        press(SOFT_LEFT);
        orderPage("Nhận được2SMS");
        assertEquals(0, PaymentManager.sequence);
        press(SOFT_LEFT);
        orderPage("thành công0");
        leaveOrder();
        waitFor("the map screen", () -> GameScreen.instance.stateId == 2, 3000);
    }

    static boolean deathTextShown()
    {
        int[] rgb = screen();
        for (int y = 96; y < 124; y++)
        {
            for (int x = 40; x < 280; x++)
            {
                if (rgb[y * 320 + x] == 0xff0000)
                {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * The hero falls: "Anh hùng, hãy bắt đầu lại!" over the map and the death page (a revive, 1 message); "Có"
     * opens its order, which fails unpaid, and leaving it goes to the title.
     */
    @Test
    public void e_deathPageYesOrdersTheReviveThenTitle()
    {
        GameData.player.health = 0;
        waitFor("the death page", () -> GameScreen.instance.stateId == 9 && Config.screenId == 4, 3000);
        assertEquals(1, PlayScene.state);
        assertTrue("the red line over the map", deathTextShown());
        press(SOFT_LEFT);
        orderPage("Nhận được1SMS");
        assertTrue(orderText().contains("hồi sinh"));
        press(SOFT_LEFT);
        press(SOFT_LEFT);
        orderPage("kiểm tra xem tình trạng mạng");
        press(SOFT_LEFT);
        orderPage("thành công0");
        leaveOrder();
        waitFor("the title on \"load\"", () -> GameScreen.instance.stateId == 1
                && GameScreen.instance.titleScreen.state == 3, 3000);
        assertEquals(0, PlayScene.state);
        assertFalse(Config.restricted);
    }
}
