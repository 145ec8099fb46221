package com.talreria.spectralenchantments.client;

import com.talreria.spectralenchantments.index.EnchantingIndex;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.core.Direction;
import net.minecraft.world.level.block.ChiseledBookShelfBlock;
import net.minecraft.world.level.block.HorizontalDirectionalBlock;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.IntegerProperty;
import net.minecraft.world.level.block.state.properties.Property;
import net.minecraft.world.phys.AABB;

/**
 * Per-slot outline shapes for books held in chiseled bookshelves and book piles.
 */
final class BookSlotShapes {
    /**
     * Outlined shapes sit on the block face; without this grow they sink into the
     * surface they mark instead of floating on it.
     */
    private static final double RAISE = 0.01;

    /** Slot panel column ranges on each shelf face, in texels (shelf model). */
    private static final int[][] SHELF_COLUMNS = {{1, 6}, {6, 11}, {11, 15}};
    /** Slot panel row ranges, top row first (shelf model). */
    private static final int[][] SHELF_ROWS = {{9, 15}, {1, 7}};

    /** How far a shelf book's panel reaches in from the face, in blocks. */
    private static final double SHELF_BOOK_DEPTH = 0.25;

    /** One flat book of a pile, in block space. */
    private static final AABB PILE_BOOK = new AABB(0.1875, 0.0, 0.25, 0.8125, 0.25, 0.75);

    /** @param box the outline, in block space @param yaw rotation about +Y */
    record Shape(AABB box, float yaw) {}

    private BookSlotShapes() {}

    /**
     * The outline for one slot. Falls back to the whole block when the block does not
     * qualify or the slot has no geometry.
     */
    static Shape shape(BlockState state, BlockEntity blockEntity, int slot) {
        // Six slots: three columns in each of two rows.
        if (state.getBlock() instanceof ChiseledBookShelfBlock && slot >= 0 && slot < 6) {
            return new Shape(shelfSlot(state.getValue(HorizontalDirectionalBlock.FACING), slot), 0.0F);
        }
        if (pileBooks(state) != null && slot >= 0) {
            // Angled by the pile's own book visuals when they can be read; otherwise a
            // square box around the book.
            AABB book = PILE_BOOK.move(0.0, slot * 4 / 16.0, 0.0).inflate(RAISE);
            Float angle = pileAngle(blockEntity, slot);
            // The square fallback spans the book's long side on both axes, so it does not depend
            // on the angle.
            return angle != null ? new Shape(book, -angle)
                    : new Shape(new AABB(0.1875, book.minY, 0.1875, 0.8125, book.maxY, 0.8125), 0.0F);
        }
        return new Shape(new AABB(0.0, 0.0, 0.0, 1.0, 1.0, 1.0).inflate(RAISE), 0.0F);
    }

    /** Whether {@code slot} holds a book. */
    static boolean hasBook(BlockState state, int slot) {
        if (!state.is(EnchantingIndex.BOOK_HOLDERS)) {
            return false;
        }
        if (state.getBlock() instanceof ChiseledBookShelfBlock) {
            return slot >= 0 && slot < 6 && state.getValue(ChiseledBookShelfBlock.SLOT_OCCUPIED_PROPERTIES.get(slot));
        }
        IntegerProperty books = pileBooks(state);
        // Blocks without a book count take any slot.
        return books == null || slot < state.getValue(books);
    }

    /** The block's integer book-count property, if any. */
    private static IntegerProperty pileBooks(BlockState state) {
        // Looked up by name, so any block with an integer "books" property is treated as a pile.
        Property<?> property = state.getBlock().getStateDefinition().getProperty("books");
        return property instanceof IntegerProperty books ? books : null;
    }

    private static AABB shelfSlot(Direction facing, int slot) {
        // The column is slot % 3 and the row is slot / 3; slot 4 gives texels 6 to 11 across and 1
        // to 7 up, which is the bottom row.
        double u0 = SHELF_COLUMNS[slot % 3][0] / 16.0;
        double u1 = SHELF_COLUMNS[slot % 3][1] / 16.0;
        double y0 = SHELF_ROWS[slot / 3][0] / 16.0;
        double y1 = SHELF_ROWS[slot / 3][1] / 16.0;
        return switch (facing) {
            // Seen from the north, columns run toward −x, so they are mirrored: column {1, 6}
            // covers x from 10/16 to 15/16.
            case NORTH -> new AABB(1.0 - u1, y0, -RAISE, 1.0 - u0, y1, SHELF_BOOK_DEPTH);
            case SOUTH -> new AABB(u0, y0, 1.0 - SHELF_BOOK_DEPTH, u1, y1, 1.0 + RAISE);
            case WEST -> new AABB(-RAISE, y0, u0, SHELF_BOOK_DEPTH, y1, u1);
            case EAST -> new AABB(1.0 - SHELF_BOOK_DEPTH, y0, 1.0 - u1, 1.0 + RAISE, y1, 1.0 - u0);
            default -> new AABB(0.0, 0.0, 0.0, 1.0, 1.0, 1.0).inflate(RAISE);
        };
    }

    // Reflective access to a pile's book visuals, cached per block entity class.
    private record PileAccess(Field visuals, Method books, Method angle) {}

    /**
     * computeIfAbsent stores nothing when the function returns null, so a class without these
     * members is probed again on every call.
     */
    private static final Map<Class<?>, PileAccess> PILE_ACCESS = new HashMap<>();

    private static Float pileAngle(BlockEntity blockEntity, int slot) {
        if (blockEntity == null) {
            return null;
        }
        PileAccess access = PILE_ACCESS.computeIfAbsent(blockEntity.getClass(), BookSlotShapes::pileAccess);
        if (access == null) {
            return null;
        }
        try {
            List<?> books = (List<?>) access.books().invoke(access.visuals().get(blockEntity));
            // A slot past the end of the visuals list gets null, which selects the square
            // fallback.
            return slot < books.size() ? (Float) access.angle().invoke(books.get(slot)) : null;
        } catch (ReflectiveOperationException | ClassCastException e) {
            return null;
        }
    }

    private static PileAccess pileAccess(Class<?> type) {
        try {
            // getField finds only public fields, including inherited ones.
            Field visuals = type.getField("booksVisuals");
            Method books = visuals.getType().getMethod("books");
            // The book entry class is nested beside the list class.
            Class<?> book = Class.forName(
                    visuals.getType().getName().replace("$BooksList", "$BookVisualData"),
                    false, type.getClassLoader());
            return new PileAccess(visuals, books, book.getMethod("getAngle"));
        } catch (ReflectiveOperationException e) {
            return null;
        }
    }
}
