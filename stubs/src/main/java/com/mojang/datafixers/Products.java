// Stand-in for DataFixerUpper's com.mojang.datafixers.Products (plain, for running the mod without the game).
package com.mojang.datafixers;

import com.mojang.datafixers.kinds.App;
import com.mojang.datafixers.kinds.Applicative;
import com.mojang.datafixers.kinds.K1;
import com.mojang.datafixers.util.*;

import java.util.List;
import java.util.function.BiFunction;
import java.util.function.Function;

// The fields gathered by a builder's group(...); apply(instance, fn) combines them into one value.
@SuppressWarnings("unchecked")
public final class Products {
    private Products() {}

    private static <X> X c(Object value) { return (X) value; }

    /**
     * Every arity keeps its parts in one list, in constructor order, which is the order the values
     * reach the combining function.
     */
    private abstract static class P<F extends K1> {
        final List<App<F, ?>> parts;

        @SafeVarargs
        P(App<F, ?>... parts) { this.parts = List.of(parts); }
    }

    public static final class P1<F extends K1, T1> extends P<F> {
        public P1(App<F, T1> t1) { super(t1); }

        /**
         * DataFixerUpper's apply goes through the applicative's point and ap operations, while in
         * this stub every arity hands its whole list of parts to combine and reads the values back
         * from an Object array by position. The casts through c are unchecked, so nothing here
         * verifies that a value has its declared type.
         */
        public <R> App<F, R> apply(Applicative<F> instance, Function<T1, R> function) {
            return instance.combine(parts, v -> function.apply(c(v[0])));
        }

        public <T2> P2<F, T1, T2> and(App<F, T2> t2) { return new P2<>(c(parts.get(0)), t2); }
    }

    public static final class P2<F extends K1, T1, T2> extends P<F> {
        public P2(App<F, T1> t1, App<F, T2> t2) { super(t1, t2); }

        public <R> App<F, R> apply(Applicative<F> instance, BiFunction<T1, T2, R> function) {
            return instance.combine(parts, v -> function.apply(c(v[0]), c(v[1])));
        }
    }

    public static final class P3<F extends K1, T1, T2, T3> extends P<F> {
        public P3(App<F, T1> t1, App<F, T2> t2, App<F, T3> t3) { super(t1, t2, t3); }

        public <R> App<F, R> apply(Applicative<F> instance, Function3<T1, T2, T3, R> function) {
            return instance.combine(parts, v -> function.apply(c(v[0]), c(v[1]), c(v[2])));
        }
    }

    public static final class P4<F extends K1, T1, T2, T3, T4> extends P<F> {
        public P4(App<F, T1> t1, App<F, T2> t2, App<F, T3> t3, App<F, T4> t4) { super(t1, t2, t3, t4); }

        public <R> App<F, R> apply(Applicative<F> instance, Function4<T1, T2, T3, T4, R> function) {
            return instance.combine(parts, v -> function.apply(c(v[0]), c(v[1]), c(v[2]), c(v[3])));
        }
    }

    public static final class P5<F extends K1, T1, T2, T3, T4, T5> extends P<F> {
        public P5(App<F, T1> t1, App<F, T2> t2, App<F, T3> t3, App<F, T4> t4, App<F, T5> t5) { super(t1, t2, t3, t4, t5); }

        public <R> App<F, R> apply(Applicative<F> instance, Function5<T1, T2, T3, T4, T5, R> function) {
            return instance.combine(parts, v -> function.apply(c(v[0]), c(v[1]), c(v[2]), c(v[3]), c(v[4])));
        }
    }

    public static final class P6<F extends K1, T1, T2, T3, T4, T5, T6> extends P<F> {
        public P6(App<F, T1> t1, App<F, T2> t2, App<F, T3> t3, App<F, T4> t4, App<F, T5> t5, App<F, T6> t6) { super(t1, t2, t3, t4, t5, t6); }

        public <R> App<F, R> apply(Applicative<F> instance, Function6<T1, T2, T3, T4, T5, T6, R> function) {
            return instance.combine(parts, v -> function.apply(c(v[0]), c(v[1]), c(v[2]), c(v[3]), c(v[4]), c(v[5])));
        }
    }

    public static final class P7<F extends K1, T1, T2, T3, T4, T5, T6, T7> extends P<F> {
        public P7(App<F, T1> t1, App<F, T2> t2, App<F, T3> t3, App<F, T4> t4, App<F, T5> t5, App<F, T6> t6, App<F, T7> t7) { super(t1, t2, t3, t4, t5, t6, t7); }

        public <R> App<F, R> apply(Applicative<F> instance, Function7<T1, T2, T3, T4, T5, T6, T7, R> function) {
            return instance.combine(parts, v -> function.apply(c(v[0]), c(v[1]), c(v[2]), c(v[3]), c(v[4]), c(v[5]), c(v[6])));
        }
    }

    public static final class P8<F extends K1, T1, T2, T3, T4, T5, T6, T7, T8> extends P<F> {
        public P8(App<F, T1> t1, App<F, T2> t2, App<F, T3> t3, App<F, T4> t4, App<F, T5> t5, App<F, T6> t6, App<F, T7> t7, App<F, T8> t8) { super(t1, t2, t3, t4, t5, t6, t7, t8); }

