/*
 * Stand-in for TorvarenCore (small working replacement): the economy's currencies from the core config.
 */
package net.torvaren.api.economy;

import com.google.inject.Inject;
import com.google.inject.Singleton;

import java.util.Collection;
import java.util.List;
import java.util.Optional;

import net.torvaren.shared.config.CoreConfig;

/** The currencies of {@code economy.currencies}, switched as a whole by {@code economy.enabled}. */
@Singleton
public final class EconomyService {
    private final boolean enabled;
    private final List<Currency> currencies;

    @Inject
    public EconomyService(CoreConfig config) {
        this.enabled = config.node("economy", "enabled").getBoolean(true);
        this.currencies = config.stringList(List.of("coins", "gems"), "economy", "currencies").stream()
                .map(Currency::new)
                .toList();
    }

    public boolean enabled() {
        return enabled;
    }

    /** The configured currencies in config order. */
    public Collection<Currency> currencies() {
        return currencies;
    }

    public Optional<Currency> currency(String id) {
        return currencies.stream().filter(currency -> currency.id().equalsIgnoreCase(id)).findFirst();
    }
}
