// Stand-in for Minecraft's net.minecraft.core.UUIDUtil (plain, for running the mod without the game).
package net.minecraft.core;

import com.mojang.serialization.Codec;
import com.mojang.serialization.DataResult;

import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.UUID;

public final class UUIDUtil {
    private UUIDUtil() {}

    /**
     * This codec reads and writes a list of ints, while the game's codec works on an int stream
     * (an int array in NBT) of exactly four.
     */
    public static final Codec<UUID> CODEC = Codec.INT.listOf().comapFlatMap(
            ints -> ints.size() == 4 ? DataResult.success(uuidFromIntArray(ints.stream().mapToInt(Integer::intValue).toArray()))
                    : DataResult.error(() -> "Expected 4 ints for a UUID, got " + ints),
            id -> {
                int[] a = uuidToIntArray(id);
                return List.of(a[0], a[1], a[2], a[3]);
            });

    public static final Codec<UUID> STRING_CODEC = Codec.STRING.comapFlatMap(s -> {
        try {
            return DataResult.success(UUID.fromString(s));
        } catch (IllegalArgumentException e) {
            return DataResult.error(() -> "Invalid UUID " + s + ": " + e.getMessage());
        }
    }, UUID::toString);

    public static UUID uuidFromIntArray(int[] a) {
        return new UUID((long) a[0] << 32 | a[1] & 0xFFFFFFFFL, (long) a[2] << 32 | a[3] & 0xFFFFFFFFL);
    }

    public static int[] uuidToIntArray(UUID id) {
        long m = id.getMostSignificantBits(), l = id.getLeastSignificantBits();
        return new int[] {(int) (m >> 32), (int) m, (int) (l >> 32), (int) l};
    }

    public static UUID createOfflinePlayerUUID(String name) {
        return UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(StandardCharsets.UTF_8));
    }
}
