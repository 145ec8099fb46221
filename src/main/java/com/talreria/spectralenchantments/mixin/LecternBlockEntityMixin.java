/*
 * Makes lecterns send a held Enchanting Index to clients. getUpdateTag writes the stack under
 * "Book" only when it is an index, and getUpdatePacket wraps that same tag in a block entity data
 * packet, so updates and chunk data carry the same content.
 */
package com.talreria.spectralenchantments.mixin;

import com.talreria.spectralenchantments.ModItems;

import net.minecraft.core.BlockPos;
import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientGamePacketListener;
import net.minecraft.network.protocol.game.ClientboundBlockEntityDataPacket;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.entity.LecternBlockEntity;
import net.minecraft.world.level.block.state.BlockState;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;

/**
 * Syncs a lectern's Enchanting Index to clients through the block entity update
 * tag and packet.
 */
@Mixin(LecternBlockEntity.class)
public abstract class LecternBlockEntityMixin extends BlockEntity {
	/**
	 * Needed only so the class can extend BlockEntity; a mixin's constructor is never run.
	 */
	private LecternBlockEntityMixin(BlockEntityType<?> type, BlockPos pos, BlockState state) {
		super(type, pos, state);
	}

	@Shadow
	public abstract ItemStack getBook();

	@Override
	public CompoundTag getUpdateTag(HolderLookup.Provider registries) {
		CompoundTag tag = new CompoundTag();
		// Other books are left out of the tag.
		if (getBook().is(ModItems.ENCHANTING_INDEX)) tag.put("Book", getBook().save(registries));
		// Always written, so the update tag is never empty.
		tag.putBoolean("spectral_enchantments:synced", true);
		return tag;
	}

	@Override
	public Packet<ClientGamePacketListener> getUpdatePacket() {
		// create(this) builds the packet from getUpdateTag above.
		return ClientboundBlockEntityDataPacket.create(this);
	}
}
