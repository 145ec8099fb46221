package com.talreria.spectralenchantments.index;

import com.talreria.spectralenchantments.SpectralEnchantments;
import com.talreria.spectralenchantments.network.EnchantingIndexPayload;

import io.netty.buffer.ByteBuf;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Optional;
import java.util.PriorityQueue;
import java.util.Set;

import net.minecraft.core.BlockPos;
import net.minecraft.core.component.DataComponents;
import net.minecraft.core.registries.Registries;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.tags.TagKey;
import net.minecraft.world.Container;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.component.DyedItemColor;
import net.minecraft.world.item.enchantment.ItemEnchantments;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.neoforged.neoforge.network.PacketDistributor;

/**
 * The Enchanting Index's server side: finds the book holders to search, lists the enchanted
 * books they hold for the player, and renames shelved books.
 */
public final class EnchantingIndex {
	private EnchantingIndex() {}

	/**
	 * Blocks whose container slots hold books: chiseled bookshelves and book piles. Lecterns and
	 * plain bookshelves are not among them.
	 */
	public static final TagKey<Block> BOOK_HOLDERS = TagKey.create(Registries.BLOCK, SpectralEnchantments.id("enchanting_index/book_holders"));

	/** The most shelved copies one listing holds; the screen names it when the list is cut short. */
	public static final int MAX_BOOKS = 4096;

	/** One slot of a book holder, numbered as the holder's container numbers it. */
	public record Location(BlockPos pos, int slot) {
		public static final StreamCodec<ByteBuf, Location> STREAM_CODEC = StreamCodec.composite(
				BlockPos.STREAM_CODEC, Location::pos,
				ByteBufCodecs.VAR_INT, Location::slot,
				Location::new);
	}

	/** One distinct book: a one-count copy standing for all its copies, and where each copy sits. */
	public record Entry(ItemStack book, List<Location> locations) {
		public static final StreamCodec<RegistryFriendlyByteBuf, Entry> STREAM_CODEC = StreamCodec.composite(
				ItemStack.STREAM_CODEC, Entry::book,
				Location.STREAM_CODEC.apply(ByteBufCodecs.list()), Entry::locations,
				Entry::new);
	}

	/**
	 * The holders joined to {@code start}, each touching the next at a face, edge or corner,
	 * nearest first, up to {@code maxHolders} counting {@code start} itself.
	 */
	public static List<BlockPos> holdersJoined(Level level, BlockPos start, int maxHolders) {
		List<BlockPos> holders = new ArrayList<>();
		Set<BlockPos> seen = new HashSet<>(Set.of(start));
		PriorityQueue<BlockPos> next = new PriorityQueue<>(Comparator.comparingDouble(pos -> pos.distSqr(start)));
		next.add(start);
		while (!next.isEmpty() && holders.size() < maxHolders) {
			BlockPos pos = next.poll();
			holders.add(pos);
			for (BlockPos near : BlockPos.betweenClosed(pos.offset(-1, -1, -1), pos.offset(1, 1, 1))) {
				// betweenClosed reuses one mutable position, so it is copied before it is kept.
				BlockPos at = near.immutable();
				if (seen.add(at) && isHolder(level, at)) next.add(at);
			}
		}
		return holders;
	}

	/** The holders in the cube reaching {@code radius} blocks each way from {@code centre}, nearest first. */
	public static List<BlockPos> holdersAround(Level level, BlockPos centre, int radius) {
		return holdersIn(level, centre, radius, radius);
	}

	/**
	 * The holders in the {@code size}-wide cube around a lectern, nearest first. An odd size is
	 * centred on the lectern; an even one reaches a block further down, north and west.
	 */
	public static List<BlockPos> holdersAroundLectern(Level level, BlockPos lectern, int size) {
		// Size 32 reaches 16 blocks towards negative and 15 towards positive.
		return holdersIn(level, lectern, size / 2, (size - 1) / 2);
	}

	private static List<BlockPos> holdersIn(Level level, BlockPos centre, int below, int above) {
		List<BlockPos> holders = new ArrayList<>();
		for (BlockPos pos : BlockPos.betweenClosed(centre.offset(-below, -below, -below), centre.offset(above, above, above))) {
			if (isHolder(level, pos)) holders.add(pos.immutable());
		}
		holders.sort(Comparator.comparingDouble(pos -> pos.distSqr(centre)));
		return holders;
	}

	/** Only loaded positions count, so a search never loads a chunk. */
	private static boolean isHolder(Level level, BlockPos pos) {
		return level.isLoaded(pos) && level.getBlockState(pos).is(BOOK_HOLDERS);
	}

	/**
	 * Lists the enchanted books in the holders' slots, in holder order, identical copies (same
	 * item, same components) under one entry, and sends the list to the player. It stops at
	 * {@link #MAX_BOOKS} copies and marks the list truncated. The dye is the index's dyed colour.
	 */
	public static void open(ServerPlayer player, List<BlockPos> holders, ItemStack index) {
		List<Entry> entries = new ArrayList<>();
		int copies = 0;
		boolean truncated = false;
		search:
		for (BlockPos pos : holders) {
			if (!(player.level().getBlockEntity(pos) instanceof Container container)) continue;
			for (int slot = 0; slot < container.getContainerSize(); slot++) {
				ItemStack stack = container.getItem(slot);
				if (stack.getOrDefault(DataComponents.STORED_ENCHANTMENTS, ItemEnchantments.EMPTY).isEmpty()) continue;
				if (copies == MAX_BOOKS) {
					truncated = true;
					break search;
				}
				copies++;
				entryFor(entries, stack).locations().add(new Location(pos, slot));
			}
		}
		Optional<Integer> dye = Optional.ofNullable(index.get(DataComponents.DYED_COLOR)).map(DyedItemColor::rgb);
		PacketDistributor.sendToPlayer(player, new EnchantingIndexPayload(entries, truncated, dye));
	}

	private static Entry entryFor(List<Entry> entries, ItemStack stack) {
		for (Entry entry : entries) {
			if (ItemStack.isSameItemSameComponents(entry.book(), stack)) return entry;
		}
		Entry entry = new Entry(stack.copyWithCount(1), new ArrayList<>());
		entries.add(entry);
		return entry;
	}

	/**
	 * Names the copies of {@code book} still at {@code locations}, or with an empty name clears
	 * their name, the way the screen renames its row, so the next listing groups them alike.
	 */
	public static void rename(ServerPlayer player, List<Location> locations, ItemStack book, String name) {
		Level level = player.level();
		for (Location location : locations) {
			if (!isHolder(level, location.pos()) || !(level.getBlockEntity(location.pos()) instanceof Container container)
					|| location.slot() < 0 || location.slot() >= container.getContainerSize()) continue;
			ItemStack stack = container.getItem(location.slot());
			if (!ItemStack.isSameItemSameComponents(stack, book)) continue;
			if (name.isEmpty()) {
				stack.remove(DataComponents.CUSTOM_NAME);
			} else {
				stack.set(DataComponents.CUSTOM_NAME, Component.literal(name));
			}
			container.setChanged();
		}
	}
}
