/*
 * Immutable pair of two Serializable values with null-safe value equality, so a pair can be
 * serialized or used as a map key.
 */
package com.azoft.freeforlunch.utils;

import java.io.Serializable;

/**
 * Реализация пары
 *
 * @param <F> Первый тип
 * @param <S> Второй тип
 */
public class Pair<F extends Serializable, S extends Serializable> implements Serializable {

    private static final long serialVersionUID = -4599647094020057457L;

    /**
     * Public final fields; the referenced objects themselves may still be mutable.
     */
    public final F first;
    public final S second;

    public Pair(final F first, final S second) {
        this.first = first;
        this.second = second;
    }

    @Override
    public boolean equals(final Object o) {
        // Equal when both slots match, treating two nulls as equal; the generic types are not
        // compared.
        return this == o || (o instanceof Pair &&
                (first != null ? first.equals(((Pair<?, ?>) o).first) : ((Pair<?, ?>) o).first == null) &&
                (second != null ? second.equals(((Pair<?, ?>) o).second) : ((Pair<?, ?>) o).second == null));
    }

    @Override
    public int hashCode() {
        // XOR of the two slot hashes, with null counting as 0; a pair and its swapped version hash
        // the same.
        return (first == null ? 0 : first.hashCode()) ^ (second == null ? 0 : second.hashCode());
    }

    /**
     * Lets the compiler infer the type arguments from the values.
     */
    public static <A extends Serializable, B extends Serializable> Pair<A, B> create(final A first, final B second) {
        return new Pair<>(first, second);
    }
}
