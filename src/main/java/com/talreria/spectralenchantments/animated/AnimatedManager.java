package com.talreria.spectralenchantments.animated;

import com.talreria.spectralenchantments.ModEnchantments;
import com.talreria.spectralenchantments.ModEntities;
import com.talreria.spectralenchantments.SpectralConfig;
import com.talreria.spectralenchantments.StackCooldowns;
import com.talreria.spectralenchantments.catapult.CatapultedWeapon;

import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.WeakHashMap;

import javax.annotation.Nullable;

import net.minecraft.core.Direction;
import net.minecraft.core.Holder;
import net.minecraft.core.component.DataComponents;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.util.StringUtil;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.damagesource.DamageTypes;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.decoration.ArmorStand;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.projectile.AbstractArrow;
import net.minecraft.world.inventory.AnvilMenu;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.enchantment.Enchantment;
import net.minecraft.world.item.enchantment.EnchantmentEffectComponents;
import net.minecraft.world.item.enchantment.EnchantmentHelper;
import net.minecraft.world.item.enchantment.ItemEnchantments;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;
import net.neoforged.bus.api.ICancellableEvent;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.neoforge.common.util.FakePlayer;
import net.neoforged.neoforge.event.AnvilUpdateEvent;
import net.neoforged.neoforge.event.TagsUpdatedEvent;
import net.neoforged.neoforge.event.entity.EntityLeaveLevelEvent;
import net.neoforged.neoforge.event.entity.ProjectileImpactEvent;
import net.neoforged.neoforge.event.entity.living.LivingDamageEvent;
import net.neoforged.neoforge.event.entity.living.LivingDeathEvent;
import net.neoforged.neoforge.event.entity.living.LivingEquipmentChangeEvent;
import net.neoforged.neoforge.event.entity.living.LivingExperienceDropEvent;
import net.neoforged.neoforge.event.entity.player.AttackEntityEvent;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;
import net.neoforged.neoforge.event.entity.player.PlayerInteractEvent;
import net.neoforged.neoforge.event.tick.LevelTickEvent;
import net.neoforged.neoforge.event.tick.PlayerTickEvent;

/**
 * Events and lifecycle for animated weapon entities.
 */
public final class AnimatedManager {

    private AnimatedManager() {
    }

    /**
     * Armour stands scan for targets every this many ticks.
     */
    private static final int STAND_SCAN_INTERVAL = 10;

    /**
     * Guard entities spawned for armour stands.
     */
    private static final Map<ArmorStand, AnimatedWeaponEntity> GUARDS = Collections.synchronizedMap(new WeakHashMap<>());

    /**
     * Player companions and deployed weapons.
     */
    private static final Map<Player, AnimatedWeaponEntity> COMPANIONS = Collections.synchronizedMap(new WeakHashMap<>());
    private static final Map<Player, AnimatedWeaponEntity> DEPLOYED = Collections.synchronizedMap(new WeakHashMap<>());

    /**
     * Weapons that killed a mob, so the mob's experience drop goes to mending them.
     */
    private static final Map<LivingEntity, ItemStack> MENDING = Collections.synchronizedMap(new WeakHashMap<>());

    /**
     * Equipped armour stands, so each tick avoids scanning all loaded entities.
     */
    private static final Set<ArmorStand> ARMED_STANDS = Collections.newSetFromMap(new WeakHashMap<>());

    /**
     * Enchanted thrown weapons that hit a block, checked over the next few ticks for coming to rest.
     */
    private static final Map<AbstractArrow, Integer> LANDING = new WeakHashMap<>();
    private static final int LANDING_TICKS = 3;


    /**
     * Whether this player is a real one and not a {@link FakePlayer}.
     */
    private static boolean isRealPlayer(Player player) {
        // Fake players fail this check, so they never get a companion or count as the owner
        // striking.
        return player instanceof ServerPlayer && !(player instanceof FakePlayer);
    }

