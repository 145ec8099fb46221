package com.talreria.spectralenchantments.compat;

import com.talreria.spectralenchantments.SpectralConfig;
import com.talreria.spectralenchantments.SpectralEnchantments;
import com.mojang.logging.LogUtils;

import java.lang.invoke.MethodHandle;
import java.lang.invoke.MethodHandles;
import java.lang.invoke.MethodType;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.registries.Registries;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundSource;
import net.minecraft.tags.TagKey;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;
import net.neoforged.fml.ModList;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.common.util.BlockSnapshot;
import net.neoforged.neoforge.event.EventHooks;
import net.neoforged.neoforge.event.server.ServerStoppedEvent;
import net.neoforged.neoforge.event.tick.LevelTickEvent;

import org.joml.Vector3d;
import org.joml.Vector3dc;
import org.slf4j.Logger;

/**
 * Optional bridge to Sable. When Sable is installed, Catapulting fires block
 * items as physics bodies: the block flies under Sable's dynamics, and once it
 * hits something or comes to rest it is set back down as an ordinary block, or
 * dropped as an item.
 *
 * <p>Every Sable API is reached reflectively. If hooking fails, or a launch
 * fails, the bridge turns itself off and Catapulting falls back to firing the
 * block normally.
 */
public final class SableCompat {

  private static final Logger LOGGER = LogUtils.getLogger();

  /** Block items that are never fired as physics bodies. */
  public static final TagKey<Item> NO_PHYSICS =
      TagKey.create(Registries.ITEM, SpectralEnchantments.id("catapulting/no_physics"));

  // Bodies slower than this for REST_TICKS ticks have come to rest.
  private static final double REST_SPEED = 0.6;
  /**
   * Rest needs REST_TICKS consecutive slow ticks. One fast tick resets the count.
   */
  private static final int REST_TICKS = 4;
  /** Gives up on a body after 20 seconds aloft. */
  private static final int MAX_FLIGHT_TICKS = 400;
  /** Ticks during which a body passes through its own shooter. */
  private static final int SHOOTER_GRACE_TICKS = 10;

  /**
   * Launch speed is log-scaled between ARROW_SPEED and THROWN_SPEED by the
   * body's mass, from LIGHT_MASS up to HEAVY_MASS.
   */
  private static final double LIGHT_MASS = 0.25;
  private static final double HEAVY_MASS = 4.0;
  private static final float ARROW_SPEED = 3.0f;
  private static final float THROWN_SPEED = 1.5f;

  /** Ticks of velocity the world sweep looks ahead. */
  private static final double LOOKAHEAD_STEPS = 1.5;
  /** A body moving farther than this in one tick has warped, not flown. */
  private static final double MAX_TICK_TRAVEL = 16.0;

  /** Fires blocks as physics bodies regardless of the config. */
  public static boolean forceEnabled;

  /**
   * Stays false until every handle below resolves. A failed launch sets it back to false.
   */
  private static boolean available;
  private static MethodHandle assemble, boundingBox, rigidBody, addVelocity;
  private static MethodHandle logicalPose, posePosition, isRemoved, latestVelocity;
  private static MethodHandle getContainer, removeSubLevel, massTracker, mass;
  private static Object removedReason;

  private SableCompat() {}

