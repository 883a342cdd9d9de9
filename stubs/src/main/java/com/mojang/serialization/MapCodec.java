// Stand-in for DataFixerUpper's MapCodec: holds the names of the fields it covers.
package com.mojang.serialization;

import com.mojang.serialization.codecs.RecordCodecBuilder;
import java.util.List;
import java.util.function.Function;

public record MapCodec<A>(List<String> fields) {
    public <O> RecordCodecBuilder<O, A> forGetter(Function<O, A> getter) { return new RecordCodecBuilder<>(fields, getter); }
}
