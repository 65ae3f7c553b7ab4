// Stand-in for Lightman's Currency's PlayerBankReference (a player's bank account; the balance lives on the player).
package io.github.lightman314.lightmanscurrency.api.money.bank.reference.builtin;

import io.github.lightman314.lightmanscurrency.LightmansCurrency;
import io.github.lightman314.lightmanscurrency.api.money.bank.IBankAccount;
import io.github.lightman314.lightmanscurrency.api.money.value.*;
import io.github.lightman314.lightmanscurrency.api.money.value.builtin.CoinValue;
import net.minecraft.world.entity.player.Player;

public record PlayerBankReference(Player player) {
    public static PlayerBankReference of(Player player) { return new PlayerBankReference(player); }

    public IBankAccount get() {
        return player == null ? null : new IBankAccount() {
            @Override public MoneyView getStoredMoney() {
                return MoneyView.builder().add(CoinValue.fromNumber("main", player.getData(LightmansCurrency.BANK))).build();
            }

            @Override public void depositMoney(MoneyValue value) {
                if (value instanceof CoinValue) player.setData(LightmansCurrency.BANK, player.getData(LightmansCurrency.BANK) + value.getCoreValue());
            }
        };
    }
}
