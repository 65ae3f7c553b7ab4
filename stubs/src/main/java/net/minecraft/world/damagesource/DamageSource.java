// Stand-in for Minecraft's net.minecraft.world.damagesource.DamageSource (plain, for running the mod without the game).
package net.minecraft.world.damagesource;

import net.minecraft.world.entity.Entity;

import org.jetbrains.annotations.Nullable;

/** What hurt an entity: a kind (message id) and the entity responsible, if any. */
public class DamageSource {
    private final String msgId;
    @Nullable private final Entity causingEntity;

    public DamageSource(String msgId, @Nullable Entity causingEntity) { this.msgId = msgId; this.causingEntity = causingEntity; }

    public String getMsgId() { return msgId; }
    @Nullable public Entity getEntity() { return causingEntity; }

    @Override public String toString() { return "DamageSource (" + msgId + ")"; }
}
