/*
 * Builds a client screen that lists enchanted books, one Row per entry passed in, with describe
 * computing each row's label, lowercased search text, filter bitmask and curse flag. The rows list
 * holds every book in sorted order, and refilter derives shown from it using the selected tile
 * bits and the search query. Drawing, hit testing and scrolling all index into shown, offset by
 * scroll. Positions are set in init from the window size, so every draw and hit-test method needs
 * init to have run first. Left-clicking a row hands its locations to EnchantingIndexClient.mark
 * and closes the screen; right-clicking opens an inline edit whose commit sends a rename payload
 * to the server and updates the rows locally.
 */
package com.talreria.spectralenchantments.client;

import com.talreria.spectralenchantments.ModEffects;
import com.talreria.spectralenchantments.SpectralConfig;
import com.talreria.spectralenchantments.SpectralEnchantments;
import com.talreria.spectralenchantments.index.EnchantingIndex;
import com.talreria.spectralenchantments.network.EnchantingIndexRenamePayload;
import com.talreria.spectralenchantments.study.EnchantmentStudy;
import com.talreria.spectralenchantments.study.StudyMode;

import it.unimi.dsi.fastutil.objects.Object2IntMap;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Optional;

import javax.annotation.Nullable;

import net.minecraft.ChatFormatting;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.resources.sounds.SimpleSoundInstance;
import net.minecraft.core.Holder;
import net.minecraft.core.component.DataComponents;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.tags.EnchantmentTags;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.enchantment.Enchantment;
import net.minecraft.world.item.enchantment.ItemEnchantments;
import net.neoforged.neoforge.client.event.RenderTooltipEvent;
import net.neoforged.neoforge.network.PacketDistributor;

import org.lwjgl.glfw.GLFW;

/**
 * The enchanting index: one row per distinct enchanted book, with filter tiles for the item
 * categories and the curses, a search box, a scrollbar, and per-row tooltips showing the shelved
 * copies. Left-clicking a row marks its locations; right-clicking renames the book.
 */
final class EnchantingIndexScreen extends Screen {
    private static final ResourceLocation PAGE = sprite("page");
    private static final ResourceLocation DIVIDER = sprite("divider");
    private static final ResourceLocation TILE = sprite("filter_tile");
    private static final ResourceLocation TILE_HOVER = sprite("filter_tile_hover");
    private static final ResourceLocation TILE_SELECTED = sprite("filter_tile_selected");
    private static final ResourceLocation CURSE_ROW = sprite("curse_row");
    private static final ResourceLocation SCROLL_THUMB = sprite("scroll_thumb");

    /** Ink colours on the parchment. */
    private static final int INK = 0xFF3B2614;
    /**
     * Lighter ink for secondary text such as the search label, counts, leader dots, rules and the
     * scroll track.
     */
    private static final int FADED_INK = 0xFF7A5C3A;
    /** The wash clouding a tile that no listed book uses. */
    private static final int UNUSED_TILE_WASH = 0xB0A09A90;
    /** Dark ink at low opacity, over whatever the row sprite painted. */
    private static final int HOVER_WASH = 0x305A3A1E;
    /**
     * A light wash marking the row whose name is being edited; it replaces the hover wash on that
     * row.
     */
    private static final int EDIT_WASH = 0x40FFF4D8;

    /**
     * Fixed page width; the height is chosen in init so the page fits a short window.
     */
    private static final int PAGE_WIDTH = 212;
    private static final int PAGE_MAX_HEIGHT = 256;

    private static final int DIVIDER_WIDTH = 120;
    private static final int DIVIDER_HEIGHT = 5;
    /**
     * Inset of the list from the page's left edge; MARGIN + LIST_WIDTH + 3 + SCROLL_WIDTH = 198
     * keeps the scrollbar inside the 212-wide page.
     */
    private static final int MARGIN = 16;
    private static final int LIST_WIDTH = 174;

    /**
     * Height of one list row; row hit tests, row drawing and the rename box position all step by
     * this amount.
     */
    private static final int ROW_HEIGHT = 18;

    /**
     * Eight 20-pixel tiles with 2-pixel gaps span 8*20 + 7*2 = 174 pixels, exactly LIST_WIDTH, and
     * the 16 filters fill two tile rows.
     */
    private static final int TILE_SIZE = 20;
    private static final int TILE_GAP = 2;
    private static final int TILES_PER_ROW = 8;
    private static final int SCROLL_WIDTH = 5;

    /**
     * Smallest thumb height, so a long list still leaves a thumb large enough to grab.
     */
    private static final int MIN_THUMB = 12;

    /** Tile order doubles as filter bit order: the item types, then general and curses. */
    private enum Filter {
        SWORD(Items.DIAMOND_SWORD),
        AXE(Items.DIAMOND_AXE),
        PICKAXE(Items.DIAMOND_PICKAXE),
        SHOVEL(Items.DIAMOND_SHOVEL),
        HOE(Items.DIAMOND_HOE),
        BOW(Items.BOW),
        CROSSBOW(Items.CROSSBOW),
        TRIDENT(Items.TRIDENT),
        MACE(Items.MACE),
        FISHING_ROD(Items.FISHING_ROD),
        HELMET(Items.DIAMOND_HELMET),
        CHESTPLATE(Items.DIAMOND_CHESTPLATE),
        LEGGINGS(Items.DIAMOND_LEGGINGS),
        BOOTS(Items.DIAMOND_BOOTS),
        /** Enchantments that fit every item type. */
        GENERAL(Items.DIRT),
        /** A pseudo-filter over the curse tag. */
        CURSE(null);

