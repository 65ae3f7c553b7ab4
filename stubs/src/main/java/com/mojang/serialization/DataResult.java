// Stand-in for DataFixerUpper's com.mojang.serialization.DataResult (plain, for running the mod without the game).
package com.mojang.serialization;

import java.util.Optional;
import java.util.function.Consumer;
import java.util.function.Function;
import java.util.function.Supplier;

/**
 * Unlike DataFixerUpper's DataResult, neither Success nor Error here carries a Lifecycle, so
 * lifecycle(), setLifecycle and addLifecycle do not exist, and neither do helpers such as apply2,
 * promotePartial or setPartial.
 */
public sealed interface DataResult<R> permits DataResult.Success, DataResult.Error {

    record Success<R>(R value) implements DataResult<R> {
        @Override
        public String toString() { return "DataResult.Success[" + value + "]"; }
    }

    record Error<R>(Supplier<String> messageSupplier, Optional<R> partialValue) implements DataResult<R> {
        public String message() { return messageSupplier.get(); }

        @Override
        public String toString() { return "DataResult.Error['" + message() + "'" + partialValue.map(p -> ": " + p).orElse("") + "]"; }
    }

    static <R> DataResult<R> success(R value) { return new Success<>(value); }

    static <R> DataResult<R> error(Supplier<String> message) { return new Error<>(message, Optional.empty()); }

    static <R> DataResult<R> error(Supplier<String> message, R partial) { return new Error<>(message, Optional.ofNullable(partial)); }

    default boolean isSuccess() { return this instanceof Success; }

    default Optional<R> result() { return this instanceof Success<R> s ? Optional.ofNullable(s.value()) : Optional.empty(); }

    default Optional<Error<R>> error() { return this instanceof Error<R> e ? Optional.of(e) : Optional.empty(); }

    default Optional<R> resultOrPartial(Consumer<String> onError) {
        if (this instanceof Error<R> e) {
            onError.accept(e.message());
            return e.partialValue();
        }
        return result();
    }

    default R getOrThrow() { return getOrThrow(IllegalStateException::new); }

    default <E extends Throwable> R getOrThrow(Function<String, E> exception) throws E {
        if (this instanceof Error<R> e) throw exception.apply(e.message());
        return ((Success<R>) this).value();
    }

    default <T> DataResult<T> map(Function<? super R, ? extends T> fn) {
        if (this instanceof Error<R> e) return new Error<>(e.messageSupplier(), e.partialValue().map(fn));
        return new Success<>(fn.apply(((Success<R>) this).value()));
    }

    default <T> DataResult<T> flatMap(Function<? super R, ? extends DataResult<T>> fn) {
        if (this instanceof Error<R> e) {
            if (e.partialValue().isEmpty()) return new Error<>(e.messageSupplier(), Optional.empty());
            DataResult<T> next = fn.apply(e.partialValue().get());
            if (next instanceof Error<T> n) return new Error<>(() -> e.message() + "; " + n.message(), n.partialValue());
            return new Error<>(e.messageSupplier(), next.result());
        }
        return fn.apply(((Success<R>) this).value());
    }

    default DataResult<R> mapError(Function<String, String> fn) {
        if (this instanceof Error<R> e) return new Error<>(() -> fn.apply(e.message()), e.partialValue());
        return this;
    }

    default DataResult<R> ifSuccess(Consumer<? super R> action) {
        if (this instanceof Success<R> s) action.accept(s.value());
        return this;
    }

    default DataResult<R> ifError(Consumer<? super Error<R>> action) {
        if (this instanceof Error<R> e) action.accept(e);
        return this;
    }
}