    /**
     * Updates each real player's companion every tick.
     */
    @SubscribeEvent
    public static void onPlayerTick(PlayerTickEvent.Post event) {
        if (isRealPlayer(event.getEntity())) {
            tickCompanion(event.getEntity());
        }
    }

    /**
     * Points the companion at whatever its owner strikes.
     */
    @SubscribeEvent
    public static void onLivingDamaged(LivingDamageEvent.Post event) {
        DamageSource source = event.getSource();
        // Hits made by an animated weapon and thorns damage do not count as the owner striking, so
        // the companion does not retarget on its own hits or on retaliation.
        if (source.getEntity() instanceof Player player
                && isRealPlayer(player)
                && !(source.getDirectEntity() instanceof AnimatedWeaponEntity)
                && !source.is(DamageTypes.THORNS)) {
            ownerHit(player, event.getEntity());
        }
    }

    /**
     * The owner hit something, so that is what the companion goes for.
     *
     * <p>Returns whether the companion locked on.
     */
    public static boolean ownerHit(Player owner, LivingEntity victim) {
        AnimatedWeaponEntity companion = getCompanion(owner);
        return companion != null && companion.lockOn(victim);
    }

    /**
     * Leaving discards the companion entity so it does not linger.
     */
    @SubscribeEvent
    public static void onLoggedOut(PlayerEvent.PlayerLoggedOutEvent event) {
        // Discarded at once instead of recalled, since its owner is gone.
        AnimatedWeaponEntity companion = COMPANIONS.remove(event.getEntity());
        if (companion != null) {
            companion.discard();
        }
    }

    /**
     * Runs this player's companion for the tick, creating it or rebinding it to match their item.
     *
     * <p>Once created, the entity runs itself like any other. This only has to decide whether there
     * should be one at all and which item it shows.
     */
    public static void tickCompanion(Player player) {
        if (!(player.level() instanceof ServerLevel level)) {
            return;
        }

        AnimatedWeaponEntity companion = COMPANIONS.get(player);
        // A companion left in another level, after a dimension change for instance, is replaced
        // with one in the player's current level.
        if (companion != null && (companion.isRemoved() || companion.level() != level)) {
            if (!companion.isRemoved()) {
                companion.discard();
            }
            COMPANIONS.remove(player);
            companion = null;
        }

        // Sneaking, spectating, death or sleep stand the companion down.
        Animated.Selection selection = isSuppressed(player) ? null : select(player);

        if (selection == null) {
            if (companion != null) {
                // The companion stays in the map while recalled, so it can be rebound or cleared
                // on a later tick.
                companion.recall();
            }
            return;
        }

        // A different item recalls the old entity and spawns a new one on the same tick, so both
        // can exist for a short time.
        if (companion != null && !companion.showsSameItem(selection)) {
            companion.recall();
            COMPANIONS.remove(player);
            companion = null;
        }

        if (companion == null) {
            companion = new AnimatedWeaponEntity(ModEntities.ANIMATED_WEAPON.get(), level);
            companion.companion(player, selection);
            level.addFreshEntity(companion);
            // Registered only after being added to the level, so the map never holds an entity
            // that was not spawned.
            COMPANIONS.put(player, companion);
        } else {
            companion.rebind(selection);
            companion.claim();
        }
    }