        /** The stack the tile draws and enchantments are tested against. */
        final ItemStack icon;

        /**
         * CURSE passes null and gets an empty stack; its tile draws an effect icon instead, and
         * isItemType keeps it out of the supported-item test.
         */
        Filter(Item item) {
            icon = item == null ? ItemStack.EMPTY : new ItemStack(item);
        }

        /**
         * One bit per filter by declaration order, so SWORD is 1 and CURSE is 1 << 15; reordering
         * the constants changes both the bits and the tile positions.
         */
        int bit() {
            return 1 << ordinal();
        }

        /** True for the item categories, as opposed to general and curse. */
        boolean isItemType() {
            return this != GENERAL && this != CURSE;
        }

        /**
         * Builds the translation key from the lowercased constant name, e.g. FISHING_ROD becomes
         * the key ending in ".filter.fishing_rod".
         */
        Component label() {
            return Component.translatable("gui.spectral_enchantments.enchanting_index.filter."
                    + name().toLowerCase(Locale.ROOT));
        }
    }

    /** The item-type filters, used to tell "fits every type" (general) from "fits some of them". */
    private static final int ALL_ITEM_TYPES = (1 << Filter.GENERAL.ordinal()) - 1;

    /** One distinct enchanted book: a representative stack plus every place a copy sits. */
    private static final class Row {
        /** The representative stack, replaced (never mutated) when renaming swaps in a new stack. */
        ItemStack book;
        /**
         * Every shelf position holding a copy of this book; its size is the count shown on the row
         * and in the tooltip.
         */
        final List<EnchantingIndex.Location> locations;
        /** Hover name, or the first enchantment listing for an unnamed book. */
        String label;
        /**
         * Whether the book has a custom name; named labels are drawn in italics and prefill the
         * rename box.
         */
        boolean named;
        /** Lowercased label plus enchantment names, the search index. */
        String search;
        /** Filter bits this book's enchantments match. */
        int filters;
        /**
         * Set when any stored enchantment is in the curse tag; cursed rows get the curse row
         * sprite behind them.
         */
        boolean cursed;

        /**
         * Copies the locations into its own mutable list because finishRenaming appends another
         * row's locations when two rows merge.
         */
        Row(ItemStack book, List<EnchantingIndex.Location> locations) {
            this.book = book;
            this.locations = new ArrayList<>(locations);
        }
    }

    /**
     * Every distinct book, kept sorted by sortRows; only shown is filtered.
     */
    private final List<Row> rows = new ArrayList<>();
    /** {@link #rows} after the current search and filters, rebuilt by {@link #refilter}. */
    private final List<Row> shown = new ArrayList<>();
    /**
     * Whether the index was cut short; when true the footer reports EnchantingIndex.MAX_BOOKS
     * instead of the counts.
     */
    private final boolean truncated;
    /**
     * Passed unchanged to EnchantingIndexClient.mark when a row is picked.
     */
    private final Optional<Integer> dye;
    /**
     * Filter bits per enchantment, filled lazily by filtersFor so each enchantment is tested
     * against the item icons once per screen.
     */
    private final Map<Holder<Enchantment>, Integer> enchantmentFilters = new HashMap<>();

    /**
     * Total copies across all rows, summed in the constructor for the footer.
     */
    private int books;
    /**
     * Bitmask of the tiles the player has toggled on; zero means no filtering by tile.
     */
    private int selectedFilters;
    /**
     * Union of every row's filter bits, recomputed by refilter; tiles whose bit is missing here
     * are drawn faded and ignore unselecting clicks.
     */
    private int usedFilters;
    private String query = "";
    /**
     * Index into shown of the first visible row, kept within 0..maxScroll().
     */
    private int scroll;
    private boolean draggingScroll;

    private EditBox searchBox;
    private EditBox renameBox;
    /**
     * The row whose rename box is open, or null; non-null exactly while renameBox is non-null.
     */
    private Row renaming;

    /**
     * Layout values computed in init; they are zero until the first init.
     */
    private int left;
    private int top;
    private int pageHeight;
    private int listLeft;
    private int listTop;
    /**
     * How many rows fit in the list area; at least one even in a very short window.
     */
    private int visibleRows;

    /**
     * Each entry becomes a described row and its copies are added to books; sorting waits until
     * every row has its label, since the sort key is the label.
     */
    EnchantingIndexScreen(List<EnchantingIndex.Entry> entries, boolean truncated, Optional<Integer> dye) {
        super(Component.translatable("gui.spectral_enchantments.enchanting_index.title"));
        this.truncated = truncated;
        this.dye = dye;
        for (EnchantingIndex.Entry entry : entries) {
            Row row = new Row(entry.book(), entry.locations());
            describe(row);
            this.rows.add(row);
            this.books += entry.locations().size();
        }
        sortRows();
    }

