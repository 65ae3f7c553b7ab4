// Stand-in for DataFixerUpper's com.mojang.datafixers.util.Function3 (plain, for running the mod without the game).
package com.mojang.datafixers.util;

@FunctionalInterface
public interface Function3<T1, T2, T3, R> {
    R apply(T1 t1, T2 t2, T3 t3);
}
