package net.torvaren.lobby.config;

/// A lobby spawn of one world, as /setspawn stores it in locations.yml.
public record SpawnPoint(String world, double x, double y, double z, float yaw, float pitch) {
}
