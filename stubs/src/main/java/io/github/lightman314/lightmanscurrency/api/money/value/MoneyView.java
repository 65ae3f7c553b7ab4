// Stand-in for Lightman's Currency's MoneyView (a read-only sum of held money, one value per kind).
package io.github.lightman314.lightmanscurrency.api.money.value;

import java.util.*;

public final class MoneyView {
    private final Map<String, MoneyValue> values;
    private MoneyView(Map<String, MoneyValue> values) { this.values = Map.copyOf(values); }
    public static Builder builder() { return new Builder(); }
    public MoneyValue valueOf(String uniqueName) { return values.get(uniqueName); }

    public static final class Builder {
        private final Map<String, MoneyValue> values = new HashMap<>();

        public Builder add(MoneyValue value) {
            if (!value.isEmpty()) values.merge(value.getUniqueName(), value, MoneyValue::addValue);
            return this;
        }

        public MoneyView build() { return new MoneyView(values); }
    }
}
