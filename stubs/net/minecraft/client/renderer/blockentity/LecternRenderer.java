// Stand-in for Minecraft 1.21.1 (the host, not served here): only what this mod calls.
package net.minecraft.client.renderer.blockentity;

import com.mojang.blaze3d.vertex.PoseStack;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.world.level.block.entity.LecternBlockEntity;

public class LecternRenderer implements BlockEntityRenderer<LecternBlockEntity> {
    public LecternRenderer(BlockEntityRendererProvider.Context context) {}

    // Drawing the lectern's book does nothing here.
    @Override
    public void render(LecternBlockEntity lectern, float partialTick, PoseStack poseStack, MultiBufferSource buffers, int light, int overlay) {}
}