    /**
     * Returning false keeps the game running underneath while the index is open.
     */
    @Override
    public boolean isPauseScreen() {
        return false;
    }

    private static ResourceLocation sprite(String name) {
        return SpectralEnchantments.id("enchanting_index/" + name);
    }

    /** The hover tooltip reads as more of the parchment. */
    static void onTooltipColor(RenderTooltipEvent.Color event) {
        // Recolors tooltips only while the current screen is an EnchantingIndexScreen, leaving
        // every other screen's tooltips alone.
        if (Minecraft.getInstance().screen instanceof EnchantingIndexScreen) {
            event.setBackground(0xF02A1C10);
            event.setBorderStart(0xFF9A7A48);
            event.setBorderEnd(0xFF5A4022);
        }
    }

    @Override
    protected void init() {
        // Example: a 300-high window gives pageHeight min(256, 284) = 256, top (300 - 256) / 2 =
        // 22 and listTop 126.
        this.pageHeight = Math.min(PAGE_MAX_HEIGHT, this.height - MARGIN);
        this.left = (this.width - PAGE_WIDTH) / 2;
        this.top = (this.height - this.pageHeight) / 2;
        this.listLeft = this.left + MARGIN;
        this.listTop = this.top + 104;
        // The page grows with the window (so the list can use it); the scissor clips whatever fits.
        this.visibleRows = Math.max(1, (this.top + this.pageHeight - 26 - this.listTop) / ROW_HEIGHT);

        // The box is borderless and starts just after the drawn search label.
        int searchLabelWidth = this.font.width(Component.translatable("gui.spectral_enchantments.enchanting_index.search"));
        // The box takes the rest of the list width after the label, so label and box together span
        // LIST_WIDTH.
        this.searchBox = new EditBox(this.font, this.listLeft + searchLabelWidth + 4, this.top + 35,
                LIST_WIDTH - searchLabelWidth - 4, 10,
                Component.translatable("gui.spectral_enchantments.enchanting_index.search"));
        this.searchBox.setBordered(false);
        this.searchBox.setTextColor(INK);
        this.searchBox.setTextShadow(false);
        // Restoring query from the field keeps the search text across re-inits such as a window
        // resize; the responder is set afterwards, so this setValue does not refilter by itself.
        this.searchBox.setMaxLength(50);
        this.searchBox.setValue(this.query);
        // Every keystroke in the search box updates query and refilters immediately.
        this.searchBox.setResponder(value -> {
            this.query = value;
            refilter();
        });
        addWidget(this.searchBox);
        setInitialFocus(this.searchBox);
        // Re-init drops any rename in progress, since the edit box's position came from the old
        // layout.
        this.renameBox = null;
        this.renaming = null;
        // Recomputes shown and clamps scroll, because visibleRows may have changed with the window
        // size.
        refilter();
    }

    private int listBottom() {
        return this.listTop + this.visibleRows * ROW_HEIGHT;
    }

    /**
     * Column from the filter ordinal; e.g. ordinal 9 (FISHING_ROD) is column 1, at listLeft + 22.
     */
    private int tileX(int filter) {
        return this.listLeft + (filter % TILES_PER_ROW) * (TILE_SIZE + TILE_GAP);
    }

    /**
     * Row from the filter ordinal; ordinals 0 to 7 sit at top + 52, ordinals 8 to 15 at top + 74.
     */
    private int tileY(int filter) {
        return this.top + 52 + (filter / TILES_PER_ROW) * (TILE_SIZE + TILE_GAP);
    }

    /** The scrollbar sits just right of the list's right edge. */
    private int scrollX() {
        return this.listLeft + LIST_WIDTH + 3;
    }

    /**
     * The largest first-row index that still fills the list; e.g. 20 shown rows and 7 visible give
     * 13, and fewer rows than fit give 0.
     */
    private int maxScroll() {
        return Math.max(0, this.shown.size() - this.visibleRows);
    }

