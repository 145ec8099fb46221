// Stand-in for Minecraft 1.21.1 (the host, not served here): only what this mod calls.
package net.minecraft.network;

import io.netty.buffer.ByteBuf;
import io.netty.buffer.WrappedByteBuf;
import io.netty.handler.codec.DecoderException;
import io.netty.handler.codec.EncoderException;

import java.nio.charset.StandardCharsets;

import net.minecraft.core.BlockPos;

public class FriendlyByteBuf extends WrappedByteBuf {
    public FriendlyByteBuf(ByteBuf source) { super(source); }

    // 7 bits a byte, low bits first; the top bit says another byte follows. An int is sent as unsigned.
    public static void writeVarInt(ByteBuf buf, int value) { writeVarLong(buf, value & 0xFFFFFFFFL); }

    /**
     * Reads up to ten bytes and keeps the low 32 bits, unlike the game's VarInt reader, which
     * throws DecoderException ("VarInt too big") once a value runs past five bytes.
     */
    public static int readVarInt(ByteBuf buf) { return (int) readVarLong(buf); }

    public static void writeVarLong(ByteBuf buf, long value) {
        while ((value & ~0x7FL) != 0) {
            buf.writeByte((int) (value & 0x7F) | 0x80);
            value >>>= 7;
        }
        buf.writeByte((int) value);
    }

    public static long readVarLong(ByteBuf buf) {
        long value = 0;
        for (int shift = 0; ; shift += 7) {
            if (shift >= 70) throw new DecoderException("VarLong too big");
            byte b = buf.readByte();
            value |= (long) (b & 0x7F) << shift;
            if ((b & 0x80) == 0) return value;
        }
    }

    public static void writeUtf(ByteBuf buf, String s, int maxLength) {
        if (s.length() > maxLength) throw new EncoderException("String too big (was " + s.length() + " characters, max " + maxLength + ")");
        byte[] bytes = s.getBytes(StandardCharsets.UTF_8);
        writeVarInt(buf, bytes.length);
        buf.writeBytes(bytes);
    }

    public static String readUtf(ByteBuf buf, int maxLength) {
        int length = readVarInt(buf);
        if (length < 0 || length > maxLength * 3) throw new DecoderException("String too long: " + length + " bytes");
        String s = buf.readCharSequence(length, StandardCharsets.UTF_8).toString();
        if (s.length() > maxLength) throw new DecoderException("String too big (was " + s.length() + " characters, max " + maxLength + ")");
        return s;
    }

    /**
     * Writes three ints (12 bytes), unlike the game, which packs the position into one long
     * (BlockPos.asLong, 8 bytes). Reads and writes in this stub still match each other, but the
     * bytes are not the game's.
     */
    public static void writeBlockPos(ByteBuf buf, BlockPos pos) {
        buf.writeInt(pos.getX());
        buf.writeInt(pos.getY());
        buf.writeInt(pos.getZ());
    }

    public static BlockPos readBlockPos(ByteBuf buf) { return new BlockPos(buf.readInt(), buf.readInt(), buf.readInt()); }

    public FriendlyByteBuf writeVarInt(int value) {
        writeVarInt(this, value);
        return this;
    }

    public int readVarInt() { return readVarInt(this); }

    public FriendlyByteBuf writeBlockPos(BlockPos pos) {
        writeBlockPos(this, pos);
        return this;
    }

    public BlockPos readBlockPos() { return readBlockPos(this); }

    public FriendlyByteBuf writeEnum(Enum<?> value) { return writeVarInt(value.ordinal()); }

    public <T extends Enum<T>> T readEnum(Class<T> type) { return type.getEnumConstants()[readVarInt()]; }
}