  public static void register() {
    if (!ModList.get().isLoaded("sable")) return;
    try {
      ClassLoader cl = SableCompat.class.getClassLoader();
      // With a public lookup, only public Sable members can be reached. A non-public member fails
      // here and leaves the bridge off.
      MethodHandles.Lookup l = MethodHandles.publicLookup();
      Class<?> helper = Class.forName("dev.ryanhcode.sable.api.SubLevelAssemblyHelper", true, cl);
      Class<?> box3i = Class.forName("dev.ryanhcode.sable.companion.math.BoundingBox3i", true, cl);
      Class<?> boxIface = Class.forName("dev.ryanhcode.sable.companion.math.BoundingBox3ic", true, cl);
      Class<?> pose = Class.forName("dev.ryanhcode.sable.companion.math.Pose3d", true, cl);
      Class<?> serverSub = Class.forName("dev.ryanhcode.sable.sublevel.ServerSubLevel", true, cl);
      Class<?> subLevel = Class.forName("dev.ryanhcode.sable.sublevel.SubLevel", true, cl);
      Class<?> rigid = Class.forName("dev.ryanhcode.sable.api.physics.handle.RigidBodyHandle", true, cl);
      Class<?> container = Class.forName("dev.ryanhcode.sable.api.sublevel.SubLevelContainer", true, cl);
      Class<?> serverContainer =
          Class.forName("dev.ryanhcode.sable.api.sublevel.ServerSubLevelContainer", true, cl);
      Class<?> removal = Class.forName("dev.ryanhcode.sable.sublevel.storage.SubLevelRemovalReason", true, cl);

      // Signatures are matched exactly, so any change in Sable's signatures throws here.
      assemble = l.findStatic(helper, "assembleBlocks", MethodType.methodType(
          serverSub, ServerLevel.class, BlockPos.class, Iterable.class, boxIface));
      boundingBox = l.findConstructor(box3i, MethodType.methodType(void.class, BlockPos.class, BlockPos.class));
      rigidBody = l.findStatic(rigid, "of", MethodType.methodType(rigid, serverSub));
      addVelocity = l.findVirtual(rigid, "addLinearAndAngularVelocity",
          MethodType.methodType(void.class, Vector3dc.class, Vector3dc.class));
      logicalPose = l.findVirtual(subLevel, "logicalPose", MethodType.methodType(pose));
      posePosition = l.findVirtual(pose, "position", MethodType.methodType(Vector3d.class));
      isRemoved = l.findVirtual(subLevel, "isRemoved", MethodType.methodType(boolean.class));
      // The body's current linear velocity.
      latestVelocity = l.findGetter(serverSub, "latestLinearVelocity", Vector3d.class);
      getContainer = l.findStatic(container, "getContainer",
          MethodType.methodType(serverContainer, ServerLevel.class));
      removeSubLevel = l.findVirtual(container, "removeSubLevel",
          MethodType.methodType(void.class, subLevel, removal));
      // The REMOVED constant is read once and reused for every removal.
      removedReason = l.findStaticGetter(removal, "REMOVED", removal).invoke();
      // The body's mass, read from Sable's mass tracker.
      Class<?> massData = Class.forName("dev.ryanhcode.sable.api.physics.mass.MassData", true, cl);
      massTracker = l.findVirtual(serverSub, "getMassTracker", MethodType.methodType(massData));
      mass = l.findVirtual(massData, "getMass", MethodType.methodType(double.class));

      // Set only after every lookup succeeded, so a partial hook never registers the tick
      // listener.
      available = true;
      NeoForge.EVENT_BUS.addListener(SableCompat::onLevelTick);
      // Flights are bound to their level, so none outlive the server.
      NeoForge.EVENT_BUS.addListener((ServerStoppedEvent event) -> FLIGHTS.clear());
    } catch (Throwable t) {
      // Treat any missing piece of Sable's API as "not installed".
      LOGGER.warn("Couldn't hook Sable; Catapulting will fire blocks the usual way", t);
    }
  }

  /** Whether {@code stack} should be fired as a physics body rather than a plain shot. */
  public static boolean firesAsPhysics(ItemStack stack) {
    // Blocks with a block entity are never fired as bodies.
    return available && (forceEnabled || SpectralConfig.CATAPULTING.physicsBlocks())
        && !stack.is(NO_PHYSICS)
        && stack.getItem() instanceof BlockItem block
        && !block.getBlock().defaultBlockState().hasBlockEntity();
  }

  /**
   * Assembles the stack's block into a SubLevel aimed at {@code direction}.
   * Returns {@code false} if the block can't be placed or anything goes wrong;
   * the caller then fires it the usual way.
   */
  public static boolean fire(ServerPlayer player, ItemStack stack, Vec3 direction, float power) {
    if (!firesAsPhysics(stack)) return false;
    ServerLevel level = player.serverLevel();
    // Two blocks out along the player's look.
    BlockPos launch = BlockPos.containing(player.getEyePosition()
        .add(player.getLookAngle().scale(2.0)));
    // Refuses an occupied spot or one the player may not touch, so no existing block is
    // overwritten.
    if (!level.getBlockState(launch).isAir() || !player.mayInteract(level, launch)) return false;
    BlockState state = ((BlockItem) stack.getItem()).getBlock().defaultBlockState();
    try {
      // The block is placed so Sable can assemble it into a body.
      level.setBlock(launch, state, 3);
      // A single-block body: the block list and the bounding box both cover only the launch
      // position.
      Object sub = assemble.invoke(level, launch, List.of(launch),
          boundingBox.invoke(launch, launch));
      if (sub == null) {
        // Assembly produced nothing, so the placed block is taken back.
        level.removeBlock(launch, false);
        return false;
      }
      Object body = rigidBody.invoke(sub);
      // Scaled by the mass-dependent speed and the fire power, per second.
      Vec3 velocity = direction.normalize().scale(speedFor(sub) * power * 20);
      // No angular velocity, so the body is launched without spin.
      addVelocity.invoke(body, new Vector3d(velocity.x, velocity.y, velocity.z), new Vector3d());
      // A one-item copy is tracked. This method never changes the caller's stack.
      FLIGHTS.add(new Flight(sub, level, state, stack.copyWithCount(1),
          player.getUUID(), Vec3.atCenterOf(launch)));
      return true;
    } catch (Throwable t) {
      LOGGER.warn("Sable couldn't launch a fired block; firing it the usual way", t);
      available = false;  // a broken API is broken for every later shot too
      // Removes only the exact state placed above, leaving any other block alone.
      if (level.getBlockState(launch) == state) level.removeBlock(launch, false);
      return false;
    }
  }