    private void describe(Row row) {
        // Books without stored enchantments yield an empty list, which leaves filters at 0 and
        // falls back to the item's hover name for the label.
        ItemEnchantments stored = row.book.getOrDefault(DataComponents.STORED_ENCHANTMENTS, ItemEnchantments.EMPTY);
        // Copied into a list so it can be sorted without touching the stack's component.
        List<Object2IntMap.Entry<Holder<Enchantment>>> enchantments = new ArrayList<>(stored.entrySet());
        // Standard listing order: regular enchantments alphabetical, curses after them.
        enchantments.sort(Comparator.comparing((Object2IntMap.Entry<Holder<Enchantment>> entry) ->
                        entry.getKey().is(EnchantmentTags.CURSE))
                .thenComparing(entry -> entry.getKey().value().description().getString()));

        // Each enchantment name is followed by a newline so neighbouring names do not run together
        // into one matching word.
        StringBuilder search = new StringBuilder();
        row.filters = 0;
        row.cursed = false;
        for (Object2IntMap.Entry<Holder<Enchantment>> entry : enchantments) {
            search.append(entry.getKey().value().description().getString()).append('\n');
            row.filters |= filtersFor(entry.getKey());
            row.cursed |= entry.getKey().is(EnchantmentTags.CURSE);
        }

        // A custom name wins over the enchantment listing; the label then becomes the search
        // text's last part.
        row.named = row.book.has(DataComponents.CUSTOM_NAME);
        if (row.named) {
            row.label = row.book.getHoverName().getString();
        } else if (enchantments.isEmpty()) {
            row.label = row.book.getHoverName().getString();
        } else {
            // Example: Sharpness V, Unbreaking III and Curse of Vanishing sort to Sharpness first
            // with the curse last, so the label is "Sharpness V" plus the "more" text with 2.
            Object2IntMap.Entry<Holder<Enchantment>> first = enchantments.getFirst();
            row.label = Enchantment.getFullname(first.getKey(), first.getIntValue()).getString();
            if (enchantments.size() > 1) {
                row.label += " " + Component.translatable("gui.spectral_enchantments.enchanting_index.more",
                        enchantments.size() - 1).getString();
            }
        }
        search.append(row.label);
        // Lowercased once here so refilter only needs to lowercase the query.
        row.search = search.toString().toLowerCase(Locale.ROOT);
    }

    /** The filter bits an enchantment matches, cached per enchantment. */
    private int filtersFor(Holder<Enchantment> enchantment) {
        // Bits depend only on the enchantment, so the cache stays valid when a row is renamed or
        // re-described.
        return this.enchantmentFilters.computeIfAbsent(enchantment, holder -> {
            int bits = 0;
            for (Filter filter : Filter.values()) {
                // Item-type tiles test the enchantment against the tile's own diamond or plain
                // icon stack.
                if (filter.isItemType() && holder.value().isSupportedItem(filter.icon)) {
                    bits |= filter.bit();
                }
            }
            // GENERAL is set only when all 14 item-type bits are set, e.g. an enchantment
            // supported on everything but the mace does not count as general.
            if (bits == ALL_ITEM_TYPES) {
                bits |= Filter.GENERAL.bit();
            }
            if (holder.is(EnchantmentTags.CURSE)) {
                bits |= Filter.CURSE.bit();
            }
            return bits;
        });
    }

    /**
     * Case-insensitive by label; rows with equal labels put the one with more copies first, since
     * the key is the negated count.
     */
    private void sortRows() {
        this.rows.sort(Comparator.comparing((Row row) -> row.label.toLowerCase(Locale.ROOT))
                .thenComparing(row -> -row.locations.size()));
    }

    private void refilter() {
        // The union covers all rows, not just those matching the search, so typing a query never
        // fades tiles.
        this.usedFilters = 0;
        for (Row row : this.rows) {
            this.usedFilters |= row.filters;
        }
        this.shown.clear();
        String needle = this.query.strip().toLowerCase(Locale.ROOT);
        for (Row row : this.rows) {
            // Selected tiles combine with OR: a row passes if it matches any selected filter.
            if (this.selectedFilters != 0 && (row.filters & this.selectedFilters) == 0) {
                continue;
            }
            if (!needle.isEmpty() && !row.search.contains(needle)) {
                continue;
            }
            this.shown.add(row);
        }
        // Pulls scroll back when the filtered list shrank, e.g. from 10 to 0 when only 3 rows
        // remain under 7 visible.
        this.scroll = Math.clamp(this.scroll, 0, maxScroll());
    }

    /**
     * Returns an index into shown, or -1 outside the list area or below the last shown row.
     */
    private int rowAt(double mouseX, double mouseY) {
        if (mouseX < this.listLeft || mouseX >= this.listLeft + LIST_WIDTH
                || mouseY < this.listTop || mouseY >= listBottom()) {
            return -1;
        }
        // Example: with scroll 4, a click 40 pixels below listTop falls in visible row 2, so index
        // 6.
        int index = this.scroll + (int) ((mouseY - this.listTop) / ROW_HEIGHT);
        return index < this.shown.size() ? index : -1;
    }

    /**
     * Returns the hovered filter's ordinal, or -1 when the point is on no tile.
     */
    private int tileAt(double mouseX, double mouseY) {
        for (Filter filter : Filter.values()) {
            int x = tileX(filter.ordinal());
            int y = tileY(filter.ordinal());
            if (mouseX >= x && mouseX < x + TILE_SIZE && mouseY >= y && mouseY < y + TILE_SIZE) {
                return filter.ordinal();
            }
        }
        return -1;
    }

