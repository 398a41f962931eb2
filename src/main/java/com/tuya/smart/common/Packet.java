package com.tuya.smart.common;

/**
 * A packet made by PacketBuilder.toPacket. Every field is copied from the builder when the packet
 * is made, so later builder changes do not reach it.
 */
public class Packet {
    private final String address;
    private final byte[] payload;
    private final Protocol.Flags flags;
    private final boolean encrypted;
    private final int type;
    private final int sequence;
    private final String key;
    private final String tag;
    private final String label;

    public Packet(PacketBuilder builder) {
        // getPayload already returns a copy, and throws if no payload was set.
        this.payload = builder.getPayload();
        this.address = builder.getAddress();
        this.flags = builder.getFlags();
        this.encrypted = builder.isEncrypted();
        this.type = builder.getType();
        this.sequence = builder.getSequence();
        this.key = builder.getKey();
        this.tag = builder.getTag();
        this.label = builder.getLabel();
    }

    public String getAddress() {
        return address;
    }

    public byte[] getPayload() {
        // A copy, so callers cannot alter the packet's bytes.
        return payload.clone();
    }

    public Protocol.Flags getFlags() {
        return flags;
    }

    public boolean isEncrypted() {
        return encrypted;
    }

    public int getType() {
        return type;
    }

    public int getSequence() {
        return sequence;
    }

    public String getKey() {
        return key;
    }

    public String getTag() {
        return tag;
    }

    public String getLabel() {
        return label;
    }
}
