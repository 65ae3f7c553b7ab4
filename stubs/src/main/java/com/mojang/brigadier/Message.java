// Stand-in for Mojang's Brigadier com.mojang.brigadier.Message (plain, written from the mod's callers).
package com.mojang.brigadier;

public interface Message {
    String getString();
}