    @Override
    public void render(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        // Screen.render runs first so its background and widgets lie under the page sprite drawn
        // next.
        super.render(graphics, mouseX, mouseY, partialTick);
        graphics.blitSprite(PAGE, this.left, this.top, PAGE_WIDTH, this.pageHeight);

        // Title and divider.
        graphics.drawString(this.font, this.title,
                this.left + (PAGE_WIDTH - this.font.width(this.title)) / 2, this.top + 12, INK, false);
        graphics.blitSprite(DIVIDER, this.left + (PAGE_WIDTH - DIVIDER_WIDTH) / 2, this.top + 23,
                DIVIDER_WIDTH, DIVIDER_HEIGHT);

        // Search row.
        Component searchLabel = Component.translatable("gui.spectral_enchantments.enchanting_index.search");
        graphics.drawString(this.font, searchLabel, this.listLeft, this.top + 35, FADED_INK, false);
        graphics.hLine(this.searchBox.getX() - 1, this.listLeft + LIST_WIDTH - 1, this.top + 46, FADED_INK);
        // The hint is drawn only while the box is empty, standing in for a placeholder on the
        // borderless box.
        if (this.searchBox.getValue().isEmpty()) {
            graphics.drawString(this.font,
                    Component.translatable("gui.spectral_enchantments.enchanting_index.search_hint")
                            .withStyle(ChatFormatting.ITALIC),
                    this.searchBox.getX(), this.top + 35, 0x997A5C3A, false);
        }
        this.searchBox.render(graphics, mouseX, mouseY, partialTick);

        // Filter tiles; an unused tile gets a wash drawn above its icon.
        int hoveredTile = this.renaming == null ? tileAt(mouseX, mouseY) : -1;
        for (Filter filter : Filter.values()) {
            int x = tileX(filter.ordinal());
            int y = tileY(filter.ordinal());
            boolean selected = (this.selectedFilters & filter.bit()) != 0;
            boolean used = (this.usedFilters & filter.bit()) != 0;
            // The hover sprite shows only on used tiles; a selected tile keeps the selected sprite
            // even when hovered.
            graphics.blitSprite(selected ? TILE_SELECTED
                    : used && hoveredTile == filter.ordinal() ? TILE_HOVER : TILE,
                    x, y, TILE_SIZE, TILE_SIZE);
            if (filter == Filter.CURSE) {
                // The curse tile shows the Cursed effect icon.
                graphics.blit(x + 2, y + 2, 0, 16, 16,
                        this.minecraft.getMobEffectTextures().get(ModEffects.CURSED));
            } else {
                graphics.renderItem(filter.icon, x + 2, y + 2);
            }
            if (!used) {
                // A tile whose enchantments no listed book has: faded like a disabled slot.
                graphics.pose().pushPose();
                // Moves the wash forward in depth so it lands over the item icon drawn just
                // before, rather than behind it.
                graphics.pose().translate(0.0F, 0.0F, 200.0F);
                graphics.fill(x + 1, y + 1, x + TILE_SIZE - 1, y + TILE_SIZE - 1, UNUSED_TILE_WASH);
                graphics.pose().popPose();
            }
        }

        // The table below the second divider.
        graphics.blitSprite(DIVIDER, this.left + (PAGE_WIDTH - DIVIDER_WIDTH) / 2, this.top + 96,
                DIVIDER_WIDTH, DIVIDER_HEIGHT);
        // No row hover while renaming or dragging the thumb, so no hover wash or row tooltip
        // appears then.
        int hoveredRow = this.renaming == null && !this.draggingScroll ? rowAt(mouseX, mouseY) : -1;
        renderRows(graphics, hoveredRow);
        renderScrollBar(graphics);
        renderFooter(graphics);

        // Drawn last so the editing row's label sits on top of parchment.
        if (this.renameBox != null) {
            this.renameBox.render(graphics, mouseX, mouseY, partialTick);
        }

        // A row tooltip takes precedence; rows and tiles do not overlap, so at most one of them is
        // hovered.
        if (hoveredRow >= 0) {
            renderRowTooltip(graphics, this.shown.get(hoveredRow), mouseX, mouseY);
        } else if (hoveredTile >= 0) {
            Filter filter = Filter.values()[hoveredTile];
            if ((this.usedFilters & filter.bit()) != 0) {
                graphics.renderTooltip(this.font, filter.label(), mouseX, mouseY);
            } else {
                // Unused tiles add a gray second line explaining that no listed book matches.
                graphics.renderComponentTooltip(this.font, List.of(filter.label(),
                        Component.translatable("gui.spectral_enchantments.enchanting_index.filter_unused")
                                .withStyle(ChatFormatting.GRAY)), mouseX, mouseY);
            }
        }
    }

