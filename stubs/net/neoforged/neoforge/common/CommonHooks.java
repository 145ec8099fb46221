// Stand-in for NeoForge 21.1 (the host's loader, not served here): only what this mod calls.
package net.neoforged.neoforge.common;

import net.minecraft.client.Minecraft;
import net.minecraft.core.BlockPos;
import net.minecraft.core.HolderLookup;
import net.minecraft.core.Registry;
import net.minecraft.core.RegistryAccess;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.GameType;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.neoforged.neoforge.common.util.BlockSnapshot;
import net.neoforged.neoforge.event.EventHooks;
import net.neoforged.neoforge.event.level.BlockEvent;

public class CommonHooks {
    // Posts BreakEvent, already cancelled when the game mode forbids the break or a creative
    // player's held item cannot break blocks (a sword).
    public static BlockEvent.BreakEvent fireBlockBreak(Level level, GameType gameType, ServerPlayer player, BlockPos pos, BlockState state) {
        BlockEvent.BreakEvent event = new BlockEvent.BreakEvent(level, pos, state, player);
        if (player.blockActionRestricted(level, pos, gameType)
                || gameType.isCreative() && !player.getMainHandItem().getItem().canAttackBlock(state, level, pos, player))
            event.setCanceled(true);
        return NeoForge.EVENT_BUS.post(event);
    }

    // Item.useOn, then a place event for each of the two positions a block may go to (the clicked one
    // or the one beyond its face) that changed; a refused placement is undone. Creative keeps its stack.
    public static InteractionResult onPlaceItemIntoWorld(UseOnContext context) {
        ItemStack stack = context.getItemInHand();
        Level level = context.getLevel();
        Player player = context.getPlayer();
        if (player != null && !player.getAbilities().mayBuild) return InteractionResult.PASS;
        BlockPos clicked = context.getClickedPos();
        BlockSnapshot[] snapshots = {BlockSnapshot.create(level.dimension(), level, clicked),
                BlockSnapshot.create(level.dimension(), level, clicked.relative(context.getClickedFace()))};
        int count = stack.getCount();
        InteractionResult result = stack.getItem().useOn(context);
        if (result.consumesAction()) {
            for (BlockSnapshot snapshot : snapshots) {
                if (level.getBlockState(snapshot.getPos()) != snapshot.getState()
                        && EventHooks.onBlockPlace(player, snapshot, context.getClickedFace())) {
                    for (BlockSnapshot s : snapshots) s.restore();
                    stack.setCount(count);
                    return InteractionResult.FAIL;
                }
            }
        }
        if (player != null && player.getAbilities().instabuild) stack.setCount(count);
        return result;
    }

    // The registries of the running game: the single-player server's, else the client level's.
    public static <T> HolderLookup.RegistryLookup<T> resolveLookup(ResourceKey<? extends Registry<T>> key) {
        Minecraft minecraft = Minecraft.getInstance();
        RegistryAccess registries = minecraft.getSingleplayerServer() != null ? minecraft.getSingleplayerServer().registryAccess()
                : minecraft.level != null ? minecraft.level.registryAccess() : null;
        if (registries == null) throw new IllegalStateException("No running game to resolve " + key + " from");
        return registries.lookupOrThrow(key);
    }
}
