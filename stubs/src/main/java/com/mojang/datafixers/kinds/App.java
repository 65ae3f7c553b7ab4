// Stand-in for DataFixerUpper's com.mojang.datafixers.kinds.App (plain, for running the mod without the game).
package com.mojang.datafixers.kinds;

/** A value of kind F holding an A (e.g. one field of a record codec builder). */
public interface App<F extends K1, A> {
}
