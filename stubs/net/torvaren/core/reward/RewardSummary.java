/*
 * Stand-in for TorvarenCore (small working replacement)
 */
package net.torvaren.core.reward;

import com.google.inject.Inject;
import com.google.inject.Singleton;

import java.text.NumberFormat;
import java.util.List;
import java.util.Locale;

import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.minimessage.tag.resolver.Placeholder;
import net.torvaren.api.economy.Currency;
import net.torvaren.api.locale.LocaleService;
import net.torvaren.core.command.CurrencyNames;

/** The lines that describe a daily reward. */
@Singleton
public final class RewardSummary {

    private final LocaleService locale;

    @Inject
    public RewardSummary(LocaleService locale) {
        this.locale = locale;
    }

    public List<Component> lines(PaperDailyRewards.Reward reward, Locale language) {
        return List.of(locale.render("daily.reward.currency", language,
                Placeholder.unparsed("amount", NumberFormat.getIntegerInstance(language).format(reward.coins())),
                Placeholder.component("currency", CurrencyNames.render(locale, Currency.COINS, language))));
    }
}
