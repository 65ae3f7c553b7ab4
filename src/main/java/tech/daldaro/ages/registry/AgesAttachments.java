/*
 * Declares one per-player attachment type that holds PlayerData, saved with PlayerData.CODEC and
 * carried over when the player respawns, and gives get and set shortcuts around it. The
 * ATTACHMENTS register has to be attached to the mod bus before PLAYER can be resolved.
 */
package tech.daldaro.ages.registry;

import java.util.function.Supplier;

import net.minecraft.world.entity.player.Player;
import net.neoforged.neoforge.attachment.AttachmentType;
import net.neoforged.neoforge.registries.DeferredRegister;
import net.neoforged.neoforge.registries.NeoForgeRegistries;

import tech.daldaro.ages.state.PlayerData;

/** Per-player persistent data. Copies on death; not networked. */
public final class AgesAttachments {

    private AgesAttachments() {
    }

    public static final DeferredRegister<AttachmentType<?>> ATTACHMENTS =
            DeferredRegister.create(NeoForgeRegistries.ATTACHMENT_TYPES, "ages");

    /**
     * The default supplier hands back the shared EMPTY value, so a player with nothing saved reads
     * EMPTY rather than null.
     */
    public static final Supplier<AttachmentType<PlayerData>> PLAYER = ATTACHMENTS.register("player",
            () -> AttachmentType.builder(() -> PlayerData.EMPTY)
                    .serialize(PlayerData.CODEC)
                    // Keep the data when the player respawns.
                    .copyOnDeath()
                    .build());

    public static PlayerData get(Player player) {
        return player.getData(PLAYER);
    }

    /**
     * Replaces the whole stored value; the serializer then saves this value with the player.
     */
    public static void set(Player player, PlayerData data) {
        player.setData(PLAYER, data);
    }
}
