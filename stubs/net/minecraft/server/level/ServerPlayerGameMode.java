// Stand-in for Minecraft 1.21.1 (the host, not served here): only what this mod calls.
package net.minecraft.server.level;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.entity.player.Abilities;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.GameType;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.GameMasterBlock;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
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
    private int lastSentState = -1;

    public ServerPlayerGameMode(ServerPlayer player) { this.player = player; }

    public GameType getGameModeForPlayer() { return this.gameModeForPlayer; }
    public boolean isCreative() { return this.gameModeForPlayer == GameType.CREATIVE; }
    public boolean isDestroyingBlock() { return this.isDestroyingBlock; }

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

    public void tick() {
        this.gameTicks++;
        if (this.isDestroyingBlock) {
            BlockState state = level().getBlockState(this.destroyPos);
            if (state.isAir()) {
                this.isDestroyingBlock = false;
            } else {
                int stage = (int) (progress(state, this.destroyPos) * 10.0F);
                if (stage != this.lastSentState) {
                    level().destroyBlockProgress(this.player.getId(), this.destroyPos, stage);
                    this.lastSentState = stage;
                }
            }
        }
    }

    private ServerLevel level() { return this.player.serverLevel(); }

    private float progress(BlockState state, BlockPos pos) {
        return state.getDestroyProgress(this.player, level(), pos) * (this.gameTicks - this.destroyProgressStart + 1);
    }

    // What the client's start, stop and abort of digging does on the server, after NeoForge's LeftClickBlock event.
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
                this.destroyProgressStart = this.gameTicks;
                BlockState state = level().getBlockState(pos);
                float progress = state.isAir() ? 1.0F : state.getDestroyProgress(this.player, level(), pos);
                if (!state.isAir() && progress >= 1.0F) {
                    destroyBlock(pos);
                } else {
                    this.isDestroyingBlock = true;
                    this.destroyPos = pos.immutable();
                    this.lastSentState = (int) (progress * 10.0F);
                    level().destroyBlockProgress(this.player.getId(), pos, this.lastSentState);
                }
            }
            case STOP -> {
                BlockState state = level().getBlockState(pos);
                if (pos.equals(this.destroyPos) && !state.isAir() && progress(state, pos) >= 0.7F) {
                    this.isDestroyingBlock = false;
                    level().destroyBlockProgress(this.player.getId(), pos, -1);
                    destroyBlock(pos);
                }
            }
            case ABORT -> {
                this.isDestroyingBlock = false;
                level().destroyBlockProgress(this.player.getId(), this.destroyPos, -1);
            }
            default -> {
            }
        }
    }

    // Breaks the block as this player: NeoForge's BreakEvent first, then removal, tool wear and
    // (survival, right tool) the block's drops.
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
}
