/*
 * Dispatches two packets through MessageRouter and checks that each reaches only the handler
 * picked by its id's high byte: 0x80 picks the shop handler, 0x03 the group handler.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class MessageRouterTest {

    @Test
    public void packetGoesToTheHandlerOfItsIdsHighByte() {
        NetMessage notice = new NetMessage(0x800d);
        notice.writeString("hi");
        // setPayload restarts at the body's start, as NetMessageTest shows, so the handler reads
        // "hi" from the beginning.
        notice.setPayload(notice.getPayload());
        MessageRouter.dispatchPacket(notice);
        assertTrue(MessageRouter.getShopHandler().noticeReceived);
        assertEquals("hi", MessageRouter.getShopHandler().noticeText);
        assertFalse(MessageRouter.getGroupHandler().sortReplied);

        NetMessage sorted = new NetMessage(0x0303);
        sorted.setKind((byte) 2);
        MessageRouter.dispatchPacket(sorted);
        assertTrue(MessageRouter.getGroupHandler().sortReplied);
        assertEquals(2, MessageRouter.getGroupHandler().sortResult);
    }
}
