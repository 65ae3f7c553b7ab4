// Stand-in for Minecraft's net.minecraft.world.damagesource.DamageSources (plain, for running the mod without the game).
package net.minecraft.world.damagesource;

import net.minecraft.world.entity.player.Player;

public class DamageSources {
    public DamageSource genericKill() { return new DamageSource("genericKill", null); }
    public DamageSource playerAttack(Player attacker) { return new DamageSource("player", attacker); }
}
