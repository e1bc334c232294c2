/*
 * Stand-in for TorvarenCore (small working replacement)
 */
package net.torvaren.core.joinme;

import com.google.inject.Inject;
import com.google.inject.Singleton;

import java.util.Locale;

import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.minimessage.tag.resolver.Placeholder;
import net.kyori.adventure.text.minimessage.tag.resolver.TagResolver;
import net.torvaren.api.joinme.JoinMe;
import net.torvaren.api.locale.LocaleService;
import net.torvaren.api.player.ViewerRules;
import net.torvaren.api.profile.ProfileService;
import net.torvaren.core.locale.PlayerLocales;
import net.torvaren.shared.text.TimeAgo;

import org.bukkit.entity.Player;

/**
 * The join-me texts in the viewer's language. A request's placeholders: &lt;player&gt; (the nick
 * unless the viewer may see the real name), &lt;server&gt;, &lt;game&gt;, &lt;players&gt;,
 * &lt;state&gt;, &lt;time&gt; (how long ago it was created, a friends.time.&lt;unit&gt; text).
 */
@Singleton
public final class JoinMeView {

    private final LocaleService locale;
    private final ProfileService profiles;

    @Inject
    public JoinMeView(LocaleService locale, ProfileService profiles) {
        this.locale = locale;
        this.profiles = profiles;
    }

    public Component render(Player viewer, String key, TagResolver... resolvers) {
        return locale.render(key, PlayerLocales.of(viewer, profiles), viewer.getUniqueId(), resolvers);
    }

    public TagResolver resolver(Player viewer, JoinMe joinMe) {
        Locale target = PlayerLocales.of(viewer, profiles);
        boolean revealed = !joinMe.nicked() || ViewerRules.revealsRealName(viewer.getUniqueId(),
                joinMe.creator(), viewer.hasPermission("torvaren.nick.realname"));
        TimeAgo age = TimeAgo.since(joinMe.created(), System.currentTimeMillis());
        return TagResolver.resolver(
                Placeholder.unparsed("player", revealed ? joinMe.creatorName() : joinMe.nick()),
                Placeholder.unparsed("server", joinMe.server()),
                Placeholder.unparsed("game", joinMe.game()),
                Placeholder.unparsed("players", Integer.toString(joinMe.players())),
                Placeholder.unparsed("state", joinMe.state()),
                Placeholder.component("time", locale.render("friends.time." + age.unit().key(), target,
                        Placeholder.unparsed("amount", Long.toString(age.amount())))));
    }
}
