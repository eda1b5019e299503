package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static unnamed.GameHarness.*;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;

import javax.microedition.rms.RecordStore;

import org.junit.Test;

/**
 * The paid branch of the purchase, in its own JVM: only this test's own call on the carrier stand-in
 * makes it accept the messages. The whole order sent opens Map08, and the purchase is kept in the store "Config".
 */
public class PurchasePaidTest
{
    @Test
    public void paidOrderOpensMap08AndIsKept() throws Exception
    {
        newGame();
        SceneTest.closeMapBanner();
        press(SOFT_RIGHT);
        press(SOFT_LEFT);
        assertEquals("the Map08 gate's page", 0, Config.screenId);
        org.microemu.cldc.sms.Connection.setPaid(true);
        press(SOFT_LEFT);
        PurchaseTest.orderPage("Nhận được2SMS");
        press(SOFT_LEFT);
        PurchaseTest.orderPage("thành công0");
        press(SOFT_LEFT);
        PurchaseTest.orderPage("thành công1");
        assertEquals("one sent, one to go", 1, PaymentManager.sequence);
        press(SOFT_LEFT);
        PurchaseTest.orderPage("thành công2");
        press(SOFT_LEFT);
        waitFor("Map08", () -> GameScreen.instance.stateId == 2 && PurchaseTest.onMap("Map08"), 5000);
        assertEquals(2, GameCanvas2.lastResult);
        assertTrue(Config.restricted);
        assertEquals(3, GameData.player.tileX);
        assertEquals(20, GameData.player.tileY);

        RecordStore store = RecordStore.openRecordStore("SMS_DATA", false);
        DataInputStream in = new DataInputStream(new ByteArrayInputStream(store.getRecord(1)));
        store.closeRecordStore();
        assertEquals(1, in.readInt());
        assertEquals("the order recorded whole", in.readInt(), in.readInt());

        Config.restricted = false;
        Config.load();
        assertTrue("the purchase read back at start-up", Config.restricted);

        SceneTest.closeMapBanner();
        walkTo(2, 20);
        hold(DOWN, 40);
        waitFor("the field", () -> GameScreen.instance.stateId == 2 && PurchaseTest.onMap("Map02"), 5000);
        waitFor("the hero on the field", () -> GameData.player.tileX == 27 && GameData.player.tileY == 3, 3000);
        for (int i = 0; i < 20 && !PurchaseTest.onMap("Map08"); i++)
        {
            boolean banner = GameData.messageShown && GameData.currentMessage.modal;
            hold(banner ? FIRE : RIGHT, 40); // the field's banners first, then the step onto the warp (28,3)
            sleep(200);
        }
        waitFor("Map08 through the open gate", () -> PurchaseTest.onMap("Map08"), 3000);
        assertEquals("no purchase page", 2, GameScreen.instance.stateId);
    }
}