    /**
     * Chooses which item the companion shows, caching the answer until the considered slots, the
     * selected slot or the deployed weapon change, or the cache gets too old.
     */
    @Nullable
    private static Animated.Selection select(Player player) {
        Inventory inventory = player.getInventory();
        AnimatedWeaponEntity deployed = DEPLOYED.get(player);
        // -1 stands for no live deployed weapon, matching the cache's starting value.
        int deployedId = deployed == null || deployed.isRemoved() ? -1 : deployed.getId();
        long now = player.level().getGameTime();

        SelectionCache cache = SELECTIONS.computeIfAbsent(player, p -> new SelectionCache());
        // Every input the selection depends on is compared here.
        boolean fresh = cache.time >= 0
                && now - cache.time < SELECTION_REFRESH_TICKS
                // Game time moving backwards invalidates the cache.
                && now >= cache.time
                && cache.selected == inventory.selected
                && cache.deployedId == deployedId
                // A result showing an empty stack is never reused.
                && (cache.result == null || !cache.result.stack().isEmpty());
        for (int i = 0; fresh && i < SELECTION_SLOTS; i++) {
            // Compares stack identity, so a different stack object in a slot refreshes the cache,
            // but a change made to the same stack in place is only seen once the cache ages out.
            fresh = cache.stacks[i] == inventory.getItem(selectionSlot(i));
        }

        if (!fresh) {
            for (int i = 0; i < SELECTION_SLOTS; i++) {
                cache.stacks[i] = inventory.getItem(selectionSlot(i));
            }
            cache.selected = inventory.selected;
            cache.deployedId = deployedId;
            cache.time = now;
            // The deployed item is passed over, which is why the deployed weapon's id is part of
            // the cache key.
            cache.result = Animated.select(player, stack -> isOut(player, stack));
        }

        return cache.result;
    }

    /**
     * Maps an index within the considered slots to its inventory slot: the hotbar, then the
     * offhand.
     */
    private static int selectionSlot(int i) {
        // With a hotbar of 9, indices 0 to 8 are the hotbar slots and 9 is the offhand.
        return i < Inventory.getSelectionSize() ? i : Inventory.SLOT_OFFHAND;
    }

    /**
     * The cached companion selection for each player.
     */
    private static final Map<Player, SelectionCache> SELECTIONS = Collections.synchronizedMap(new WeakHashMap<>());

    /**
     * How many ticks a cached selection is reused at most.
     */
    private static final int SELECTION_REFRESH_TICKS = 20;

    /**
     * Tags can change which items qualify, so cached selections are dropped.
     */
    @SubscribeEvent
    public static void onTagsUpdated(TagsUpdatedEvent event) {
        SELECTIONS.clear();
    }

    /**
     * Whether the companion should stand down: sneaking, spectating, dead or sleeping.
     */
    private static boolean isSuppressed(Player player) {
        return player.isShiftKeyDown() || player.isSpectator()
                || !player.isAlive() || player.isSleeping();
    }

    /**
     * Whether this exact item is the one currently deployed.
     */
    private static boolean isOut(Player player, ItemStack stack) {
        AnimatedWeaponEntity deployed = DEPLOYED.get(player);
        return deployed != null && !deployed.isRemoved() && deployed.isAnimating(stack);
    }

    /**
     * This player's companion, if it is still alive.
     */
    @Nullable
    public static AnimatedWeaponEntity getCompanion(Player player) {
        AnimatedWeaponEntity companion = COMPANIONS.get(player);
        return companion == null || companion.isRemoved() ? null : companion;
    }

