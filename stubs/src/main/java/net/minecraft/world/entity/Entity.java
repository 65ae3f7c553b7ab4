// Stand-in for Minecraft's net.minecraft.world.entity.Entity (plain, for running the mod without the game).
package net.minecraft.world.entity;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.Supplier;

import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.attachment.AttachmentType;

import org.jetbrains.annotations.Nullable;

/** A thing in a level: id, UUID, position, tags, riding, and NeoForge data attachments. */
public abstract class Entity {
    private static final AtomicInteger NEXT_ID = new AtomicInteger();

    public enum RemovalReason { KILLED, DISCARDED, UNLOADED_TO_CHUNK, UNLOADED_WITH_PLAYER, CHANGED_DIMENSION }

    private final EntityType<?> type;
    private final int id = NEXT_ID.incrementAndGet();
    protected UUID uuid = UUID.randomUUID();
    private Level level;
    private double x, y, z;
    public int tickCount;
    @Nullable private RemovalReason removalReason;
    private final Set<String> tags = new LinkedHashSet<>();
    @Nullable private Component customName;
    @Nullable private Entity vehicle;
    private final List<Entity> passengers = new ArrayList<>();
    private final Map<AttachmentType<?>, Object> attachments = new LinkedHashMap<>();

    public Entity(EntityType<?> type, Level level) { this.type = type; this.level = level; }

    public EntityType<?> getType() { return type; }
    public int getId() { return id; }
    public UUID getUUID() { return uuid; }
    public String getStringUUID() { return uuid.toString(); }

    public Level level() { return level; }
    public void setLevel(Level level) { this.level = level; }
    @Nullable public MinecraftServer getServer() { return level == null ? null : level.getServer(); }

    public double getX() { return x; }
    public double getY() { return y; }
    public double getZ() { return z; }
    public void setPos(double x, double y, double z) { this.x = x; this.y = y; this.z = z; }
    /**
     * Both rotations are ignored, so no entity here keeps a facing, whereas Minecraft's moveTo
     * stores them as yaw and pitch.
     */
    public void moveTo(double x, double y, double z, float yRot, float xRot) { setPos(x, y, z); }
    public void teleportTo(double x, double y, double z) { setPos(x, y, z); }
    public Vec3 position() { return new Vec3(x, y, z); }
    public BlockPos blockPosition() { return new BlockPos((int) Math.floor(x), (int) Math.floor(y), (int) Math.floor(z)); }
    public ChunkPos chunkPosition() { return new ChunkPos(blockPosition()); }

    public AABB getBoundingBox() {
        double w = type.getWidth() / 2.0;
        return new AABB(x - w, y, z - w, x + w, y + type.getHeight(), z + w);
    }

    public double distanceToSqr(double px, double py, double pz) { double dx = x - px, dy = y - py, dz = z - pz; return dx * dx + dy * dy + dz * dz; }
    public double distanceToSqr(Entity other) { return distanceToSqr(other.x, other.y, other.z); }

    /**
     * Does nothing here, whereas Minecraft's entity runs its per-tick base update from this
     * method.
     */
    public void tick() {}

    public boolean isAlive() { return !isRemoved(); }
    public boolean isRemoved() { return removalReason != null; }

    public void remove(RemovalReason reason) {
        if (removalReason != null) return;
        removalReason = reason;
        stopRiding();
        ejectPassengers();
    }

    public void discard() { remove(RemovalReason.DISCARDED); }
    public void kill() { remove(RemovalReason.KILLED); }

    public boolean hurt(DamageSource source, float amount) { return false; }
    /**
     * Only removal makes an entity immune here, whereas Minecraft also honours the invulnerable
     * flag and damage kinds an entity resists, such as fire for fire-immune ones.
     */
    public boolean isInvulnerableTo(DamageSource source) { return isRemoved(); }

    /** Entities other than players have no command permissions. */
    protected int getPermissionLevel() { return 0; }

    public Component getName() { return customName != null ? customName : type.getDescription(); }
    public Component getDisplayName() { return getName(); }
    @Nullable public Component getCustomName() { return customName; }
    public boolean hasCustomName() { return customName != null; }

    public Set<String> getTags() { return tags; }
    public boolean addTag(String tag) { return tags.size() < 1024 && tags.add(tag); }

    /** Chat sent to a non-player entity goes nowhere. */
    public void sendSystemMessage(Component message) {}

    @Nullable public Entity getVehicle() { return vehicle; }
    public boolean isPassenger() { return vehicle != null; }
    public List<Entity> getPassengers() { return List.copyOf(passengers); }
    public boolean hasPassenger(Entity e) { return passengers.contains(e); }

    /**
     * Any live entity other than itself is accepted, and the rider takes the vehicle's exact
     * position. Minecraft also asks both sides whether the ride may happen and seats the rider at
     * the vehicle's passenger point.
     */
    public boolean startRiding(Entity target) {
        if (target == this || target.isRemoved()) return false;
        stopRiding();
        vehicle = target;
        target.passengers.add(this);
        setPos(target.x, target.y, target.z);
        return true;
    }

    public void stopRiding() {
        if (vehicle != null) vehicle.passengers.remove(this);
        vehicle = null;
    }

    public void ejectPassengers() { for (Entity p : List.copyOf(passengers)) p.stopRiding(); }

    @SuppressWarnings("unchecked")
    public <T> T getData(AttachmentType<T> type) { return (T) attachments.computeIfAbsent(type, t -> type.createDefault()); }
    public <T> T getData(Supplier<AttachmentType<T>> type) { return getData(type.get()); }

    @SuppressWarnings("unchecked")
    @Nullable public <T> T setData(AttachmentType<T> type, T data) { return (T) attachments.put(type, data); }
    @Nullable public <T> T setData(Supplier<AttachmentType<T>> type, T data) { return setData(type.get(), data); }

    /** Every attachment this entity holds, for the host to save, load and copy on death. */
    public Map<AttachmentType<?>, Object> attachments() { return attachments; }

    @Override public String toString() {
        return getClass().getSimpleName() + "['" + getName().getString() + "'/" + id + ", l='" + (level == null ? "~NULL~" : level.dimension().location()) + "', x=" + x + ", y=" + y + ", z=" + z + "]";
    }
}
