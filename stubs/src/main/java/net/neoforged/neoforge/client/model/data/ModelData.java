// Stand-in for NeoForge's ModelData: an immutable map of model properties.
package net.neoforged.neoforge.client.model.data;

import java.util.HashMap;
import java.util.Map;

public final class ModelData {
    public static final ModelData EMPTY = builder().build();
    private final Map<ModelProperty<?>, Object> values;
    private ModelData(Map<ModelProperty<?>, Object> values) { this.values = Map.copyOf(values); }
    public static Builder builder() { return new Builder(); }
    @SuppressWarnings("unchecked") public <T> T get(ModelProperty<T> property) { return (T) values.get(property); }

    public static final class Builder {
        private final Map<ModelProperty<?>, Object> values = new HashMap<>();
        /**
         * Stored unchecked; NeoForge's builder throws when the property's predicate rejects the
         * value.
         */
        public <T> Builder with(ModelProperty<T> property, T value) { values.put(property, value); return this; }
        public ModelData build() { return new ModelData(values); }
    }
}
