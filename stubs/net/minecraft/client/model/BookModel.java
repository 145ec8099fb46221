// Stand-in for Minecraft 1.21.1 (the host, not served here): only what this mod calls.
package net.minecraft.client.model;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import net.minecraft.client.model.geom.ModelPart;

public class BookModel extends Model {
    public BookModel(ModelPart root) {}

    // The book's pose is only ever drawn, and drawing does nothing here.
    public void setupAnim(float time, float rightPageFlip, float leftPageFlip, float bookOpen) {}

    public void render(PoseStack poseStack, VertexConsumer buffer, int light, int overlay, int color) {}
}
