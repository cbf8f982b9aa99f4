// Stand-in of Minecraft, so that the mod runs here without the game.
package net.minecraft.network.codec;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.network.FriendlyByteBuf;

public interface ByteBufCodecs {
    StreamCodec<FriendlyByteBuf, String> STRING_UTF8 = new StreamCodec<>() {
        public String decode(FriendlyByteBuf buf) { return buf.readUtf(); }
        public void encode(FriendlyByteBuf buf, String value) { buf.writeUtf(value); }
    };

    StreamCodec<FriendlyByteBuf, Boolean> BOOL = new StreamCodec<>() {
        public Boolean decode(FriendlyByteBuf buf) { return buf.readBoolean(); }
        public void encode(FriendlyByteBuf buf, Boolean value) { buf.writeBoolean(value); }
    };

    static <B extends FriendlyByteBuf, V> StreamCodec.CodecOperation<B, V, List<V>> list() {
        return codec -> new StreamCodec<>() {
            public List<V> decode(B buf) {
                int size = buf.readInt();
                List<V> values = new ArrayList<>(size);
                for (int i = 0; i < size; i++) values.add(codec.decode(buf));
                return values;
            }

            public void encode(B buf, List<V> values) {
                // The count is a four-byte int here, not Minecraft's VarInt, and the list has no
                // size limit.
                buf.writeInt(values.size());
                for (V value : values) codec.encode(buf, value);
            }
        };
    }
}
