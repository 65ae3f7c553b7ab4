// Stand-in for DataFixerUpper's com.mojang.datafixers.kinds.Applicative (plain, for running the mod without the game).
package com.mojang.datafixers.kinds;

import java.util.List;
import java.util.function.Function;

/** Combines several values of kind F into one: the function gets the parts' values in order. */
public interface Applicative<F extends K1> {
    <R> App<F, R> combine(List<? extends App<F, ?>> parts, Function<Object[], R> function);
}