  /**
   * The launch speed for a body, log-scaled by its mass from ARROW_SPEED for
   * light bodies down to THROWN_SPEED for heavy ones. A non-positive, infinite
   * or unreadable mass counts as unit mass.
   */
  static float speedFor(Object sub) {
    double m;
    try {
      m = (double) mass.invoke(massTracker.invoke(sub));
    } catch (Throwable t) {
      m = 1.0;
    }
    // !(m > 0) also catches NaN.
    if (!(m > 0) || Double.isInfinite(m)) m = 1.0;
    // Examples: mass 0.25 or less gives 3.0, mass 1 gives t = 0.5 and 2.25, mass 4 or more gives
    // 1.5.
    double t = Mth.clamp(Math.log(m / LIGHT_MASS) / Math.log(HEAVY_MASS / LIGHT_MASS), 0.0, 1.0);
    return (float) Mth.lerp(t, ARROW_SPEED, THROWN_SPEED);
  }

  // =============================================================================
  //  flights — each level tick follows the fired bodies and sets them down once
  //  they hit something or come to rest.
  // =============================================================================

  private static final class Flight {
    final Object subLevel;
    final ServerLevel level;
    final BlockState state;
    final ItemStack stack;
    final UUID shooter;
    /**
     * age counts ticks since launch. still counts consecutive slow ticks.
     */
    int age, still;
    /**
     * The last centre that passed the sweep, or that a warp reached. It starts at the centre of
     * the launch block.
     */
    Vec3 lastCenter;

    Flight(Object subLevel, ServerLevel level, BlockState state, ItemStack stack,
        UUID shooter, Vec3 center) {
      this.subLevel = subLevel;
      this.level = level;
      this.state = state;
      this.stack = stack;
      this.shooter = shooter;
      lastCenter = center;
    }
  }

  /**
   * Holds flights from every level. Each level's tick handles only its own.
   */
  private static final List<Flight> FLIGHTS = new ArrayList<>();

  private static void onLevelTick(LevelTickEvent.Post event) {
    // Client levels and an empty list return straight away.
    if (!(event.getLevel() instanceof ServerLevel level) || FLIGHTS.isEmpty()) return;
    Iterator<Flight> it = FLIGHTS.iterator();
    while (it.hasNext()) {
      Flight flight = it.next();
      if (flight.level != level) continue;
      try {
        if ((boolean) isRemoved.invoke(flight.subLevel)) {
          // Sable removed the body itself; drop the item at its last known
          // centre, kept above the bottom of the world.
          level.addFreshEntity(new ItemEntity(level, flight.lastCenter.x,
              Math.max(flight.lastCenter.y, level.getMinBuildHeight() + 1), flight.lastCenter.z, flight.stack));
          it.remove();
          continue;
        }
        flight.age++;
        Vec3 center = center(flight.subLevel);
        // A jump this long in one tick is a warp, not flight; don't sweep it.
        if (center.distanceTo(flight.lastCenter) > MAX_TICK_TRAVEL) {
          flight.lastCenter = center;
          continue;
        }
        // Reaches the corners of the body's block.
        AABB box = new AABB(center, center).inflate(0.87);
        // Sweep from the last clear centre to a little past where the body will
        // be shortly, so it can't tunnel through a wall in one tick.
        Vector3d v = (Vector3d) latestVelocity.invoke(flight.subLevel);
        // Velocity is per second, so dividing by 20 gives per tick. For example, (20, 0, 0) gives
        // a step of (1.5, 0, 0), and ahead lands 2.1 past the centre.
        Vec3 step = new Vec3(v.x, v.y, v.z).scale(LOOKAHEAD_STEPS / 20.0);
        // A near-zero step is not normalized; the sweep then just ends at the predicted centre.
        Vec3 ahead = center.add(step).add(step.lengthSqr() > 1.0e-6
            ? step.normalize().scale(HALF_WIDTH) : Vec3.ZERO);
        BlockHitResult passed = clipWorld(level, flight.lastCenter, ahead);
        if (passed != null || center.y < level.getMinBuildHeight()) {
          // Set it down in front of the block it hit, or at its last clear
          // centre if it fell out of the world.
          Vec3 at = passed != null
              ? Vec3.atCenterOf(passed.getBlockPos().relative(passed.getDirection()))
              : flight.lastCenter;
          setDown(flight, level, at);
          it.remove();
          continue;
        }
        flight.lastCenter = center;
        if (hitsCreature(flight, level, box)) {
          setDown(flight, level, flight.lastCenter);
          it.remove();
          continue;
        }
        // Judge rest by the body's physics velocity.
        double speed = ((Vector3d) latestVelocity.invoke(flight.subLevel)).length();
        // Slow readings during the first two ticks never count toward rest.
        flight.still = flight.age > 2 && speed < REST_SPEED ? flight.still + 1 : 0;
        if (flight.still >= REST_TICKS || flight.age > MAX_FLIGHT_TICKS) {
          setDown(flight, level, flight.lastCenter);
          it.remove();
        }
      } catch (Throwable t) {
        LOGGER.warn("Lost track of a fired Sable block", t);
        it.remove();  // never retry a flight that already errored
      }
    }
  }