    /**
     * Lets the Animated enchantment be applied from an enchanted book to items that are not melee
     * weapons, if it is compatible with the item's existing enchantments.
     */
    @SubscribeEvent
    public static void onAnvilUpdate(AnvilUpdateEvent event) {
        ItemStack left = event.getLeft();
        ItemStack right = event.getRight();
        Player player = event.getPlayer();
        // Only an enchanted book on the right adds the enchantment; a book on the left is left to
        // the normal anvil handling.
        if (player == null || left.isEmpty() || !right.is(Items.ENCHANTED_BOOK)
                || left.is(Items.BOOK) || left.is(Items.ENCHANTED_BOOK)) {
            return;
        }
        // Melee weapons and excluded items are left to the normal anvil handling.
        if (Animated.isMeleeWeapon(left) || Animated.isExcluded(left)) {
            return;
        }

        Holder<Enchantment> enchantment = ModEnchantments.holder(
                player.level().registryAccess(), ModEnchantments.ANIMATED);
        if (enchantment == null || enchantment.is(ModEnchantments.DISABLED)) {
            return;
        }
        if (right.getOrDefault(DataComponents.STORED_ENCHANTMENTS, ItemEnchantments.EMPTY)
                .getLevel(enchantment) <= 0) {
            return;
        }

        ItemEnchantments existing = left.getOrDefault(DataComponents.ENCHANTMENTS, ItemEnchantments.EMPTY);
        // An item that already has the enchantment, or one holding an incompatible enchantment,
        // gets no output from here.
        if (existing.getLevel(enchantment) > 0
                || !EnchantmentHelper.isEnchantmentCompatible(existing.keySet(), enchantment)) {
            return;
        }

        ItemStack output = left.copy();
        // Always level 1, whatever level the book stores.
        EnchantmentHelper.updateEnchantments(output, e -> e.set(enchantment, 1));

        // The prior work costs of both inputs plus the enchantment's anvil cost. With costs of 3
        // and 1 and an anvil cost of 2 this is 6, and a rename makes it 7.
        int cost = left.getOrDefault(DataComponents.REPAIR_COST, 0)
                + right.getOrDefault(DataComponents.REPAIR_COST, 0)
                + enchantment.value().getAnvilCost();
        String name = event.getName();
        // A rename counts only when the name is not blank and differs from the item's current
        // name.
        if (name != null && !StringUtil.isBlank(name) && !name.equals(left.getHoverName().getString())) {
            output.set(DataComponents.CUSTOM_NAME, Component.literal(name));
            cost++;
        }
        // The new work cost grows from the larger of the two prior costs.
        output.set(DataComponents.REPAIR_COST, AnvilMenu.calculateIncreasedRepairCost(
                Math.max(left.getOrDefault(DataComponents.REPAIR_COST, 0),
                        right.getOrDefault(DataComponents.REPAIR_COST, 0))));

        event.setOutput(output);
        event.setCost(cost);
        // One book is consumed.
        event.setMaterialCost(1);
    }

    /**
     * Keeps the armed stands set accurate as gear moves.
     */
    @SubscribeEvent
    public static void onEquipmentChange(LivingEquipmentChangeEvent event) {
        if (!(event.getEntity() instanceof ArmorStand stand)
                || stand.level().isClientSide
                || event.getSlot().getType() != EquipmentSlot.Type.HAND) {
            return;
        }
        if (Animated.animatedHand(stand) != null) {
            ARMED_STANDS.add(stand);
        } else {
            ARMED_STANDS.remove(stand);
        }
    }

    /**
     * Stops tracking stands and landing weapons that leave the level.
     */
    @SubscribeEvent
    public static void onEntityLeave(EntityLeaveLevelEvent event) {
        // Only server entities are tracked; the client thread must not touch these maps.
        if (event.getLevel().isClientSide) {
            return;
        }
        if (event.getEntity() instanceof ArmorStand stand) {
            ARMED_STANDS.remove(stand);
        } else if (event.getEntity() instanceof AbstractArrow arrow) {
            // Off the level before it finished landing, so there is nothing to watch for.
            LANDING.remove(arrow);
        }
    }

    /**
     * Starts watching an enchanted thrown weapon from a player when it hits a block.
     */
    @SubscribeEvent
    public static void onProjectileImpact(ProjectileImpactEvent event) {
        if (!(event.getProjectile() instanceof AbstractArrow arrow)
                || !(event.getRayTraceResult() instanceof BlockHitResult)
                || !(arrow.level() instanceof ServerLevel level)
                || !(arrow.getOwner() instanceof Player)
                || !Animated.has(level, arrow.getPickupItemStackOrigin())) {
            return;
        }
        // A repeat impact restarts the count.
        LANDING.put(arrow, LANDING_TICKS);
    }

