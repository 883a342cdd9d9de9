// Stand-in for DataFixerUpper's RecordCodecBuilder: a field (names and getter) of a record codec.
package com.mojang.serialization.codecs;

import com.mojang.serialization.MapCodec;
import java.util.List;
import java.util.function.Function;
import java.util.stream.Stream;

public record RecordCodecBuilder<O, F>(List<String> fields, Function<O, F> getter) {
    public static <O> MapCodec<O> mapCodec(Function<Instance<O>, RecordCodecBuilder<O, O>> builder) { return new MapCodec<>(builder.apply(new Instance<>()).fields()); }

    public static final class Instance<O> {
        public <F1, F2, F3> P3<O, F1, F2, F3> group(RecordCodecBuilder<O, F1> f1, RecordCodecBuilder<O, F2> f2, RecordCodecBuilder<O, F3> f3) { return new P3<>(f1, f2, f3); }
    }

    public record P3<O, F1, F2, F3>(RecordCodecBuilder<O, F1> f1, RecordCodecBuilder<O, F2> f2, RecordCodecBuilder<O, F3> f3) {
        /**
         * Ignores the constructor and keeps only field names, so the resulting codec neither
         * encodes nor decodes.
         */
        public RecordCodecBuilder<O, O> apply(Instance<O> instance, Function3<F1, F2, F3, O> constructor) {
            return new RecordCodecBuilder<>(Stream.of(f1, f2, f3).flatMap(f -> f.fields().stream()).toList(), Function.identity());
        }
    }

    public interface Function3<A, B, C, R> { R apply(A a, B b, C c); }
}
