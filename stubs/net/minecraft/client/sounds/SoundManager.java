// Stand-in for Minecraft 1.21.1 (the host, not served here): only what this mod calls.
package net.minecraft.client.sounds;

import net.minecraft.client.resources.sounds.SoundInstance;

// No audio: playing a sound does nothing.
public class SoundManager {
    public void play(SoundInstance sound) {}
}
