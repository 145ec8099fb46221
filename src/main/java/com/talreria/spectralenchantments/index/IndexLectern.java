package com.talreria.spectralenchantments.index;

import com.talreria.spectralenchantments.ModItems;
import com.talreria.spectralenchantments.SpectralConfig;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.LecternBlock;
import net.minecraft.world.level.block.entity.LecternBlockEntity;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.neoforge.event.entity.player.PlayerInteractEvent;

/**
 * Index lecterns: a lectern holding an Enchanting Index. Using it opens the index
 * for the book holders around the lectern; sneaking with an empty hand takes the
 * index off.
 */
public final class IndexLectern {
	private IndexLectern() {}

	/** True for a lectern carrying an Enchanting Index rather than a book. */
	public static boolean holdsIndex(LecternBlockEntity lectern) {
		return lectern.getBlockState().getValue(LecternBlock.HAS_BOOK) && lectern.getBook().is(ModItems.ENCHANTING_INDEX);
	}

	@SubscribeEvent
	public static void onRightClickBlock(PlayerInteractEvent.RightClickBlock event) {
		// The event fires once per hand, so handling only the main hand keeps one click from
		// opening the index twice.
		if (event.getHand() != InteractionHand.MAIN_HAND) return;

		var level = event.getLevel();
		var pos = event.getPos();
		// Lecterns holding an ordinary book are left to vanilla.
		if (!(level.getBlockEntity(pos) instanceof LecternBlockEntity lectern) || !holdsIndex(lectern)) return;

		var player = event.getEntity();
		boolean emptyHand = player.getMainHandItem().isEmpty();
		// Sneaking with an item in hand is left to the normal interaction.
		if (player.isSecondaryUseActive() && !emptyHand) return;
		// Spectators can neither take nor read the index.
		if (player.isSpectator()) return;

		// Where the player may not interact at this position, the event is left alone.
		if (!level.mayInteract(player, pos)) return;
		// Cancelling on both sides keeps the vanilla lectern from opening its book screen or
		// handing out the index.
		event.setCanceled(true);
		event.setCancellationResult(InteractionResult.sidedSuccess(level.isClientSide));
		// The client stops here. Taking the index off and opening it happen on the server only.
		if (level.isClientSide) return;

		if (player.isSecondaryUseActive()) {
			takeOff(player, level, pos, lectern);
			return;
		}

		// The cooldown is kept on the item, shared with a held index.
		var index = lectern.getBook();
		// When disabled or on cooldown, the click is still consumed, so the lectern does nothing
		// at all.
		if (!SpectralConfig.ENCHANTING_INDEX.enabled()
				|| !(index.getItem() instanceof EnchantingIndexItem enchantingIndex)
				|| player.getCooldowns().isOnCooldown(enchantingIndex)
				|| !(player instanceof ServerPlayer serverPlayer)) return;

		EnchantingIndex.open(serverPlayer, EnchantingIndex.holdersAroundLectern(level, pos, SpectralConfig.ENCHANTING_INDEX.lecternSize()), index);
		enchantingIndex.startCooldown(player);
	}

	private static void takeOff(Player player, Level level, BlockPos pos, LecternBlockEntity lectern) {
		// Copied before clearContent empties the lectern's book slot.
		var index = lectern.getBook().copy();
		var state = level.getBlockState(pos);
		lectern.clearContent();
		// The state is reset only after the slot is empty, so the block and its block entity
		// agree.
		LecternBlock.resetBookState(player, level, pos, state, false);
		// The index drops on top of the lectern instead of going straight into the inventory.
		Block.popResourceFromFace(level, pos, Direction.UP, index);
		level.playSound(null, pos, SoundEvents.BOOK_PUT, SoundSource.BLOCKS, 1.0f, 1.0f);
	}
}
