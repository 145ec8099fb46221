// Stand-in for Minecraft 1.21.1 (the host, not served here): only what this mod calls.
package net.minecraft.world.entity.animal.axolotl;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.tags.ItemTags;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.animal.Animal;
import net.minecraft.world.entity.animal.Bucketable;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

public class Axolotl extends Animal implements Bucketable {
    private static final int MAX_MOISTURE = 6000;
    private int moisture = MAX_MOISTURE;
    private boolean fromBucket;

    public Axolotl(EntityType<? extends Axolotl> type, Level level) { super(type, level); }

    public static AttributeSupplier.Builder createAttributes() {
        return createMobAttributes().add(Attributes.MAX_HEALTH, 14.0).add(Attributes.MOVEMENT_SPEED, 1.0).add(Attributes.ATTACK_DAMAGE, 2.0);
    }

    @Override
    public boolean isFood(ItemStack stack) { return stack.is(ItemTags.AXOLOTL_FOOD); }

    @Override
    public boolean fromBucket() { return this.fromBucket; }

    @Override
    public void setFromBucket(boolean fromBucket) { this.fromBucket = fromBucket; }

    @Override
    public void loadFromBucketTag(CompoundTag tag) {
        // Only Health and Age are read here; Minecraft also restores the variant, the hunting
        // cooldown and the other default bucket data.
        if (tag.contains("Health")) setHealth(tag.getFloat("Health"));
        if (tag.contains("Age")) setAge(tag.getInt("Age"));
    }

    public void rehydrate() { this.moisture = Math.min(MAX_MOISTURE, this.moisture + 1800); }
}