    /**
     * Watches weapons that hit a block for coming to rest, and lets armed armour stands scan for
     * targets.
     *
     * <p>A watched weapon is let go once it is in the ground, removed, or its ticks run out.
     */
    @SubscribeEvent
    public static void onLevelTick(LevelTickEvent.Post event) {
        if (!(event.getLevel() instanceof ServerLevel level)) {
            return;
        }

        if (!LANDING.isEmpty()) {
            // Iterates a copy because entries are removed and replaced inside the loop, which
            // would break iteration over the live map.
            for (Map.Entry<AbstractArrow, Integer> entry : List.copyOf(LANDING.entrySet())) {
                AbstractArrow arrow = entry.getKey();
                // Weapons in other levels are skipped, so their count only goes down on their own
                // level's tick.
                if (arrow.level() != level) {
                    continue;
                }
                int ticks = entry.getValue();
                // In-ground is checked before the count runs out. With LANDING_TICKS of 3 the
                // count goes 3, 2, 1 over two ticks, and a weapon that is in the ground on the
                // third tick is still planted.
                if (arrow.isRemoved() || arrow.inGround || ticks <= 1) {
                    LANDING.remove(arrow);
                    if (!arrow.isRemoved() && arrow.inGround) {
                        landed(arrow, level);
                    }
                } else {
                    LANDING.put(arrow, ticks - 1);
                }
            }
        }

        if (ARMED_STANDS.isEmpty()) {
            return;
        }
        // A copy, since standTick can remove the stand from the set.
        for (ArmorStand stand : List.copyOf(ARMED_STANDS)) {
            if (stand.level() != level || stand.isRemoved()) {
                continue;
            }
            // Staggered by id so stands do not all scan on the same tick.
            if ((stand.tickCount + stand.getId()) % STAND_SCAN_INTERVAL != 0) {
                continue;
            }
            standTick(stand, level);
        }
    }

    /**
     * Turns an enchanted thrown weapon that came to rest into a sentry above where it landed.
     *
     * <p>The arrow is discarded so the item is not duplicated.
     *
     * @return the planted weapon, or null when nothing was planted
     */
    @Nullable
    public static AnimatedWeaponEntity landed(AbstractArrow arrow, ServerLevel level) {
        // The owner must be in the same level, and a weapon that cannot be picked up is never
        // planted, so planting never creates an item.
        if (!(arrow.getOwner() instanceof Player owner) || owner.level() != level
                || arrow.pickup == AbstractArrow.Pickup.DISALLOWED) {
            return null;
        }
        ItemStack stack = arrow.getPickupItemStackOrigin();
        if (!Animated.has(level, stack)
                || EnchantmentHelper.getTridentReturnToOwnerAcceleration(level, stack, arrow) > 0) {
            return null;
        }

        AnimatedWeaponEntity weapon = new AnimatedWeaponEntity(ModEntities.ANIMATED_WEAPON.get(), level);
        Vec3 origin = arrow.position();
        // The sentry has the landing point and a point one block above it.
        weapon.sentry(owner, stack.copy(), origin, origin.add(0.0, 1.0, 0.0),
                arrow instanceof CatapultedWeapon, arrow.pickup == AbstractArrow.Pickup.CREATIVE_ONLY);
        level.addFreshEntity(weapon);
        // Discarded after the sentry is added, so the item exists once, as the sentry.
        arrow.discard();
        return weapon;
    }

    /**
     * Gives an armed armour stand a guard when a target is near and it has no live guard.
     *
     * <p>Called from the level tick. A stand that is no longer armed stops being tracked.
     *
     * @return whether a guard was created on this call
     */
    public static boolean standTick(ArmorStand stand, ServerLevel level) {
        AnimatedWeaponEntity existing = GUARDS.get(stand);
        // A stand has at most one live guard, and no new one is made until it is gone.
        if (existing != null && !existing.isRemoved()) {
            return false;
        }

        InteractionHand hand = Animated.animatedHand(stand);
        if (hand == null) {
            // An unarmed stand is dropped from both maps so later ticks skip it.
            GUARDS.remove(stand);
            ARMED_STANDS.remove(stand);
            return false;
        }

        LivingEntity target = Animated.findTarget(level, Animated.standCenter(stand),
                SpectralConfig.ANIMATED.standRadius(), stand);
        if (target == null) {
            return false;
        }

        AnimatedWeaponEntity guard = new AnimatedWeaponEntity(ModEntities.ANIMATED_WEAPON.get(), level);
        guard.guard(stand, hand, target);
        level.addFreshEntity(guard);
        GUARDS.put(stand, guard);
        return true;
    }

