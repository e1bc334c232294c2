/*
 * Stand-in for TorvarenCore (small working replacement)
 */
package net.torvaren.core.stats;

import com.google.inject.Inject;
import com.google.inject.Singleton;

import java.util.Locale;

import net.kyori.adventure.text.Component;
import net.torvaren.api.locale.LocaleService;
import net.torvaren.api.stats.StatDefinition;
import net.torvaren.api.stats.StatPeriod;

/** Names of stats and periods in a language. */
@Singleton
public final class StatTexts {

    private final LocaleService locale;

    @Inject
    public StatTexts(LocaleService locale) {
        this.locale = locale;
    }

    /** The text stats.name.&lt;key&gt; when a bundle has it, else the definition's name, else the key. */
    public Component name(StatDefinition stat, Locale language) {
        String key = "stats.name." + stat.key();
        if (!locale.raw(key, language).equals(key)) {
            return locale.render(key, language);
        }
        return stat.name() == null || stat.name().isBlank()
                ? Component.text(stat.key()) : locale.format(stat.name());
    }

    public Component period(StatPeriod period, Locale language) {
        return locale.render("stats.period." + period.id(), language);
    }
}
