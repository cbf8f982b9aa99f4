// Stand-in of Minecraft, so that the mod runs here without the game.
package net.minecraft.network;

import java.io.ByteArrayOutputStream;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;

public class FriendlyByteBuf {
    private final ByteArrayOutputStream written = new ByteArrayOutputStream();
    /**
     * Reads come only from the constructor bytes, never from writes, unlike Minecraft's single
     * shared buffer.
     */
    private final ByteBuffer readable;

    public FriendlyByteBuf(byte[] bytes) {
        this.readable = ByteBuffer.wrap(bytes);
    }

    public byte[] array() { return written.toByteArray(); }

    public void writeInt(int value) { written.writeBytes(ByteBuffer.allocate(4).putInt(value).array()); }
    public int readInt() { return readable.getInt(); }

    public void writeBoolean(boolean value) { written.write(value ? 1 : 0); }
    public boolean readBoolean() { return readable.get() != 0; }

    public void writeUtf(String value) {
        byte[] bytes = value.getBytes(StandardCharsets.UTF_8);
        // The length is a four-byte int, where Minecraft writes a VarInt.
        writeInt(bytes.length);
        written.writeBytes(bytes);
    }

    public String readUtf() {
        byte[] bytes = new byte[readInt()];
        readable.get(bytes);
        return new String(bytes, StandardCharsets.UTF_8);
    }
}
