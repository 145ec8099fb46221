// Stand-in for Minecraft 1.21.1 (the host, not served here): only what this mod calls.
package net.minecraft.nbt;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;

// Numbers and booleans (as bytes) are kept boxed, UUIDs as themselves, nested tags as Tags.
public class CompoundTag implements Tag {
    private final Map<String, Object> tags = new LinkedHashMap<>();

    public Tag put(String key, Tag value) {
        Object old = tags.put(key, value);
        return old instanceof Tag t ? t : null;
    }


    public void putInt(String key, int value) { tags.put(key, value); }

    public void putFloat(String key, float value) { tags.put(key, value); }

    public void putDouble(String key, double value) { tags.put(key, value); }

    public void putBoolean(String key, boolean value) { tags.put(key, (byte) (value ? 1 : 0)); }

    public void putString(String key, String value) { tags.put(key, value); }

    public void putUUID(String key, UUID value) { tags.put(key, value); }

    /**
     * Numbers, strings and UUIDs are not Tags here, so this gives null for them, unlike the game,
     * which returns their tags, storing a UUID as an array of four ints.
     */
    public Tag get(String key) { return tags.get(key) instanceof Tag t ? t : null; }

    public boolean contains(String key) { return tags.containsKey(key); }

    public boolean hasUUID(String key) { return tags.get(key) instanceof UUID; }


    public int getInt(String key) { return tags.get(key) instanceof Number n ? n.intValue() : 0; }

    public float getFloat(String key) { return tags.get(key) instanceof Number n ? n.floatValue() : 0; }

    public double getDouble(String key) { return tags.get(key) instanceof Number n ? n.doubleValue() : 0; }

    public boolean getBoolean(String key) { return getInt(key) != 0; }

    public String getString(String key) { return tags.get(key) instanceof String s ? s : ""; }

    public UUID getUUID(String key) { return (UUID) tags.get(key); }

    public CompoundTag getCompound(String key) { return tags.get(key) instanceof CompoundTag t ? t : new CompoundTag(); }

    public void remove(String key) { tags.remove(key); }

    public boolean isEmpty() { return tags.isEmpty(); }

    public CompoundTag copy() {
        CompoundTag copy = new CompoundTag();
        tags.forEach((k, v) -> copy.tags.put(k, v instanceof Tag t ? t.copy() : v));
        return copy;
    }

    public boolean equals(Object o) { return o instanceof CompoundTag t && tags.equals(t.tags); }

    public int hashCode() { return tags.hashCode(); }

    public String toString() { return tags.toString(); }
}
