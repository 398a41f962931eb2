/*
 * Collects packet fields through chained setters, each returning this, and hands the builder
 * itself to the Packet constructor in toPacket. The payload array is cloned both on the way in and
 * on the way out, so neither the caller's array nor a returned array shares storage with the
 * builder.
 */
package com.tuya.smart.common;

public class PacketBuilder {
    private String address;
    private byte[] payload;
    private Protocol.Flags flags;
    private boolean encrypted;
    private int type;
    private int sequence;
    private String key;
    private String tag;
    private String label;

    public PacketBuilder() {
    }

    public String getAddress() {
        return address;
    }

    public PacketBuilder setAddress(String address) {
        this.address = address;
        return this;
    }

    public byte[] getPayload() {
        // Returns a fresh copy on each call; if setPayload was never called, payload is null and
        // this throws NullPointerException.
        return payload.clone();
    }

    public PacketBuilder setPayload(byte[] payload) {
        // A null argument throws NullPointerException here.
        this.payload = payload.clone();
        return this;
    }

    public Protocol.Flags getFlags() {
        return flags;
    }

    public PacketBuilder setFlags(Protocol.Flags flags) {
        this.flags = flags;
        return this;
    }

    public boolean isEncrypted() {
        return encrypted;
    }

    public PacketBuilder setEncrypted(boolean encrypted) {
        this.encrypted = encrypted;
        return this;
    }

    public int getType() {
        return type;
    }

    public PacketBuilder setType(int type) {
        this.type = type;
        return this;
    }

    public Packet toPacket() {
        return new Packet(this);
    }

    public int getSequence() {
        return sequence;
    }

    public PacketBuilder setSequence(int sequence) {
        this.sequence = sequence;
        return this;
    }

    public String getKey() {
        return key;
    }

    public PacketBuilder setKey(String key) {
        this.key = key;
        return this;
    }

    public String getTag() {
        // An unset tag reads as an empty string, never null.
        return this.tag == null ? "" : this.tag;
    }

    public PacketBuilder setTag(String tag) {
        this.tag = tag;
        return this;
    }


    public String getLabel() {
        return label;
    }

    public PacketBuilder setLabel(String label) {
        this.label = label;
        return this;
    }
}
