// Stand-in for DataFixerUpper's com.mojang.datafixers.kinds.K1 (plain, for running the mod without the game).
package com.mojang.datafixers.kinds;

/** Marker for a type constructor with one parameter. */
public interface K1 {
}
