// Stand-in for TorvarenCore (small working replacement)
package net.torvaren.api.server;

import java.util.Map;
import java.util.Optional;

/** A group of servers as servers.yml lists it. */
public record ServerGroup(String name, String displayName, Map<String, String> properties) {

    public ServerGroup {
        properties = Map.copyOf(properties);
    }

    public Optional<String> property(String key) {
        return Optional.ofNullable(properties.get(key));
    }
}