  /**
   * Whether a living, non-spectator creature touches the body's box; the
   * shooter counts only once the grace ticks are over.
   */
  private static boolean hitsCreature(Flight flight, ServerLevel level, AABB box) {
    // A null excluded entity means no entity is excluded. The box is grown slightly so touching
    // counts.
    return !level.getEntities((Entity) null, box.inflate(0.05), e -> e instanceof LivingEntity living
        && living.isAlive() && !living.isSpectator()
        && (flight.age >= SHOOTER_GRACE_TICKS || !living.getUUID().equals(flight.shooter))).isEmpty();
  }

  private static void setDown(Flight flight, ServerLevel level, Vec3 center) throws Throwable {
    // The body is removed before anything is placed, so body and block never exist together.
    removeSubLevel.invoke(getContainer.invoke(level), flight.subLevel, removedReason);
    BlockPos at = BlockPos.containing(center);
    // The block is only placed on behalf of a shooter in this level, through
    // the usual interaction and block-place checks; otherwise it drops as an item.
    ServerPlayer shooter = level.getServer().getPlayerList().getPlayer(flight.shooter);
    try {
      // An offline shooter, or one in another level, gives no positions to try, so the item drops.
      for (BlockPos pos : shooter == null || shooter.level() != level
          ? List.<BlockPos>of() : List.of(at, at.above())) {
        // The hit position is tried first, then the one above it.
        if (level.isInWorldBounds(pos) && level.getBlockState(pos).canBeReplaced()
            && flight.state.canSurvive(level, pos) && shooter.mayInteract(level, pos)) {
          BlockSnapshot before = BlockSnapshot.create(level.dimension(), level, pos);
          level.setBlockAndUpdate(pos, flight.state);
          // True means another handler cancelled the placement. The old block is restored and the
          // item drops instead.
          if (EventHooks.onBlockPlace(shooter, before, Direction.UP)) {
            before.restore();  // placement was cancelled
            break;
          }
          level.playSound(null, pos, flight.state.getSoundType(level, pos, null).getPlaceSound(),
              SoundSource.BLOCKS, 1f, 0.8f);
          // Placed successfully, so no item is dropped.
          return;
        }
      }
    } catch (RuntimeException e) {
      // Placing can run other mods' code; drop the item rather than lose it.
      LOGGER.warn("Couldn't set a fired Sable block down at {}; dropping it", at, e);
    }
    // Never drop the item below the bottom of the world.
    double y = center.y < level.getMinBuildHeight()
        ? level.getMinBuildHeight() + 1 : center.y;
    level.addFreshEntity(new ItemEntity(level,
        center.x, y, center.z, flight.stack));
  }

  /** The first block whose collision shape the segment hits, or {@code null} if none. */
  private static BlockHitResult clipWorld(ServerLevel level, Vec3 from, Vec3 to) {
    // traverseBlocks stops at the first non-null clip. The fallback gives null when nothing is
    // hit.
    return BlockGetter.traverseBlocks(from, to, level,
        (world, pos) -> world.getBlockState(pos).getCollisionShape(world, pos).clip(from, to, pos),
        world -> null);
  }

  /** How far past the body's predicted position the world sweep reaches. */
  private static final double HALF_WIDTH = 0.6;

  /**
   * The centre is the position of the body's logical pose.
   */
  private static Vec3 center(Object subLevel) throws Throwable {
    Vector3d position = (Vector3d) posePosition.invoke(logicalPose.invoke(subLevel));
    return new Vec3(position.x, position.y, position.z);
  }

}
