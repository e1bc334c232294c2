/*
 * Stand-in for TorvarenCore (small working replacement): localized currency names.
 */
package net.torvaren.core.command;

import java.util.Locale;

import net.kyori.adventure.text.Component;
import net.torvaren.api.economy.Currency;
import net.torvaren.api.locale.LocaleService;

/** A currency's name from the {@code currency.<id>} text, or the id with a capital when no bundle names it. */
public final class CurrencyNames {
    private CurrencyNames() {
    }

    public static Component render(LocaleService locale, Currency currency, Locale target) {
        String key = "currency." + currency.id();
        if (locale.raw(key, target).equals(key)) {
            String id = currency.id();
            return Component.text(id.isEmpty() ? id : Character.toUpperCase(id.charAt(0)) + id.substring(1));
        }
        return locale.render(key, target);
    }
}
