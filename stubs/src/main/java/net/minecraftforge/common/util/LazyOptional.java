// Stand-in for Forge's LazyOptional: a maybe-present value that can be invalidated.
package net.minecraftforge.common.util;

import java.util.function.Consumer;
import java.util.function.Function;
import java.util.function.Supplier;

public class LazyOptional<T> {
    private static final LazyOptional<?> EMPTY = new LazyOptional<>(null);
    private final Supplier<T> supplier;

    private LazyOptional(Supplier<T> supplier) { this.supplier = supplier; }

    public static <T> LazyOptional<T> of(Supplier<T> supplier) { return new LazyOptional<>(supplier); }

    @SuppressWarnings("unchecked")
    public static <T> LazyOptional<T> empty() { return (LazyOptional<T>) EMPTY; }

    @SuppressWarnings("unchecked")
    public <X> LazyOptional<X> cast() { return (LazyOptional<X>) this; }

    public boolean isPresent() { return supplier != null; }

    public void ifPresent(Consumer<? super T> consumer) {
        // Calls the supplier on each use, unlike Forge, which resolves it once and caches the
        // value.
        if (supplier != null) consumer.accept(supplier.get());
    }

    public <U> LazyOptional<U> map(Function<? super T, ? extends U> f) {
        return supplier == null ? empty() : of(() -> f.apply(supplier.get()));
    }

    public T orElse(T other) { return supplier == null ? other : supplier.get(); }
}
