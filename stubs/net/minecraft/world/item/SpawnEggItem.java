// Stand-in for Minecraft 1.21.1 (the host, not served here): only what this mod calls.
package net.minecraft.world.item;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.MobSpawnType;
import net.minecraft.world.item.context.UseOnContext;

public class SpawnEggItem extends Item {
    private final EntityType<? extends Mob> defaultType;

    public SpawnEggItem(EntityType<? extends Mob> defaultType, Properties properties) {
        super(properties);
        this.defaultType = defaultType;
    }

    /**
     * Ignores the stack, unlike Minecraft, which takes a type from its entity data when set.
     */
    public EntityType<?> getType(ItemStack stack) { return defaultType; }

    // Spawns the mob in the clicked block if replaceable, else beside the clicked face.
    public InteractionResult useOn(UseOnContext context) {
        if (!(context.getLevel() instanceof ServerLevel level)) return InteractionResult.SUCCESS;
        ItemStack stack = context.getItemInHand();
        BlockPos clicked = context.getClickedPos();
        // Spawners are not retyped here, unlike Minecraft.
        BlockPos pos = level.getBlockState(clicked).canBeReplaced() ? clicked : clicked.relative(context.getClickedFace());
        if (getType(stack).spawn(level, stack, context.getPlayer(), pos, MobSpawnType.SPAWN_EGG, true, !pos.equals(clicked)) != null
                && (context.getPlayer() == null || !context.getPlayer().hasInfiniteMaterials()))
            stack.shrink(1);
        return InteractionResult.CONSUME;
    }
}
