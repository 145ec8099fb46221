/*
 * Defines the Enchanting Index item, which opens the index screen for a group of book holders.
 * Clicking a block in the BOOK_HOLDERS tag gathers the holders joined to it, capped at the
 * configured maximum, while using it in the air gathers holders within the configured radius of
 * the player's block position. Both paths open the screen only on the server and then start the
 * item cooldown, which the lectern handler also reads and starts.
 */
package com.talreria.spectralenchantments.index;

import com.talreria.spectralenchantments.SpectralConfig;

import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.core.cauldron.CauldronInteraction;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.Level;

/**
 * The Enchanting Index. Used on a book holder it opens the index for the holders
 * joined to it; used in the air it opens it for the holders around the player.
 */
public class EnchantingIndexItem extends Item {
	/** Default dye color of the index. */
	public static final int DEFAULT_COLOR = 0xff654b17;

	public EnchantingIndexItem(Properties properties) {
		super(properties);
	}

	/** Lets a water cauldron wash the dye off the index. */
	public static void registerCauldronWashing(Item item) {
		// Maps this item to the dye-washing behaviour in the water cauldron table, so it must be
		// called with the registered item instance.
		CauldronInteraction.WATER.map().put(item, CauldronInteraction.DYED_ITEM);
	}

	@Override
	public InteractionResult onItemUseFirst(ItemStack stack, UseOnContext context) {
		var player = context.getPlayer();
		var level = context.getLevel();

		// PASS leaves the click to normal handling when there is no player, the feature is off, or
		// the block isn't a book holder.
		if (player == null || !SpectralConfig.ENCHANTING_INDEX.enabled() || !level.getBlockState(context.getClickedPos()).is(EnchantingIndex.BOOK_HOLDERS)) return InteractionResult.PASS;
		// FAIL ends the click here, so a cooling-down index neither opens the screen nor falls
		// through to other use handling.
		if (player.getCooldowns().isOnCooldown(this)) return InteractionResult.FAIL;
		// The client skips this branch and only reports success.
		if (player instanceof ServerPlayer serverPlayer) {
			int maxHolders = SpectralConfig.ENCHANTING_INDEX.maxConnected();
			EnchantingIndex.open(serverPlayer, EnchantingIndex.holdersJoined(level, context.getClickedPos(), maxHolders), stack);
			startCooldown(player);
		}
		// Success on the client and consume on the server.
		return InteractionResult.sidedSuccess(level.isClientSide);
	}

	@Override
	public InteractionResultHolder<ItemStack> use(Level level, Player player, InteractionHand hand) {
		var stack = player.getItemInHand(hand);
		if (!SpectralConfig.ENCHANTING_INDEX.enabled()) return InteractionResultHolder.pass(stack);
		if (player instanceof ServerPlayer serverPlayer) {
			EnchantingIndex.open(serverPlayer, EnchantingIndex.holdersAround(level, player.blockPosition(), SpectralConfig.ENCHANTING_INDEX.radius()), stack);
			startCooldown(player);
		}
		return InteractionResultHolder.sidedSuccess(stack, level.isClientSide);
	}

	/**
	 * Package-private so IndexLectern can start the same cooldown; a configured value of zero or
	 * below means no cooldown.
	 */
	void startCooldown(Player player) {
		int cooldownTicks = SpectralConfig.ENCHANTING_INDEX.cooldownTicks();
		if (cooldownTicks > 0) player.getCooldowns().addCooldown(this, cooldownTicks);
	}

	@Override
	public void appendHoverText(ItemStack stack, TooltipContext context, List<Component> tooltip, TooltipFlag flag) {
		tooltip.add(Component.translatable("item.spectral_enchantments.enchanting_index.desc").withStyle(ChatFormatting.GRAY));
	}
}