        public <R> App<F, R> apply(Applicative<F> instance, Function8<T1, T2, T3, T4, T5, T6, T7, T8, R> function) {
            return instance.combine(parts, v -> function.apply(c(v[0]), c(v[1]), c(v[2]), c(v[3]), c(v[4]), c(v[5]), c(v[6]), c(v[7])));
        }
    }

    public static final class P9<F extends K1, T1, T2, T3, T4, T5, T6, T7, T8, T9> extends P<F> {
        public P9(App<F, T1> t1, App<F, T2> t2, App<F, T3> t3, App<F, T4> t4, App<F, T5> t5, App<F, T6> t6, App<F, T7> t7, App<F, T8> t8, App<F, T9> t9) { super(t1, t2, t3, t4, t5, t6, t7, t8, t9); }

        public <R> App<F, R> apply(Applicative<F> instance, Function9<T1, T2, T3, T4, T5, T6, T7, T8, T9, R> function) {
            return instance.combine(parts, v -> function.apply(c(v[0]), c(v[1]), c(v[2]), c(v[3]), c(v[4]), c(v[5]), c(v[6]), c(v[7]), c(v[8])));
        }
    }

    public static final class P10<F extends K1, T1, T2, T3, T4, T5, T6, T7, T8, T9, T10> extends P<F> {
        public P10(App<F, T1> t1, App<F, T2> t2, App<F, T3> t3, App<F, T4> t4, App<F, T5> t5, App<F, T6> t6, App<F, T7> t7, App<F, T8> t8, App<F, T9> t9, App<F, T10> t10) { super(t1, t2, t3, t4, t5, t6, t7, t8, t9, t10); }

        public <R> App<F, R> apply(Applicative<F> instance, Function10<T1, T2, T3, T4, T5, T6, T7, T8, T9, T10, R> function) {
            return instance.combine(parts, v -> function.apply(c(v[0]), c(v[1]), c(v[2]), c(v[3]), c(v[4]), c(v[5]), c(v[6]), c(v[7]), c(v[8]), c(v[9])));
        }
    }

    public static final class P11<F extends K1, T1, T2, T3, T4, T5, T6, T7, T8, T9, T10, T11> extends P<F> {
        public P11(App<F, T1> t1, App<F, T2> t2, App<F, T3> t3, App<F, T4> t4, App<F, T5> t5, App<F, T6> t6, App<F, T7> t7, App<F, T8> t8, App<F, T9> t9, App<F, T10> t10, App<F, T11> t11) { super(t1, t2, t3, t4, t5, t6, t7, t8, t9, t10, t11); }

        public <R> App<F, R> apply(Applicative<F> instance, Function11<T1, T2, T3, T4, T5, T6, T7, T8, T9, T10, T11, R> function) {
            return instance.combine(parts, v -> function.apply(c(v[0]), c(v[1]), c(v[2]), c(v[3]), c(v[4]), c(v[5]), c(v[6]), c(v[7]), c(v[8]), c(v[9]), c(v[10])));
        }
    }

    public static final class P12<F extends K1, T1, T2, T3, T4, T5, T6, T7, T8, T9, T10, T11, T12> extends P<F> {
        public P12(App<F, T1> t1, App<F, T2> t2, App<F, T3> t3, App<F, T4> t4, App<F, T5> t5, App<F, T6> t6, App<F, T7> t7, App<F, T8> t8, App<F, T9> t9, App<F, T10> t10, App<F, T11> t11, App<F, T12> t12) { super(t1, t2, t3, t4, t5, t6, t7, t8, t9, t10, t11, t12); }

        public <R> App<F, R> apply(Applicative<F> instance, Function12<T1, T2, T3, T4, T5, T6, T7, T8, T9, T10, T11, T12, R> function) {
            return instance.combine(parts, v -> function.apply(c(v[0]), c(v[1]), c(v[2]), c(v[3]), c(v[4]), c(v[5]), c(v[6]), c(v[7]), c(v[8]), c(v[9]), c(v[10]), c(v[11])));
        }
    }

    public static final class P13<F extends K1, T1, T2, T3, T4, T5, T6, T7, T8, T9, T10, T11, T12, T13> extends P<F> {
        public P13(App<F, T1> t1, App<F, T2> t2, App<F, T3> t3, App<F, T4> t4, App<F, T5> t5, App<F, T6> t6, App<F, T7> t7, App<F, T8> t8, App<F, T9> t9, App<F, T10> t10, App<F, T11> t11, App<F, T12> t12, App<F, T13> t13) { super(t1, t2, t3, t4, t5, t6, t7, t8, t9, t10, t11, t12, t13); }

        public <R> App<F, R> apply(Applicative<F> instance, Function13<T1, T2, T3, T4, T5, T6, T7, T8, T9, T10, T11, T12, T13, R> function) {
            return instance.combine(parts, v -> function.apply(c(v[0]), c(v[1]), c(v[2]), c(v[3]), c(v[4]), c(v[5]), c(v[6]), c(v[7]), c(v[8]), c(v[9]), c(v[10]), c(v[11]), c(v[12])));
        }
    }
}
