package com.talreria.spectralenchantments.catapult;

import com.talreria.spectralenchantments.ModEntities;
import com.talreria.spectralenchantments.SpectralConfig;

import it.unimi.dsi.fastutil.ints.IntOpenHashSet;
import it.unimi.dsi.fastutil.ints.IntSet;

import javax.annotation.Nullable;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.Mth;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.projectile.ThrowableItemProjectile;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.AnvilBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.EntityHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.common.CommonHooks;

/**
 * A hurled stack. Stacks that fly as blocks punch through entities (anvil-tier damage for anvils, rarity-scaled
 * thrown damage for everything else) at a slowdown and try to place themselves where they land; other items
 * hit like thrown projectiles.
 */
public class CatapultedItem extends ThrowableItemProjectile {

	/** Fraction of its speed a block keeps after passing through an entity. */
	private static final double PASS_THROUGH_SLOWDOWN = 0.7;

	/** Launch power, scaling the thrown damage. */
	private float power = 1;
	/** Where the shot launched from, for the anvil fall-distance damage. */
	@Nullable
	private Vec3 launchedFrom;
	/** Entities already punched through, so an entity inside the hitbox is only struck once per flight. */
	private final IntSet passedThrough = new IntOpenHashSet();

	public CatapultedItem(EntityType<? extends CatapultedItem> type, Level level) {
		super(type, level);
	}

	public CatapultedItem(Level level, LivingEntity owner, ItemStack stack, float power) {
		super(ModEntities.CATAPULTED_ITEM.get(), owner, level);
		this.power = power;
		// The launch point is the position at construction, and anvil damage measures from it.
		this.launchedFrom = position();
		setItem(stack);
	}

	@Override
	public void addAdditionalSaveData(CompoundTag compound) {
		super.addAdditionalSaveData(compound);
		compound.putFloat("Power", power);
		if (launchedFrom != null) {
			compound.putDouble("FromX", launchedFrom.x);
			compound.putDouble("FromY", launchedFrom.y);
			compound.putDouble("FromZ", launchedFrom.z);
		}
	}

	@Override
	public void readAdditionalSaveData(CompoundTag compound) {
		super.readAdditionalSaveData(compound);
		// Older saves without these tags fall back to power 1 and no launch point, which means
		// zero anvil fall.
		power = compound.contains("Power") ? compound.getFloat("Power") : 1;
		launchedFrom = compound.contains("FromX")
				? new Vec3(compound.getDouble("FromX"), compound.getDouble("FromY"), compound.getDouble("FromZ"))
				: null;
	}

	@Override
	protected double getDefaultGravity() {
		return 0.05;
	}

	@Override
	protected Item getDefaultItem() {
		return Items.COBBLESTONE;
	}

	/** Whether this stack flies as a block: passing through entities and placing itself on landing. */
	private boolean isBlock() {
		return Catapulting.fliesAsBlock(getItem());
	}

	private boolean isAnvil() {
		return getItem().getItem() instanceof BlockItem block && block.getBlock() instanceof AnvilBlock;
	}

	/** Blocks fallen for anvil damage: distance traveled from launch, minus one, rounded up. */
	private int anvilFall() {
		// This is straight-line distance, not drop height. Flying 5.3 blocks gives ceil(4.3) = 5.
		return launchedFrom == null ? 0 : Math.max(0, Mth.ceil(position().distanceTo(launchedFrom) - 1));
	}

	@Nullable
	private Player shooter() {
		// Only a server player in the same level counts as shooter. Without one, blocks never
		// place and item impacts get no player.
		return getOwner() instanceof ServerPlayer player && player.level() == level() ? player : null;
	}

	@Override
	protected boolean canHitEntity(Entity target) {
		// Each entity is struck once per flight
		return super.canHitEntity(target) && !passedThrough.contains(target.getId());
	}

	@Override
	protected void onHit(HitResult result) {
		// Returning before super.onHit means a block hitting an entity is neither handed on nor
		// discarded.
		if (result instanceof EntityHitResult hit && isBlock()) {
			if (level() instanceof ServerLevel level) {
				passThrough(level, hit.getEntity());
			}
			return; // Blocks pass through entities and keep flying
		}
		super.onHit(result); // Entities hand off to onHitEntity, blocks to onHitBlock
		// Removal happens on the server only.
		if (!level().isClientSide) {
			discard();
		}
	}

