package net.torvaren.lobby.util;

import com.google.inject.Inject;
import com.google.inject.Singleton;

import java.util.List;
import java.util.Locale;
import java.util.Optional;

import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.minimessage.tag.resolver.Placeholder;
import net.torvaren.api.economy.Currency;
import net.torvaren.api.economy.EconomyService;
import net.torvaren.api.locale.LocaleService;
import net.torvaren.core.command.CurrencyNames;

/**
 * Resolves which currencies the lobby shows and renders a balance line, with
 * an optional per-currency variant at {@code <prefix>.<id>[.<suffix>]} and the
 * shared {@code <prefix>.currency[.<suffix>]} fallback; tokens are
 * {@code amount}, the currency id and {@code currency}.
 */
@Singleton
public final class CurrencyDisplay {
    /** The most currencies shown at once. */
    private static final int MAX_SHOWN = 3;

    private final EconomyService economy;
    private final LocaleService locale;

    @Inject
    public CurrencyDisplay(EconomyService economy, LocaleService locale) {
        this.economy = economy;
        this.locale = locale;
    }

    /** The currencies worth showing players (in registry order, capped). */
    public List<Currency> shown() {
        // A disabled economy shows nothing. Otherwise at most three currencies are shown, in the
        // order the registry returns them.
        return economy.enabled() ? economy.currencies().stream().limit(MAX_SHOWN).toList() : List.of();
    }

    /** Resolves one currency by id; empty when the economy is disabled. */
    public Optional<Currency> find(String id) {
        return economy.enabled() ? economy.currency(id) : Optional.empty();
    }

    /** @see #render(String, Currency, long, Locale, String) the plain line. */
    public Component render(String keyPrefix, Currency currency, long amount, Locale locale) {
        return render(keyPrefix, currency, amount, locale, null);
    }

    /**
     * Renders one balance line from {@code keyPrefix}, preferring a
     * per-currency variant over the shared {@code keyPrefix.currency} line.
     * A non-null {@code suffix} selects a context variant with the same
     * two-level fallback.
     */
    public Component render(String keyPrefix, Currency currency, long amount, Locale locale, String suffix) {
        String tail = suffix == null ? "" : "." + suffix;
        String specific = keyPrefix + "." + currency.id() + tail;
        // A per-currency key is used only when it resolves to something other than itself.
        // Otherwise the shared .currency line with the same suffix is used. For example, with
        // prefix "lobby.sidebar" and id "coins", "lobby.sidebar.coins" is tried before
        // "lobby.sidebar.currency".
        String key = this.locale.raw(specific, locale).equals(specific)
                ? keyPrefix + ".currency" + tail
                : specific;
        // The same plain number fills both the amount token and the token named after the currency
        // id, so a template can use either one.
        String rendered = String.valueOf(amount);
        return this.locale.render(key, locale,
                Placeholder.unparsed("amount", rendered),
                Placeholder.unparsed(currency.id(), rendered),
                Placeholder.component("currency", CurrencyNames.render(this.locale, currency, locale)));
    }
}
