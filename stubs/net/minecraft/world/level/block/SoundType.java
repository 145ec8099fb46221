// Stand-in for Minecraft 1.21.1 (the host, not served here): only what this mod calls.
package net.minecraft.world.level.block;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.sounds.SoundEvent;

public class SoundType {
    /**
     * Each type here has only place and hit events, named block.<name>.place and .hit; Minecraft's
     * types also carry break, step and fall sounds.
     */
    public static final SoundType STONE = of("stone"), WOOD = of("wood"), GRASS = of("grass"), GRAVEL = of("gravel"), SNOW = of("snow"),
            CANDLE = of("candle"), CHISELED_BOOKSHELF = of("chiseled_bookshelf"), NETHER_WART = of("wart_block"), EMPTY = of("empty"),
            ANVIL = new SoundType(0.3F, 1.0F, "anvil");

    private final float volume, pitch;
    private final SoundEvent placeSound, hitSound;

    private SoundType(float volume, float pitch, String name) {
        this.volume = volume; this.pitch = pitch;
        placeSound = event(name, "place"); hitSound = event(name, "hit");
    }

    private static SoundType of(String name) { return new SoundType(1.0F, 1.0F, name); }
    private static SoundEvent event(String name, String kind) { return SoundEvent.createVariableRangeEvent(ResourceLocation.withDefaultNamespace("block." + name + "." + kind)); }

    public float getVolume() { return volume; }
    public float getPitch() { return pitch; }
    public SoundEvent getPlaceSound() { return placeSound; }
    public SoundEvent getHitSound() { return hitSound; }
}
