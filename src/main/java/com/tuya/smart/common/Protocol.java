package com.tuya.smart.common;

/**
 * Protocol types shared by packets.
 */
public class Protocol {

    /**
     * The flags a packet carries; PacketBuilder keeps them as they are given.
     */
    public static class Flags {
    }
}