    private void renderRows(GuiGraphics graphics, int hoveredRow) {
        // Distinguishes an index with no books at all from a search or filter that excluded every
        // row.
        if (this.shown.isEmpty()) {
            Component empty = Component.translatable(this.rows.isEmpty()
                    ? "gui.spectral_enchantments.enchanting_index.empty"
                    : "gui.spectral_enchantments.enchanting_index.no_match").withStyle(ChatFormatting.ITALIC);
            graphics.drawString(this.font, empty,
                    this.left + (PAGE_WIDTH - this.font.width(empty)) / 2, this.listTop + 8, FADED_INK, false);
            return;
        }
        // Clips drawing to the list rectangle so labels and sprites cannot spill over the footer
        // or scrollbar.
        graphics.enableScissor(this.listLeft, this.listTop, this.listLeft + LIST_WIDTH, listBottom());
        for (int i = 0; i < this.visibleRows; i++) {
            int index = this.scroll + i;
            if (index >= this.shown.size()) {
                break;
            }
            Row row = this.shown.get(index);
            int y = this.listTop + i * ROW_HEIGHT;
            // The curse sprite goes down before the edit or hover wash so the wash tints it.
            if (row.cursed) {
                graphics.blitSprite(CURSE_ROW, this.listLeft, y, LIST_WIDTH, ROW_HEIGHT);
            }
            if (row == this.renaming) {
                graphics.fill(this.listLeft, y, this.listLeft + LIST_WIDTH, y + ROW_HEIGHT, EDIT_WASH);
            } else if (index == hoveredRow) {
                graphics.fill(this.listLeft, y, this.listLeft + LIST_WIDTH, y + ROW_HEIGHT, HOVER_WASH);
            }
            graphics.renderItem(row.book, this.listLeft + 1, y + 1);

            // The count is right-aligned 2 pixels in from the list edge; its x position bounds the
            // label room and the leader dots.
            String count = "×" + row.locations.size();
            int countX = this.listLeft + LIST_WIDTH - 2 - this.font.width(count);
            graphics.drawString(this.font, count, countX, y + 5, FADED_INK, false);

            if (row == this.renaming) {
                // The live edit box draws its own text; a line stands in for the label.
                graphics.hLine(this.listLeft + 19, countX - 4, y + 14, FADED_INK);
                continue;
            }
            int labelX = this.listLeft + 20;
            // Example: LIST_WIDTH 174 and a count 10 wide put countX at listLeft + 162, leaving
            // 162 - 6 - 20 = 136 pixels for the label.
            int room = countX - 6 - labelX;
            String label = row.label;
            if (this.font.width(label) > room) {
                // Cuts the label to the width left after reserving space for the ellipsis, so text
                // plus ellipsis fits the room.
                label = this.font.plainSubstrByWidth(label, room - this.font.width("…")) + "…";
            }
            Component text = row.named
                    ? Component.literal(label).withStyle(ChatFormatting.ITALIC)
                    : Component.literal(label);
            int labelEnd = labelX + this.font.width(text);
            graphics.drawString(this.font, text, labelX, y + 5, INK, false);
            // Faint leader dots linking the name to its count.
            for (int x = labelEnd + 3; x < countX - 3; x += 3) {
                graphics.fill(x, y + 12, x + 1, y + 13, FADED_INK);
            }
        }
        graphics.disableScissor();
    }

    private void renderScrollBar(GuiGraphics graphics) {
        // Nothing is drawn when every shown row fits, which also keeps the divisions below from
        // dividing by zero.
        int max = maxScroll();
        if (max == 0) {
            return;
        }
        int x = scrollX();
        int trackHeight = listBottom() - this.listTop;
        graphics.vLine(x + SCROLL_WIDTH / 2, this.listTop - 1, listBottom(), FADED_INK);
        // Example: track 126, 7 visible rows and 20 shown give a thumb of 126 * 7 / 20 = 44
        // pixels.
        int thumbHeight = Math.max(MIN_THUMB, trackHeight * this.visibleRows / this.shown.size());
        // The thumb's top moves over trackHeight - thumbHeight in proportion to scroll / max; with
        // the numbers above and scroll 13 of 13 it sits at listTop + 82.
        int thumbY = this.listTop + (trackHeight - thumbHeight) * this.scroll / max;
        graphics.blitSprite(SCROLL_THUMB, x, thumbY, SCROLL_WIDTH, thumbHeight);
    }

    private void renderFooter(GuiGraphics graphics) {
        // When truncated, the footer shows the cap instead of the counts; otherwise it shows total
        // copies and distinct books.
        Component footer = truncated
                ? Component.translatable("gui.spectral_enchantments.enchanting_index.truncated",
                        EnchantingIndex.MAX_BOOKS)
                : Component.translatable("gui.spectral_enchantments.enchanting_index.footer",
                        this.books, this.rows.size());
        graphics.drawString(this.font, footer,
                this.left + (PAGE_WIDTH - this.font.width(footer)) / 2, this.top + this.pageHeight - 23,
                FADED_INK, false);
    }

    private void renderRowTooltip(GuiGraphics graphics, Row row, int mouseX, int mouseY) {
        // Starts from the book's normal item tooltip, then appends the copy cost line when there
        // is one, the shelved count and the usage hint.
        List<Component> lines = new ArrayList<>(Screen.getTooltipFromItem(this.minecraft, row.book));
        Component copyCost = copyCost(row.book);
        if (copyCost != null) {
            lines.add(copyCost);
        }
        int copies = row.locations.size();
        lines.add(Component.translatable(copies == 1
                        ? "gui.spectral_enchantments.enchanting_index.shelved.one"
                        : "gui.spectral_enchantments.enchanting_index.shelved.many", copies)
                .withStyle(ChatFormatting.GOLD));
        lines.add(Component.translatable("gui.spectral_enchantments.enchanting_index.hint")
                .withStyle(ChatFormatting.DARK_GRAY));
        // Passing the stack lets the tooltip event see which item is described, which is when
        // onTooltipColor applies its colours.
        graphics.renderComponentTooltip(this.font, lines, mouseX, mouseY, row.book);
    }

