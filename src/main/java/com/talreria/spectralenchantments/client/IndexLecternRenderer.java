/*
 * Draws a lectern through vanilla's renderer unless it holds an Index, in which case a book model
 * floats above it, using per-lectern animation state kept in a weak map. render creates that state
 * the first time it draws a lectern and interpolates between last tick's and this tick's values.
 * Each call of the static tick advances every tracked book and drops those whose lectern is
 * removed, in another level or no longer holds an Index. A book therefore starts animating only
 * after it has been rendered once.
 */
package com.talreria.spectralenchantments.client;

import com.talreria.spectralenchantments.index.IndexLectern;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.mojang.math.Axis;

import java.util.Iterator;
import java.util.Map;
import java.util.WeakHashMap;

import net.minecraft.client.Minecraft;
import net.minecraft.client.model.BookModel;
import net.minecraft.client.model.geom.ModelLayers;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.blockentity.BlockEntityRenderer;
import net.minecraft.client.renderer.blockentity.BlockEntityRendererProvider;
import net.minecraft.client.renderer.blockentity.EnchantTableRenderer;
import net.minecraft.client.renderer.blockentity.LecternRenderer;
import net.minecraft.core.BlockPos;
import net.minecraft.util.Mth;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.block.entity.LecternBlockEntity;
import net.minecraft.world.phys.AABB;

/**
 * Renders a lectern holding an Index as a floating book like an enchanting table's, which
 * opens, turns and flips pages toward nearby players. Other lecterns render as vanilla.
 */
final class IndexLecternRenderer implements BlockEntityRenderer<LecternBlockEntity> {

    /** The height the book floats at above the lectern's base. */
    private static final float HEIGHT = 1.0F;

    /**
     * Radius, in blocks from the lectern's center, within which the nearest player makes the book
     * open and turn to face them.
     */
    private static final double OPEN_RANGE = 3.0;

    private static final RandomSource RANDOM = RandomSource.create();

    /**
     * Keys are weak, so a lectern entity dropped elsewhere is not kept reachable by this map
     * alone; render adds entries and tick removes them.
     */
    private static final Map<LecternBlockEntity, Book> BOOKS = new WeakHashMap<>();

    private final LecternRenderer vanilla;
    private final BookModel bookModel;

    /** Animation state of one lectern's book. */
    private static final class Book {
        /**
         * time counts ticks and drives the bob and the model animation; flip and oFlip are the
         * page position now and last tick, flipT the target page and flipA the flip speed; open
         * and oOpen run from 0 to 1; rot and oRot are the facing angle and tRot the angle it eases
         * toward.
         */
        int time;
        float flip, oFlip, flipT, flipA;
        float open, oOpen;
        float rot, oRot, tRot;
    }

    IndexLecternRenderer(BlockEntityRendererProvider.Context context) {
        vanilla = new LecternRenderer(context);
        bookModel = new BookModel(context.bakeLayer(ModelLayers.BOOK));
    }

    @Override
    public void render(LecternBlockEntity lectern, float partial, PoseStack pose,
                       MultiBufferSource buffers, int light, int overlay) {
        if (!IndexLectern.holdsIndex(lectern)) {
            vanilla.render(lectern, partial, pose, buffers, light, overlay);
            return;
        }

        Book book = BOOKS.computeIfAbsent(lectern, key -> new Book());

        pose.pushPose();
        pose.translate(0.5F, HEIGHT, 0.5F);
        float time = book.time + partial;
        pose.translate(0.0F, 0.1F + Mth.sin(time * 0.1F) * 0.01F, 0.0F);
        // Wrapping the difference makes the turn take the short way across ±π: oRot 3.1 and rot
        // -3.1 give about 0.083 rather than -6.2.
        float turn = wrap(book.rot - book.oRot);
        pose.mulPose(Axis.YP.rotation(-(book.oRot + turn * partial)));
        pose.mulPose(Axis.ZP.rotationDegrees(80.0F));

        float flip = Mth.lerp(partial, book.oFlip, book.flip);
        // The two pages are half a cycle apart; with flip 0, left is 0.25*1.6-0.3 = 0.1 and right
        // is 0.75*1.6-0.3 = 0.9, each clamped to 0..1.
        float left = Mth.frac(flip + 0.25F) * 1.6F - 0.3F;
        float right = Mth.frac(flip + 0.75F) * 1.6F - 0.3F;
        bookModel.setupAnim(time, Mth.clamp(left, 0.0F, 1.0F), Mth.clamp(right, 0.0F, 1.0F),
                Mth.lerp(partial, book.oOpen, book.open));

        VertexConsumer consumer = EnchantTableRenderer.BOOK_LOCATION.buffer(buffers, RenderType::entitySolid);
        bookModel.render(pose, consumer, light, overlay, 0xFFFFFFFF);
        pose.popPose();
    }

