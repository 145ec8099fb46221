// Stand-in for Minecraft 1.21.1 (the host, not served here): only what this mod calls.
package net.minecraft.server.level;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.player.Abilities;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.GameType;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.GameMasterBlock;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.BlockHitResult;
import net.neoforged.neoforge.common.CommonHooks;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.entity.player.PlayerInteractEvent;

public class ServerPlayerGameMode {
    protected final ServerPlayer player;
    private GameType gameModeForPlayer = GameType.SURVIVAL;
    private boolean isDestroyingBlock;
    private int destroyProgressStart;
    private BlockPos destroyPos = BlockPos.ZERO;
    private int gameTicks;

    public ServerPlayerGameMode(ServerPlayer player) { this.player = player; }
    public GameType getGameModeForPlayer() { return this.gameModeForPlayer; }
    public boolean isCreative() { return this.gameModeForPlayer == GameType.CREATIVE; }

    /**
     * Unlike Minecraft, only the mode and abilities change here: the previous mode is not kept and
     * neither the client nor other players are told.
     */
    public boolean changeGameModeForPlayer(GameType gameType) {
        if (gameType == this.gameModeForPlayer) return false;
        this.gameModeForPlayer = gameType;
        Abilities abilities = this.player.getAbilities();
        abilities.instabuild = gameType == GameType.CREATIVE;
        abilities.mayfly = abilities.invulnerable = gameType == GameType.CREATIVE || gameType == GameType.SPECTATOR;
        abilities.flying = gameType == GameType.SPECTATOR || abilities.flying && abilities.mayfly;
        abilities.mayBuild = gameType != GameType.ADVENTURE && gameType != GameType.SPECTATOR;
        return true;
    }

    /**
     * Only counts ticks, whereas Minecraft's tick also finishes a break that STOP left pending
     * below 0.7 progress; here such a break is simply never completed.
     */
    public void tick() { this.gameTicks++; }
    private ServerLevel level() { return this.player.serverLevel(); }

    // The crack overlay is not sent.
    public void handleBlockBreakAction(BlockPos pos, PlayerInteractEvent.LeftClickBlock.Action action, Direction face) {
        if (NeoForge.EVENT_BUS.post(new PlayerInteractEvent.LeftClickBlock(this.player, pos, face, action)).isCanceled()) return;
        switch (action) {
            case START -> {
                if (!level().mayInteract(this.player, pos)) return;
                if (isCreative()) {
                    destroyBlock(pos);
                    return;
                }
                if (this.player.blockActionRestricted(level(), pos, this.gameModeForPlayer)) return;
                BlockState state = level().getBlockState(pos);
                if (!state.isAir() && state.getDestroyProgress(this.player, level(), pos) >= 1.0F) {
                    destroyBlock(pos);
                } else {
                    this.isDestroyingBlock = true;
                    this.destroyPos = pos.immutable();
                    this.destroyProgressStart = this.gameTicks;
                }
            }
            case STOP -> {
                BlockState state = level().getBlockState(pos);
                float progress = state.getDestroyProgress(this.player, level(), pos) * (this.gameTicks - this.destroyProgressStart + 1);
                if (this.isDestroyingBlock && pos.equals(this.destroyPos) && !state.isAir() && progress >= 0.7F) {
                    this.isDestroyingBlock = false;
                    destroyBlock(pos);
                }
            }
            case ABORT -> this.isDestroyingBlock = false;
            default -> { }
        }
    }

    public boolean destroyBlock(BlockPos pos) {
        ServerLevel level = level();
        BlockState state = level.getBlockState(pos);
        if (CommonHooks.fireBlockBreak(level, this.gameModeForPlayer, this.player, pos, state).isCanceled()) return false;
        BlockEntity blockEntity = level.getBlockEntity(pos);
        Block block = state.getBlock();
        if (block instanceof GameMasterBlock && !this.player.canUseGameMasterBlocks()
                || this.player.blockActionRestricted(level, pos, this.gameModeForPlayer)) {
            return false;
        }
        BlockState destroyed = block.playerWillDestroy(level, pos, state, this.player);
        if (isCreative()) {
            removeBlock(pos, destroyed, false);
            return true;
        }
        ItemStack tool = this.player.getMainHandItem();
        ItemStack toolBefore = tool.copy();
        boolean canHarvest = destroyed.canHarvestBlock(level, pos, this.player);
        tool.mineBlock(level, destroyed, pos, this.player);
        if (removeBlock(pos, destroyed, canHarvest) && canHarvest) {
            block.playerDestroy(level, this.player, pos, destroyed, blockEntity, toolBefore);
        }
        return true;
    }

    private boolean removeBlock(BlockPos pos, BlockState state, boolean canHarvest) {
        boolean removed = state.onDestroyedByPlayer(level(), pos, this.player, canHarvest, level().getFluidState(pos));
        if (removed) state.getBlock().destroy(level(), pos, state);
        return removed;
    }

    /**
     * Unlike Minecraft, spectators get no special handling first, and sneaking skips the block
     * based on this stack alone, where Minecraft looks at both hands.
     */
    public InteractionResult useItemOn(ServerPlayer player, Level level, ItemStack stack, InteractionHand hand, BlockHitResult hit) {
        PlayerInteractEvent.RightClickBlock event = NeoForge.EVENT_BUS.post(new PlayerInteractEvent.RightClickBlock(player, hand, hit.getBlockPos(), hit));
        if (event.isCanceled()) return event.getCancellationResult();
        UseOnContext context = new UseOnContext(level, player, hand, stack, hit);
        InteractionResult result = stack.onItemUseFirst(context);
        if (result != InteractionResult.PASS) return result;
        if (!player.isSecondaryUseActive() || stack.isEmpty()) {
            result = level.getBlockState(hit.getBlockPos()).useItemOn(stack, level, player, hand, hit);
            if (result.consumesAction()) return result;
        }
        return stack.isEmpty() || player.getCooldowns().isOnCooldown(stack.getItem()) ? InteractionResult.PASS : stack.useOn(context);
    }

    /**
     * Minecraft returns PASS for a spectator before the cooldown check; this stub does not.
     */
    public InteractionResult useItem(ServerPlayer player, Level level, ItemStack stack, InteractionHand hand) {
        if (player.getCooldowns().isOnCooldown(stack.getItem())) return InteractionResult.PASS;
        PlayerInteractEvent.RightClickItem event = NeoForge.EVENT_BUS.post(new PlayerInteractEvent.RightClickItem(player, hand));
        if (event.isCanceled()) return event.getCancellationResult();
        InteractionResultHolder<ItemStack> result = stack.use(level, player, hand);
        if (result.getObject() != stack) player.setItemInHand(hand, result.getObject());
        return result.getResult();
    }
}