    @Nullable
    public static AnimatedWeaponEntity getGuard(ArmorStand stand) {
        AnimatedWeaponEntity guard = GUARDS.get(stand);
        return guard == null || guard.isRemoved() ? null : guard;
    }

    /**
     * This player's deployed weapon, if one is out and not returning.
     *
     * <p>On the client it is searched for among nearby entities, since only the server keeps
     * {@link #DEPLOYED}.
     */
    @Nullable
    public static AnimatedWeaponEntity getDeployed(Player player) {
        AnimatedWeaponEntity deployed;
        if (player.level().isClientSide) {
            // Covers the farthest a deployed weapon can be before recall, plus the deploy radius
            // and 8 blocks of margin; with 16, 24 and 6 this is 38. If several match, the first
            // found is used.
            double range = Math.max(SpectralConfig.ANIMATED.recallDistance(), SpectralConfig.ANIMATED.thrownRecallDistance())
                    + SpectralConfig.ANIMATED.deployRadius() + 8;
            List<AnimatedWeaponEntity> found = player.level().getEntitiesOfClass(AnimatedWeaponEntity.class,
                    player.getBoundingBox().inflate(range),
                    entity -> entity.isDeployed() && entity.getHome() == player);
            deployed = found.isEmpty() ? null : found.getFirst();
        } else {
            deployed = DEPLOYED.get(player);
        }
        // A weapon on its way back counts as not deployed.
        return deployed == null || deployed.isRemoved() || deployed.isReturning() ? null : deployed;
    }

    /**
     * Whether the deployed weapon belongs to this hand.
     *
     * <p>The client compares slots; the server checks the stack in that hand.
     */
    public static boolean isDeployedInHand(Player player, InteractionHand hand) {
        AnimatedWeaponEntity deployed = getDeployed(player);
        if (deployed == null) {
            return false;
        }
        if (player.level().isClientSide) {
            return deployed.getSlot() == slotOf(player, hand);
        }
        return deployed.isAnimating(player.getItemInHand(hand));
    }

    private static int slotOf(Player player, InteractionHand hand) {
        return hand == InteractionHand.MAIN_HAND ? player.getInventory().selected : Inventory.SLOT_OFFHAND;
    }

    /**
     * Deploys the weapon in this hand to a point, recalling the companion if it shows the same item
     * and any weapon deployed before.
     */
    public static AnimatedWeaponEntity deploy(ServerPlayer player, InteractionHand hand, Vec3 at) {
        AnimatedWeaponEntity companion = getCompanion(player);
        // A companion showing the item being deployed is recalled, so one item is never shown
        // twice.
        if (companion != null && companion.isAnimating(player.getItemInHand(hand))) {
            companion.recall();
        }

        // A player has at most one deployed weapon, and deploying again recalls the previous one.
        AnimatedWeaponEntity previous = getDeployed(player);
        if (previous != null) {
            previous.recall();
        }

        AnimatedWeaponEntity deployed = new AnimatedWeaponEntity(ModEntities.ANIMATED_WEAPON.get(), player.level());
        deployed.deploy(player, slotOf(player, hand), at);
        player.level().addFreshEntity(deployed);
        DEPLOYED.put(player, deployed);
        return deployed;
    }

    /**
     * Recalls the deployed weapon if it belongs to either hand.
     */
    public static void recallFromHand(ServerPlayer player) {
        for (InteractionHand hand : InteractionHand.values()) {
            if (isDeployedInHand(player, hand)) {
                // isDeployedInHand returned true, which happens only with a deployed weapon, so
                // this is not null.
                getDeployed(player).recall();
                return;
            }
        }
    }