	private void passThrough(ServerLevel level, Entity target) {
		passedThrough.add(target.getId());
		Entity owner = getOwner();
		float damage;
		DamageSource source;
		if (isAnvil()) {
			// Example: 8 blocks fallen deal 16 damage, reaching the 40 cap at 20 blocks.
			damage = Math.min(anvilFall() * 2, 40); // vanilla falling-anvil attack formula
			source = damageSources().anvil(this);
		} else {
			damage = SpectralConfig.CATAPULTING.rarityDamage(getItem().getRarity()) * power;
			// With no owner, the projectile itself stands as the attacker.
			source = damageSources().thrown(this, owner != null ? owner : this);
		}
		if (damage > 0) {
			target.hurt(source, damage);
		}
		if (owner instanceof LivingEntity living) {
			living.setLastHurtMob(target);
		}
		Vec3 push = getDeltaMovement().multiply(1, 0, 1); // horizontal direction of flight
		// This skips normalizing a near-zero vector when the block flies straight up or down.
		if (push.lengthSqr() > 1.0E-6) {
			push = push.normalize().scale(0.4);
			target.push(push.x, 0.1, push.z);
			// Marking the target sends its new velocity to clients.
			target.hurtMarked = true;
		}
		if (getItem().getItem() instanceof BlockItem block) {
			BlockState state = block.getBlock().defaultBlockState();
			level.playSound(null, getX(), getY(), getZ(), state.getSoundType(level, blockPosition(), this).getHitSound(),
					SoundSource.NEUTRAL, 1, 0.8F);
		}
		// Each entity passed keeps 70% of the speed, so two entities leave 49%.
		setDeltaMovement(getDeltaMovement().scale(PASS_THROUGH_SLOWDOWN));
	}

	/** Stacks that don't fly as blocks hit entities with rarity-scaled damage. */
	@Override
	protected void onHitEntity(EntityHitResult result) {
		super.onHitEntity(result);
		if (level() instanceof ServerLevel level) {
			if (getOwner() instanceof LivingEntity living) {
				living.setLastHurtMob(result.getEntity());
			}
			float damage = SpectralConfig.CATAPULTING.rarityDamage(getItem().getRarity()) * power;
			ItemImpacts.hitEntity(this, level, result.getEntity(), shooter(), damage);
		}
	}

	@Override
	protected void onHitBlock(BlockHitResult result) {
		super.onHitBlock(result);
		if (!(level() instanceof ServerLevel level)) {
			return;
		}
		if (!isBlock()) {
			ItemImpacts.hitBlock(this, level, result, shooter());
			return;
		}
		// Blocks place themselves against the face they hit, or drop as items.
		ItemStack stack = getItem().copy();
		if (isAnvil()) {
			int fall = anvilFall();
			// Chance to chip: 1/20 plus 1/20 per block fallen
			if (random.nextFloat() < 0.05F + fall * 0.05F) {
				BlockState damaged = AnvilBlock.damage(((BlockItem) stack.getItem()).getBlock().defaultBlockState());
				// A null state means the anvil breaks outright, and nothing is placed or dropped.
				if (damaged == null) {
					level.levelEvent(1029, result.getBlockPos(), 0);
					return; // Shattered
				}
				ItemStack chipped = new ItemStack(damaged.getBlock().asItem());
				chipped.applyComponents(stack.getComponentsPatch()); // names, enchantments, and all
				stack = chipped;
			}
			level.levelEvent(1031, result.getBlockPos(), 0);
		}
		if (!place(stack, result)) {
			drop(stack); // placement refused: drop the stack instead
		}
	}

	/** Drops the stack as an item at this position. */
	void drop(ItemStack stack) {
		// An empty stack, for example one fully used by placement, spawns nothing.
		if (!stack.isEmpty()) {
			spawnAtLocation(stack, 0.1F);
		}
	}

	private boolean place(ItemStack stack, BlockHitResult hit) {
		Player player = shooter();
		// If placing is turned off in the config, there is no shooter, or the shooter may not
		// interact there, the caller drops the stack instead.
		if (!SpectralConfig.CATAPULTING.placesBlocks() || player == null
				|| !player.mayInteract(level(), hit.getBlockPos())) {
			return false;
		}
		// Place as the shooter would, from the off hand, through the usual placement hooks.
		UseOnContext context = new UseOnContext(level(), player, InteractionHand.OFF_HAND, stack, hit);
		// Going through NeoForge's placement hook lets block-place listeners refuse the placement.
		// Only a consuming result counts as placed.
		return CommonHooks.onPlaceItemIntoWorld(context).consumesAction();
	}
}