    @Override
    public AABB getRenderBoundingBox(LecternBlockEntity lectern) {
        BlockPos pos = lectern.getBlockPos();
        // The book floats above the lectern, so the box reaches into the block above.
        return new AABB(pos.getX(), pos.getY(), pos.getZ(), pos.getX() + 1, pos.getY() + 2, pos.getZ() + 1);
    }

    /** Advances the animation of every tracked book. */
    static void tick() {
        Minecraft mc = Minecraft.getInstance();
        // With no level loaded, every tracked book is forgotten.
        if (mc.level == null) {
            BOOKS.clear();
            return;
        }
        Iterator<Map.Entry<LecternBlockEntity, Book>> it = BOOKS.entrySet().iterator();
        while (it.hasNext()) {
            Map.Entry<LecternBlockEntity, Book> entry = it.next();
            LecternBlockEntity lectern = entry.getKey();
            // Drop books whose lectern is gone, in another level, or no longer holds an Index.
            if (lectern == null || lectern.isRemoved() || lectern.getLevel() != mc.level
                    || !IndexLectern.holdsIndex(lectern)) {
                it.remove();
                continue;
            }
            tick(lectern, entry.getValue());
        }
    }

    /** The enchanting table's book animation, applied to one lectern's book. */
    private static void tick(LecternBlockEntity lectern, Book book) {
        BlockPos pos = lectern.getBlockPos();
        book.oOpen = book.open;
        book.oRot = book.rot;
        Player player = lectern.getLevel().getNearestPlayer(
                pos.getX() + 0.5D, pos.getY() + 0.5D, pos.getZ() + 0.5D, OPEN_RANGE, false);
        if (player != null) {
            book.tRot = (float) Mth.atan2(player.getZ() - (pos.getZ() + 0.5D), player.getX() - (pos.getX() + 0.5D));
            // open moves 0.1 per tick and is clamped to 0..1, so the book goes fully open or shut
            // in ten ticks.
            book.open += 0.1F;
            if (book.open < 0.5F || RANDOM.nextInt(40) == 0) {
                float was = book.flipT;
                // The difference of two draws from 0..3 lies in -3..3; the loop repeats when it is
                // 0, so the target page always changes.
                do {
                    book.flipT += RANDOM.nextInt(4) - RANDOM.nextInt(4);
                } while (was == book.flipT);
            }
        } else {
            book.tRot += 0.02F;
            book.open -= 0.1F;
        }
        book.rot = wrap(book.rot);
        book.tRot = wrap(book.tRot);
        // The facing closes 40% of the wrapped gap to tRot each tick.
        book.rot += wrap(book.tRot - book.rot) * 0.4F;
        book.open = Mth.clamp(book.open, 0.0F, 1.0F);
        book.time++;
        book.oFlip = book.flip;
        // Flip speed eases toward 40% of the gap to the target page, capped at ±0.2 per tick: a
        // gap of 2 gives 0.8, which is capped to 0.2.
        float pull = Mth.clamp((book.flipT - book.flip) * 0.4F, -0.2F, 0.2F);
        book.flipA += (pull - book.flipA) * 0.9F;
        book.flip += book.flipA;
    }

    /**
     * Brings an angle into [-π, π) by adding or removing whole turns; 4.0 becomes about -2.28.
     */
    private static float wrap(float angle) {
        while (angle >= Mth.PI) {
            angle -= Mth.TWO_PI;
        }
        while (angle < -Mth.PI) {
            angle += Mth.TWO_PI;
        }
        return angle;
    }
}