    /**
     * Whether the player is neither a fake player nor spectating.
     */
    private static boolean canUse(Player player) {
        return !(player instanceof FakePlayer) && !player.isSpectator();
    }

    /**
     * Use on a block recalls a deployed weapon of that hand; otherwise sneak-use with an enchanted
     * item deploys it just off the clicked face.
     */
    @SubscribeEvent
    public static void onRightClickBlock(PlayerInteractEvent.RightClickBlock event) {
        Player player = event.getEntity();
        if (!canUse(player)) {
            return;
        }
        // Recalling takes priority over deploying.
        if (recallOnUse(event, player, event.getHand())) {
            return;
        }
        ItemStack stack = event.getItemStack();
        if (player.isShiftKeyDown() && Animated.has(event.getLevel(), stack)) {
            event.setCanceled(true);
            // Cancelled on both sides so the normal item use never runs, while only the server
            // spawns the weapon.
            event.setCancellationResult(InteractionResult.sidedSuccess(event.getLevel().isClientSide));
            if (player instanceof ServerPlayer serverPlayer) {
                // A missing face is treated as the top face.
                Direction face = event.getFace() != null ? event.getFace() : Direction.UP;
                // 0.75 of a block out from the clicked face. On the top face another 0.5 is added,
                // making 1.25 above the hit point.
                Vec3 at = event.getHitVec().getLocation().add(Vec3.atLowerCornerOf(face.getNormal()).scale(0.75));
                if (face == Direction.UP) {
                    at = at.add(0.0, 0.5, 0.0);
                }
                deploy(serverPlayer, event.getHand(), at);
            }
        }
    }

    /**
     * The same recall on using without aiming at anything.
     */
    @SubscribeEvent
    public static void onRightClickItem(PlayerInteractEvent.RightClickItem event) {
        if (canUse(event.getEntity())) {
            recallOnUse(event, event.getEntity(), event.getHand());
        }
    }

    /**
     * And on using it against an entity.
     */
    @SubscribeEvent
    public static void onEntityInteract(PlayerInteractEvent.EntityInteract event) {
        if (canUse(event.getEntity())) {
            recallOnUse(event, event.getEntity(), event.getHand());
        }
    }

    /**
     * And on the specific entity interaction.
     */
    @SubscribeEvent
    public static void onEntityInteractSpecific(PlayerInteractEvent.EntityInteractSpecific event) {
        if (canUse(event.getEntity())) {
            recallOnUse(event, event.getEntity(), event.getHand());
        }
    }

    /**
     * Blocks attacks with an enchanted weapon on cooldown, and turns an attack while the main-hand
     * weapon is deployed into a recall.
     */
    @SubscribeEvent
    public static void onAttackEntity(AttackEntityEvent event) {
        Player player = event.getEntity();
        ItemStack held = player.getMainHandItem();
        // The cooldown block does not check canUse, so it applies to fake and spectating players
        // too.
        if (!held.isEmpty() && StackCooldowns.isActive(held, player.level())
                && Animated.has(player.level(), held)) {
            event.setCanceled(true);
            return;
        }
        if (canUse(player) && isDeployedInHand(player, InteractionHand.MAIN_HAND)) {
            event.setCanceled(true);
            recall(player);
        }
    }

    @SubscribeEvent
    public static void onLeftClickBlock(PlayerInteractEvent.LeftClickBlock event) {
        Player player = event.getEntity();
        // Only the start of a click recalls, so holding the button down does not recall again on
        // later ticks.
        if (canUse(player) && event.getAction() == PlayerInteractEvent.LeftClickBlock.Action.START
                && isDeployedInHand(player, InteractionHand.MAIN_HAND)) {
            event.setCanceled(true);
            recall(player);
        }
    }

