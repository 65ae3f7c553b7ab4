// Stand-in for Lightman's Currency's coin item (one coin of the main chain; stacks of 64).
package io.github.lightman314.lightmanscurrency.common.items;

import net.minecraft.world.item.Item;

public class CoinItem extends Item {
    private final long value;

    public CoinItem(long value, Properties properties) {
        super(properties);
        this.value = value;
    }

    public long getValue() { return value; }
}
