// Stand-in for the Paper/Bukkit API (host server)
package standin;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;

import org.bukkit.plugin.Plugin;
import org.bukkit.scheduler.BukkitScheduler;
import org.bukkit.scheduler.BukkitTask;

/** Tasks by tick, run by the server's main thread in {@link #tick()}; safe to schedule from any thread. */
public final class StandInScheduler implements BukkitScheduler {

    private final StandInServer server;
    private final List<Task> tasks = new ArrayList<>();
    private final AtomicInteger ids = new AtomicInteger();
    private final ExecutorService async = Executors.newCachedThreadPool(runnable -> {
        Thread thread = new Thread(runnable, "Scheduler async worker");
        thread.setDaemon(true);
        return thread;
    });
    private long currentTick;

    StandInScheduler(StandInServer server) {
        this.server = server;
    }

    /** A scheduled task. */
    private final class Task implements BukkitTask {

        private final int id = ids.incrementAndGet();
        private final Plugin owner;
        private final Runnable body;
        private final long period;
        private final boolean sync;
        private long next;
        private volatile boolean cancelled;

        Task(Plugin owner, Runnable body, long next, long period, boolean sync) {
            this.owner = owner;
            this.body = body;
            this.next = next;
            this.period = period;
            this.sync = sync;
        }

        @Override
        public int getTaskId() {
            return id;
        }

        @Override
        public Plugin getOwner() {
            return owner;
        }

        @Override
        public boolean isSync() {
            return sync;
        }

        @Override
        public boolean isCancelled() {
            return cancelled;
        }

        @Override
        public void cancel() {
            cancelled = true;
            synchronized (tasks) {
                tasks.remove(this);
            }
        }

        void run() {
            try {
                body.run();
            } catch (Throwable e) {
                server.log("WARN", "Task #" + id + " for " + owner.getName() + " generated an exception", e);
            }
        }
    }

    private Task schedule(Plugin plugin, Runnable body, long delay, long period) {
        if (plugin == null) throw new IllegalArgumentException("Plugin cannot be null");
        if (body == null) throw new IllegalArgumentException("Task cannot be null");
        if (!plugin.isEnabled())
            throw new IllegalStateException("Plugin attempted to register task while disabled");
        synchronized (tasks) {
            Task task = new Task(plugin, body, currentTick + Math.max(1, delay), period <= 0 ? -1 : period, true);
            tasks.add(task);
            return task;
        }
    }

    @Override
    public BukkitTask runTask(Plugin plugin, Runnable task) {
        return schedule(plugin, task, 1, -1);
    }

    @Override
    public BukkitTask runTaskLater(Plugin plugin, Runnable task, long delay) {
        return schedule(plugin, task, delay, -1);
    }

    @Override
    public BukkitTask runTaskTimer(Plugin plugin, Runnable task, long delay, long period) {
        return schedule(plugin, task, delay, Math.max(1, period));
    }

    @Override
    public BukkitTask runTaskAsynchronously(Plugin plugin, Runnable task) {
        // Unlike Bukkit, which rejects a null plug-in or a null task with
        // IllegalArgumentException, this stub checks only that the plug-in is enabled; a null task
        // fails inside the worker and is logged as a task exception.
        if (!plugin.isEnabled())
            throw new IllegalStateException("Plugin attempted to register task while disabled");
        // The async handle never joins the task list, so cancelTasks and plug-in disabling leave
        // it to run, unlike Bukkit, which cancels a plug-in's pending async tasks too; only the
        // handle's own cancel(), made before the worker starts, stops it.
        Task handle = new Task(plugin, task, currentTick, -1, false);
        async.execute(() -> {
            if (!handle.cancelled) handle.run();
        });
        return handle;
    }

    @Override
    public void cancelTasks(Plugin plugin) {
        synchronized (tasks) {
            for (Task task : List.copyOf(tasks)) if (task.owner == plugin) task.cancel();
        }
    }

    /** Advances one tick and runs the tasks due, in order of their due tick and scheduling. */
    void tick() {
        List<Task> due;
        synchronized (tasks) {
            currentTick++;
            due = new ArrayList<>();
            for (Task task : tasks) if (task.next <= currentTick) due.add(task);
            due.sort(Comparator.comparingLong((Task t) -> t.next).thenComparingInt(t -> t.id));
        }
        for (Task task : due) {
            if (task.cancelled) continue;
            task.run();
            synchronized (tasks) {
                if (task.period > 0 && !task.cancelled) task.next = currentTick + task.period;
                else tasks.remove(task);
            }
        }
    }

    long currentTick() {
        synchronized (tasks) {
            return currentTick;
        }
    }

    /** The number of sync tasks waiting. */
    int pending() {
        synchronized (tasks) {
            return tasks.size();
        }
    }

    void shutdown() {
        synchronized (tasks) {
            tasks.forEach(task -> task.cancelled = true);
            tasks.clear();
        }
        async.shutdownNow();
    }
}
