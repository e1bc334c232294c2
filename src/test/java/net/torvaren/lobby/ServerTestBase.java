package net.torvaren.lobby;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.io.TempDir;

import standin.StandInPlayer;
import standin.StandInServer;

/** Runs the stand-in server with the TorvarenCore replacement and TorvarenLobby in a fresh folder. */
abstract class ServerTestBase {

    @TempDir
    Path dir;
    StandInServer server;

    /** Writes a file under the server folder before the start, e.g. plugins/TorvarenCore/servers.yml. */
    void seed(String path, String text) throws IOException {
        Path file = dir.resolve(path);
        Files.createDirectories(file.getParent());
        Files.writeString(file, text);
    }

    StandInServer start(String... worlds) {
        server = StandInServer.start(dir, worlds.length == 0 ? List.of("world") : List.of(worlds));
        return server;
    }

    /** One console line; returns what it printed. */
    List<String> run(String line) {
        return server.console(line);
    }

    /** Joins a player and lets the join's follow-up tasks run. */
    StandInPlayer join(String name) {
        run("join " + name);
        server.tick(5);
        return server.player(name);
    }

    /** Runs a console line and a few ticks; returns what the player received meanwhile. */
    List<String> said(StandInPlayer player, String line) {
        int before = player.received().size();
        run(line);
        server.tick(3);
        List<String> all = player.received();
        return all.subList(before, all.size());
    }

    /** Runs a line and waits until the player has received {@code last}, returning what came. */
    List<String> answered(StandInPlayer player, String line, String last) {
        int before = player.received().size();
        run(line);
        assertTrue(server.tickUntil(() -> player.received().subList(before, player.received().size()).contains(last), 100),
                line + " -> " + player.received());
        return player.received().subList(before, player.received().size());
    }

    /** Runs a console line like {@link #expect(Runnable, String...)}. */
    List<String> expect(String line, String... texts) {
        return expect(() -> run(line), texts);
    }

    /** Runs the action, ticks until the output shows every text and returns what it printed. */
    List<String> expect(Runnable action, String... texts) {
        int from = server.output().size();
        action.run();
        server.tickUntil(() -> seen(from, texts), 100);
        List<String> out = server.output().subList(from, server.output().size());
        for (String text : texts)
            assertTrue(out.stream().anyMatch(l -> l.contains(text)), () -> text + " missing: " + out);
        return out;
    }

    private boolean seen(int from, String... texts) {
        List<String> out = server.output().subList(from, server.output().size());
        return List.of(texts).stream().allMatch(text -> out.stream().anyMatch(l -> l.contains(text)));
    }

    @AfterEach
    void stopServer() {
        if (server != null && !server.isStopped()) server.stop();
    }
}
