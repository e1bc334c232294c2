// Stand-in for the Paper/Bukkit API (host server)
package standin;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

/**
 * Starts the stand-in server: {@code [--dir run] [--worlds world,premium,arena]}. The main thread
 * ticks 20 times a second and takes at most one console line from standard input per tick
 * ({@code tick <n>} waits n ticks before the next line), until {@code stop} or the end of input.
 */
public final class Main {

    private static final String END = new String("end of input");

    private Main() {
    }

    public static void main(String[] args) throws InterruptedException {
        Path dir = Path.of("run");
        List<String> worlds = List.of("world");
        for (int i = 0; i + 1 < args.length; i += 2) {
            switch (args[i]) {
                case "--dir" -> dir = Path.of(args[i + 1]);
                case "--worlds" -> worlds = Arrays.stream(args[i + 1].split(",")).map(String::strip)
                        .filter(s -> !s.isEmpty()).toList();
                default -> throw new IllegalArgumentException("unknown option " + args[i]
                        + " (use --dir <folder> and --worlds <a,b,c>)");
            }
        }
        StandInServer server = StandInServer.start(dir, worlds);

        BlockingQueue<String> lines = new LinkedBlockingQueue<>();
        Thread reader = new Thread(() -> {
            try (BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8))) {
                for (String line = in.readLine(); line != null; line = in.readLine()) lines.add(line);
            } catch (IOException e) {
                e.printStackTrace();
            }
            lines.add(END);
        }, "Console reader");
        reader.setDaemon(true);
        reader.start();

        long next = System.nanoTime();
        int wait = 0;
        while (!server.isStopped()) {
            next += TimeUnit.MILLISECONDS.toNanos(50);
            long sleep = next - System.nanoTime();
            if (sleep > 0) TimeUnit.NANOSECONDS.sleep(sleep);
            server.tick(1);
            if (wait > 0) {
                wait--;
                continue;
            }
            String line = lines.poll();
            if (line == null) continue;
            if (line == END) break;
            String[] words = line.strip().split("\\s+");
            if (words[0].equals("tick") && words.length == 2 && words[1].matches("\\d+")) {
                server.print("> " + line.strip());
                wait = Integer.parseInt(words[1]);
                continue;
            }
            server.console(line);
        }
        server.stop();
        System.out.flush();
        System.exit(0);
    }
}
