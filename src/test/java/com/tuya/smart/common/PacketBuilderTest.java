/*
 * Checks that PacketBuilder.toPacket gives a packet whose values do not change after the call. The
 * test later edits the caller's payload array, the builder and the array the packet returns, and
 * then expects the packet's original values. The flags object is expected to be the same instance
 * that was passed in.
 */
package com.tuya.smart.common;

import org.junit.Test;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

public class PacketBuilderTest {

    @Test
    public void toPacketCopiesFieldsAndPayload() {
        byte[] payload = {1, 2, 3};
        Protocol.Flags flags = new Protocol.Flags();
        PacketBuilder builder = new PacketBuilder().setAddress("01:02:03:04:05:06").setPayload(payload)
                .setFlags(flags).setEncrypted(true).setType(7).setSequence(42).setKey("k").setLabel("l");
        Packet packet = builder.toPacket();
        // Each change from here on happens after toPacket; the assertions require that none of
        // them reach the packet.
        payload[0] = 9;
        builder.setType(8).setTag("later");
        packet.getPayload()[1] = 9;

        assertEquals("01:02:03:04:05:06", packet.getAddress());
        assertArrayEquals(new byte[]{1, 2, 3}, packet.getPayload());
        assertSame(flags, packet.getFlags());
        assertTrue(packet.isEncrypted());
        assertEquals(7, packet.getType());
        assertEquals(42, packet.getSequence());
        assertEquals("k", packet.getKey());
        // The tag was set only after toPacket, so the packet keeps the default empty tag.
        assertEquals("", packet.getTag());
        assertEquals("l", packet.getLabel());
    }
}
