// Stand-in for Minecraft 1.21.1 (the host, not served here): only what this mod calls.
package net.minecraft.world.level.block;

import net.minecraft.core.Registry;
import net.minecraft.core.cauldron.CauldronInteraction;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.world.level.block.state.BlockBehaviour.Properties;
import net.minecraft.world.level.material.Fluids;

// The vanilla blocks the mod names and the jobs stand on; their items are in Items.
public class Blocks {
    public static final Block AIR = register("air", new Block(Properties.of().air().noCollission().replaceable().noLootTable().sound(SoundType.EMPTY)));
    public static final Block COBBLESTONE = register("cobblestone", new Block(Properties.of().strength(2, 6).requiresCorrectToolForDrops()));
    /**
     * The game's stone gives itself with Silk Touch; here it always gives cobblestone.
     */
    public static final Block STONE = register("stone", new Block(Properties.of().strength(1.5F, 6).requiresCorrectToolForDrops().dropsLike(COBBLESTONE)));
    public static final Block DIRT = register("dirt", new Block(Properties.of().strength(0.5F).sound(SoundType.GRAVEL)));
    public static final Block OAK_LOG = register("oak_log", new Block(Properties.of().strength(2).sound(SoundType.WOOD)));
    /**
     * Leaves drop nothing here; the game's loot table gives saplings, sticks or, with shears, the
     * leaves.
     */
    public static final Block OAK_LEAVES = register("oak_leaves", new Block(Properties.of().strength(0.2F).sound(SoundType.GRASS).noLootTable()));
    public static final Block BEDROCK = register("bedrock", new Block(Properties.of().strength(-1, 3600000).noLootTable()));
    public static final Block OBSIDIAN = register("obsidian", new Block(Properties.of().strength(50, 1200).requiresCorrectToolForDrops()));
    public static final Block WATER = register("water", new LiquidBlock(Fluids.WATER, Properties.of().noCollission().strength(100).replaceable().noLootTable()));
    public static final Block SNOW = register("snow", new SnowLayerBlock(Properties.of().strength(0.1F).requiresCorrectToolForDrops().noLootTable().sound(SoundType.SNOW)));
    public static final Block FIRE = register("fire", new FireBlock(Properties.of().noCollission().instabreak().replaceable().noLootTable()));
    public static final Block SOUL_FIRE = register("soul_fire", new FireBlock(Properties.of().noCollission().instabreak().replaceable().noLootTable()));
    public static final Block CANDLE = register("candle", new CandleBlock(Properties.of().strength(0.1F).sound(SoundType.CANDLE)));
    /**
     * Both campfires give their own item here; the game's drop charcoal or soul soil unless mined
     * with Silk Touch.
     */
    public static final Block CAMPFIRE = register("campfire", new CampfireBlock(Properties.of().strength(2).sound(SoundType.WOOD)));
    public static final Block SOUL_CAMPFIRE = register("soul_campfire", new CampfireBlock(Properties.of().strength(2).sound(SoundType.WOOD)));
    public static final Block LECTERN = register("lectern", new LecternBlock(Properties.of().strength(2.5F).sound(SoundType.WOOD)));
    public static final Block HONEY_BLOCK = register("honey_block", new Block(Properties.of()));
    /**
     * Gives itself here; the game's bookshelf gives three books without Silk Touch.
     */
    public static final Block BOOKSHELF = register("bookshelf", new Block(Properties.of().strength(1.5F).sound(SoundType.WOOD)));
    public static final Block CHISELED_BOOKSHELF = register("chiseled_bookshelf", new ChiseledBookShelfBlock(Properties.of().strength(1.5F).sound(SoundType.CHISELED_BOOKSHELF)));
    public static final Block ANVIL = register("anvil", new AnvilBlock(Properties.of().strength(5, 1200).requiresCorrectToolForDrops().sound(SoundType.ANVIL)));
    public static final Block CHIPPED_ANVIL = register("chipped_anvil", new AnvilBlock(Properties.of().strength(5, 1200).requiresCorrectToolForDrops().sound(SoundType.ANVIL)));
    public static final Block DAMAGED_ANVIL = register("damaged_anvil", new AnvilBlock(Properties.of().strength(5, 1200).requiresCorrectToolForDrops().sound(SoundType.ANVIL)));
    public static final Block NETHER_WART_BLOCK = register("nether_wart_block", new Block(Properties.of().strength(1).sound(SoundType.NETHER_WART)));
    public static final Block CAULDRON = register("cauldron", new Block(Properties.of().strength(2).requiresCorrectToolForDrops()));
    public static final Block WATER_CAULDRON = register("water_cauldron", new LayeredCauldronBlock(CauldronInteraction.WATER, Properties.of().strength(2).requiresCorrectToolForDrops()));
    public static final Block SCULK = register("sculk", new DropExperienceBlock(1, Properties.of().strength(0.2F)));

    private static Block register(String name, Block block) { return Registry.register(BuiltInRegistries.BLOCK, name, block); }
}