    /**
     * Recalls the deployed weapon when it belongs to this hand, consuming the interaction.
     */
    private static boolean recallOnUse(PlayerInteractEvent event, Player player, InteractionHand hand) {
        if (!isDeployedInHand(player, hand)) {
            return false;
        }
        // Events that cannot be cancelled still get their result set and the recall.
        if (event instanceof ICancellableEvent cancellable) {
            cancellable.setCanceled(true);
        }
        setResult(event, InteractionResult.sidedSuccess(player.level().isClientSide));
        recall(player);
        return true;
    }

    private static void setResult(PlayerInteractEvent event, InteractionResult result) {
        if (event instanceof PlayerInteractEvent.RightClickBlock e) {
            e.setCancellationResult(result);
        } else if (event instanceof PlayerInteractEvent.RightClickItem e) {
            e.setCancellationResult(result);
        } else if (event instanceof PlayerInteractEvent.EntityInteract e) {
            e.setCancellationResult(result);
        } else if (event instanceof PlayerInteractEvent.EntityInteractSpecific e) {
            e.setCancellationResult(result);
        }
    }

    private static void recall(Player player) {
        // Recalling happens only on the server; the client just consumes the input.
        if (!player.level().isClientSide) {
            AnimatedWeaponEntity deployed = getDeployed(player);
            if (deployed != null) {
                deployed.recall();
            }
        }
    }

    /**
     * Records an animated weapon's kill so its experience can mend the weapon.
     */
    @SubscribeEvent
    public static void onLivingDeath(LivingDeathEvent event) {
        LivingEntity victim = event.getEntity();
        if (!(event.getSource().getDirectEntity() instanceof AnimatedWeaponEntity weapon)
                || !(victim.level() instanceof ServerLevel level)) {
            return;
        }
        ItemStack stack = weapon.getWeaponItem();
        if (stack.isEmpty() || !stack.isDamaged()
                || !EnchantmentHelper.has(stack, EnchantmentEffectComponents.REPAIR_WITH_XP)) {
            return;
        }
        // A stored entry is only consumed by the experience drop event; a victim that drops none
        // leaves its entry until the weak key is collected.
        if (event.getSource().getEntity() instanceof Player) {
            // The experience drop follows, and that is where it is spent.
            MENDING.put(victim, stack);
        } else {
            // No drop to wait for, so the reward is spent directly.
            mend(level, stack, victim.getExperienceReward(level, weapon));
        }
    }

    /**
     * Spends the kill's experience on repairing the weapon that made it.
     */
    @SubscribeEvent
    public static void onExperienceDrop(LivingExperienceDropEvent event) {
        // Removed on first use, so a recorded kill mends at most once.
        ItemStack stack = MENDING.remove(event.getEntity());
        if (stack != null && event.getEntity().level() instanceof ServerLevel level) {
            int xp = event.getDroppedExperience();
            // Only the unspent part still drops as orbs.
            event.setDroppedExperience(xp - mend(level, stack, xp));
        }
    }

    /**
     * Repairs as much as the experience can, returning how much was spent.
     */
    public static int mend(ServerLevel level, ItemStack stack, int xp) {
        if (xp <= 0 || !stack.isDamaged()) {
            return 0;
        }
        int durability = EnchantmentHelper.modifyDurabilityToRepairFromXp(level, stack, xp);
        int repaired = Math.min(durability, stack.getDamageValue());
        // A durability of zero or less stops here, so the division below never divides by zero.
        if (repaired <= 0) {
            return 0;
        }
        stack.setDamageValue(stack.getDamageValue() - repaired);
        return Math.min(xp, (int) Math.ceil((double) repaired * xp / durability));
    }

    /* ------------------------------------------------- slots */
    /**
     * The hotbar slots plus the offhand, which the selection looks at.
     */
    private static final int SELECTION_SLOTS = Inventory.getSelectionSize() + 1;

    private static final class SelectionCache {
        /**
         * One entry for each index that selectionSlot maps.
         */
        final ItemStack[] stacks = new ItemStack[SELECTION_SLOTS];
        int selected = -1;
        int deployedId = -1;
        long time = -1;

        @Nullable
        Animated.Selection result;
    }
}
