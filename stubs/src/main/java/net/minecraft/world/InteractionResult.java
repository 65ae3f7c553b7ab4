// Stand-in for Minecraft's net.minecraft.world.InteractionResult (plain, for running the mod without the game).
package net.minecraft.world;

public enum InteractionResult { SUCCESS, SUCCESS_NO_ITEM_USED, CONSUME, CONSUME_PARTIAL, PASS, FAIL }