    /** The copy cost line for a single-enchantment book, or null when copying doesn't apply. */
    @Nullable
    private static Component copyCost(ItemStack book) {
        // Only books with exactly one stored enchantment, with copying enabled in the config, get
        // a line.
        ItemEnchantments stored = book.getOrDefault(DataComponents.STORED_ENCHANTMENTS, ItemEnchantments.EMPTY);
        if (!SpectralConfig.STUDY.copyingEnabled() || stored.size() != 1) {
            return null;
        }
        Holder<Enchantment> enchantment = stored.keySet().iterator().next();
        // A forbidden enchantment shows a gray "uncopyable" line instead of a cost.
        if (EnchantmentStudy.isForbidden(enchantment, StudyMode.COPYING)) {
            return Component.translatable("gui.spectral_enchantments.enchanting_index.uncopyable")
                    .withStyle(ChatFormatting.GRAY);
        }
        // The cost comes from EnchantmentStudy.xpCost with the configured copying cost and
        // treasure multiplier.
        return Component.translatable("gui.spectral_enchantments.enchanting_index.copy_cost",
                        EnchantmentStudy.xpCost(enchantment, SpectralConfig.STUDY.copyingXpCost(),
                                SpectralConfig.STUDY.treasureMultiplier()))
                .withStyle(ChatFormatting.GREEN);
    }

    @Override
    public boolean mouseClicked(double mouseX, double mouseY, int button) {
        // While an edit is open, no tile, scrollbar or row receives clicks.
        if (this.renameBox != null) {
            // Clicks land only inside the edit field; anywhere else abandons the edit.
            if (this.renameBox.isMouseOver(mouseX, mouseY)) {
                return this.renameBox.mouseClicked(mouseX, mouseY, button);
            }
            // A click outside the box cancels the edit without sending a rename, and the click is
            // consumed.
            stopRenaming();
            return true;
        }
        int tile = tileAt(mouseX, mouseY);
        if (tile >= 0 && button == 0) {
            int bit = Filter.values()[tile].bit();
            // Unused tiles ignore clicks unless selected, so a selection can still be cleared.
            if ((this.usedFilters & bit) != 0 || (this.selectedFilters & bit) != 0) {
                // XOR toggles the tile; the sound plays only when the selection actually changed.
                this.selectedFilters ^= bit;
                refilter();
                this.minecraft.getSoundManager().play(
                        SimpleSoundInstance.forUI(SoundEvents.UI_BUTTON_CLICK, 1.0F));
            }
            // Left clicks on a tile are consumed even when ignored, so they never reach rows or
            // the parent screen.
            return true;
        }
        int x = scrollX();
        // The grab area is the track widened by 1 pixel on each side, and only exists while the
        // list can scroll.
        if (button == 0 && maxScroll() > 0
                && mouseX >= x - 1 && mouseX < x + SCROLL_WIDTH + 1
                && mouseY >= this.listTop && mouseY < listBottom()) {
            this.draggingScroll = true;
            scrollTo(mouseY);
            return true;
        }
        // Left picks the row, right starts renaming it; other buttons fall through to Screen.
        int index = rowAt(mouseX, mouseY);
        if (index >= 0) {
            Row row = this.shown.get(index);
            if (button == 0) {
                pick(row);
                return true;
            }
            if (button == 1) {
                startRenaming(row, index);
                return true;
            }
        }
        return super.mouseClicked(mouseX, mouseY, button);
    }

    @Override
    public boolean mouseReleased(double mouseX, double mouseY, int button) {
        // Ends a thumb drag on any button release, wherever the mouse is.
        this.draggingScroll = false;
        return super.mouseReleased(mouseX, mouseY, button);
    }

    @Override
    public boolean mouseDragged(double mouseX, double mouseY, int button, double dragX, double dragY) {
        if (this.draggingScroll) {
            scrollTo(mouseY);
            return true;
        }
        return super.mouseDragged(mouseX, mouseY, button, dragX, dragY);
    }

    @Override
    public boolean mouseScrolled(double mouseX, double mouseY, double scrollX, double scrollY) {
        if (this.renameBox != null) {
            // Keep the scroll from sliding the list out from under the open edit.
            return true;
        }
        // Each scroll event moves exactly one row regardless of its magnitude; scrolling up
        // (positive scrollY) moves toward the top.
        this.scroll = Math.clamp(this.scroll - (int) Math.signum(scrollY), 0, maxScroll());
        return true;
    }

    private void scrollTo(double mouseY) {
        int trackHeight = listBottom() - this.listTop;
        // Same thumb size as renderScrollBar, with the divisors kept at least 1 in case nothing is
        // shown.
        int thumbHeight = Math.max(MIN_THUMB, trackHeight * this.visibleRows / Math.max(1, this.shown.size()));
        // Places the thumb's centre under the cursor; example: track 126, thumb 44, cursor 63
        // below listTop gives (63 - 22) / 82 = 0.5, and with maxScroll 13 Math.round(6.5) gives
        // scroll 7.
        double fraction = (mouseY - this.listTop - thumbHeight / 2.0) / Math.max(1, trackHeight - thumbHeight);
        // The fraction runs below 0 or above 1 near the track's ends, so the clamp pins scroll to
        // the first or last position.
        this.scroll = Math.clamp(Math.round(fraction * maxScroll()), 0, maxScroll());
    }

