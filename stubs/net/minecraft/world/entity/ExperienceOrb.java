// Stand-in for Minecraft 1.21.1 (the host, not served here): only what this mod calls.
package net.minecraft.world.entity;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

public class ExperienceOrb extends Entity {
    private static final int[] SIZES = {2477, 1237, 617, 307, 149, 73, 37, 17, 7, 3, 1};
    private int value;
    private int age;

    public ExperienceOrb(EntityType<? extends ExperienceOrb> type, Level level) { super(type, level); }

    public ExperienceOrb(Level level, double x, double y, double z, int value) {
        this(EntityType.EXPERIENCE_ORB, level);
        setPos(x, y, z);
        setYRot(this.random.nextFloat() * 360.0F);
        setDeltaMovement((this.random.nextDouble() * 0.2 - 0.1) * 2.0, this.random.nextDouble() * 0.2 * 2.0, (this.random.nextDouble() * 0.2 - 0.1) * 2.0);
        this.value = value;
    }

    public static void award(ServerLevel level, Vec3 pos, int amount) {
        while (amount > 0) {
            int value = getExperienceValue(amount);
            amount -= value;
            level.addFreshEntity(new ExperienceOrb(level, pos.x, pos.y, pos.z, value));
        }
    }

    public static int getExperienceValue(int amount) {
        for (int size : SIZES) if (amount >= size) return size;
        return 1;
    }


    @Override
    protected void defineSynchedData(SynchedEntityData.Builder builder) { }

    @Override
    protected double getDefaultGravity() { return 0.03; }

    @Override
    public void tick() {
        super.tick();
        applyGravity();
        // Drawn to the nearest player within 8 blocks, harder the closer it is.
        Player player = level().getNearestPlayer(getX(), getY(), getZ(), 8.0, false);
        if (player != null && !player.isSpectator()) {
            Vec3 toward = new Vec3(player.getX() - getX(), player.getEyeY() / 2.0 + player.getY() / 2.0 - getY(), player.getZ() - getZ());
            double pull = 1.0 - toward.length() / 8.0;
            addDeltaMovement(toward.normalize().scale(pull * pull * 0.1));
        }
        move(MoverType.SELF, getDeltaMovement());
        double friction = this.onGround ? 0.6 * 0.98 : 0.98;
        setDeltaMovement(getDeltaMovement().multiply(friction, 0.98, friction));
        if (++this.age >= 6000) discard();
    }

    @Override
    public void playerTouch(Player player) {
        if (!level().isClientSide && !isRemoved()) {
            // Vanilla first spends the value repairing Mending gear and waits out the player's
            // pickup delay; here all of it goes to experience at once.
            player.giveExperiencePoints(this.value);
            discard();
        }
    }

    @Override
    public boolean isAttackable() { return false; }

    @Override
    protected void addAdditionalSaveData(CompoundTag tag) { }

    @Override
    protected void readAdditionalSaveData(CompoundTag tag) { }
}
