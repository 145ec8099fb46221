// Stand-in for Minecraft 1.21.1 (the host, not served here): only what this mod calls.
package net.minecraft.client.renderer.texture;

import net.minecraft.resources.ResourceLocation;

// A sprite placed at (x, y) in an atlas of the given size; its UVs are fractions of the atlas.
public class TextureAtlasSprite {
    private final SpriteContents contents;
    private final float u0, u1, v0, v1;

    public TextureAtlasSprite(ResourceLocation atlasLocation, SpriteContents contents, int atlasWidth, int atlasHeight, int x, int y) {
        this.contents = contents;
        this.u0 = (float) x / atlasWidth;
        this.u1 = (float) (x + contents.width()) / atlasWidth;
        this.v0 = (float) y / atlasHeight;
        this.v1 = (float) (y + contents.height()) / atlasHeight;
    }

    public SpriteContents contents() { return contents; }
    public float getU0() { return u0; }
    public float getU1() { return u1; }
    public float getV0() { return v0; }
    public float getV1() { return v1; }
}
