// Stand-in for TorvarenCore (small working replacement)
package net.torvaren.api.server;

import java.util.Map;
import java.util.Optional;

/** A server of the network as servers.yml lists it; group is "" for an ungrouped server. */
public record NetworkServer(String name, String group, String displayName, Map<String, String> properties) {

    public NetworkServer {
        properties = Map.copyOf(properties);
    }

    public boolean inGroup(String group) {
        return this.group.equalsIgnoreCase(group);
    }

    public Optional<String> property(String key) {
        return Optional.ofNullable(properties.get(key));
    }
}
