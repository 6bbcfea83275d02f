/*
 * Null-safe chaining over Guava Optional. of wraps a value or an Optional in a ChainLink, and each
 * map applies its function only when a value is present, then wraps the result. A chain ends with
 * getValue, orValue or orThrow. A null anywhere (the start value, a null Optional or a function's
 * result) makes the rest of the chain absent, so later functions are not called.
 */
package com.evvalor.androideye;

import androidx.annotation.NonNull;

import com.google.common.base.Function;
import com.google.common.base.Optional;
import com.google.common.base.Predicate;

public class OptionalChain {
    @NonNull
    public static <T> ChainLink<T> of(T link) {
        return new ChainLink<>(link);
    }

    @NonNull
    public static <T> ChainLink<T> of(Optional<T> link) {
        return new ChainLink<>(link);
    }

    private static <F, T> Optional<T> applyOptional(Optional<F> currentLink, Function<F, T> function) {
        // fromNullable turns a function's null result into absent instead of throwing.
        return currentLink.isPresent()
               ? Optional.fromNullable(function.apply(currentLink.get()))
               : Optional.<T>absent();
    }

    public static class ChainLink<Current> {
        private final Optional<Current> value;

        ChainLink(final Optional<Current> value) {
            // A null Optional is treated as absent, so value itself is never null.
            if (value != null) {
                this.value = value;
            }
            else {
                this.value = Optional.absent();
            }
        }

        ChainLink(final Current value) {
            this.value = Optional.fromNullable(value);
        }

        @NonNull
        public <Next> ChainLink<Next> map(Function<Current, Next> function) {
            return new ChainLink<>(OptionalChain.applyOptional(value, function));
        }

        public ChainLink<Current> filter(Predicate<Current> filter) {
            if (value.isPresent() && filter.apply(value.get())) {
                return new ChainLink<>(Optional.<Current>absent());
            }

            return this;
        }

        public Current orValue(Current defaultValue) {
            // Guava's or rejects a null default, so a null default goes through getValue instead
            // and yields null when the link is empty.
            return defaultValue != null ? value.or(defaultValue)
                   : getValue();
        }

        public Current getValue() {
            return value.orNull();
        }

        public <T extends Throwable> Current orThrow(T throwable) throws T {
            try {
                if (!value.isPresent()) {
                    throw throwable;
                }

                return value.get();
            }
            catch (Throwable t) {
                throw sneakyThrow(t);
            }
        }

        @SuppressWarnings("unchecked")
        private static <T extends Throwable> RuntimeException sneakyThrow(Throwable throwable) throws T {
            throw (T) throwable;
        }
    }
}