    @Override
    public boolean keyPressed(int keyCode, int scanCode, int modifiers) {
        if (this.renameBox != null) {
            if (keyCode == GLFW.GLFW_KEY_ENTER || keyCode == GLFW.GLFW_KEY_KP_ENTER) {
                // Enter or keypad Enter commits the new name; Escape cancels it.
                finishRenaming();
            } else if (keyCode == GLFW.GLFW_KEY_ESCAPE) {
                stopRenaming();
            } else {
                this.renameBox.keyPressed(keyCode, scanCode, modifiers);
            }
            // Consume everything while editing: Escape must not close the screen, and the inventory
            // key must not close it out from under a half-typed name.
            return true;
        }
        return super.keyPressed(keyCode, scanCode, modifiers);
    }

    private void pick(Row row) {
        // Marks every shelf position of the row, using the dye the screen was opened with.
        EnchantingIndexClient.mark(row.locations, this.dye);
        this.minecraft.getSoundManager().play(SimpleSoundInstance.forUI(SoundEvents.BOOK_PAGE_TURN, 1.0F));
        if (this.minecraft.player != null) {
            int copies = row.locations.size();
            // The boolean true sends the message to the action bar rather than the chat.
            this.minecraft.player.displayClientMessage(Component.translatable(copies == 1
                            ? "gui.spectral_enchantments.enchanting_index.marked.one"
                            : "gui.spectral_enchantments.enchanting_index.marked.many", copies), true);
        }
        // Closes the index once the locations are marked.
        onClose();
    }

    private void startRenaming(Row row, int index) {
        // Positions the box on the row's visible line; scrolling is blocked during the edit, so it
        // stays aligned with the row.
        int y = this.listTop + (index - this.scroll) * ROW_HEIGHT;
        String count = "×" + row.locations.size();
        int labelX = this.listLeft + 20;
        // Uses the same label and count positions as renderRows, so the box covers the label space
        // between the icon and the count.
        int countX = this.listLeft + LIST_WIDTH - 2 - this.font.width(count);
        this.renameBox = new EditBox(this.font, labelX, y + 5, countX - 4 - labelX, 10,
                Component.translatable("gui.spectral_enchantments.enchanting_index.rename"));
        this.renameBox.setBordered(false);
        this.renameBox.setTextColor(INK);
        this.renameBox.setTextShadow(false);
        this.renameBox.setMaxLength(50);
        // Unnamed books start with an empty field, since their label is the enchantment listing
        // rather than a name.
        this.renameBox.setValue(row.named ? row.label : "");
        this.renaming = row;
        addWidget(this.renameBox);
        // Focuses the box both as the screen's focused child and in its own state, so typing goes
        // into it.
        setFocused(this.renameBox);
        this.renameBox.setFocused(true);
    }

    /**
     * Shared by cancel and commit; focus returns to the search box.
     */
    private void stopRenaming() {
        if (this.renameBox != null) {
            removeWidget(this.renameBox);
        }
        this.renameBox = null;
        this.renaming = null;
        setFocused(this.searchBox);
    }

    private void finishRenaming() {
        // The row is captured before stopRenaming clears renaming.
        Row row = this.renaming;
        String name = this.renameBox.getValue().strip();
        stopRenaming();
        // An unchanged name, or blank input on an unnamed book, sends nothing.
        if (row == null || name.equals(row.named ? row.label : "")) {
            return;
        }
        // The payload carries the book as it was before renaming, since row.book is only replaced
        // afterwards.
        PacketDistributor.sendToServer(
                new EnchantingIndexRenamePayload(List.copyOf(row.locations), row.book, name));
        // Optimistic local update.
        ItemStack renamed = row.book.copy();
        // Blank input on a named book removes the custom name, returning the label to the
        // enchantment listing.
        if (name.isEmpty()) {
            renamed.remove(DataComponents.CUSTOM_NAME);
        } else {
            renamed.set(DataComponents.CUSTOM_NAME, Component.literal(name));
        }
        row.book = renamed;
        // Recomputes label, search text and flags for the new stack; the cached filter bits still
        // apply.
        describe(row);
        // Merge into another row that now holds the same book.
        for (Row other : this.rows) {
            // If another row now holds an identical stack, its list takes this row's copies and
            // this row is dropped; the loop breaks straight after the removal, so it never
            // iterates a changed list.
            if (other != row && ItemStack.isSameItemSameComponents(other.book, row.book)) {
                other.locations.addAll(row.locations);
                this.rows.remove(row);
                break;
            }
        }
        // The label changed, so rows are re-sorted, then shown, the tile usage and scroll are
        // recomputed.
        sortRows();
        refilter();
    }
}
