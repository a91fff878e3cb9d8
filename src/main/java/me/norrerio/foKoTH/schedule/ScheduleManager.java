/*
 * Fires cron schedules that start KOTH events. start installs a repeating timer that calls tick 40
 * ticks after starting and then every 600 ticks (about 30 seconds at 20 ticks per second). tick
 * truncates the current time to the minute, checks each enabled schedule that has koths against
 * its cron, and starts it at most once per minute through lastRunMinute. secondsUntilNext searches
 * the crons forward for countdowns, and reload prunes markers of schedules that no longer exist.
 */
package me.norrerio.foKoTH.schedule;

import java.time.ZonedDateTime;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.ConcurrentHashMap;

import me.norrerio.foKoTH.config.ConfigService;
import me.norrerio.foKoTH.koth.KothManager;
import me.norrerio.foKoTH.message.MessageService;
import me.norrerio.foKoTH.util.TimeUtil;

import org.bukkit.Bukkit;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.scheduler.BukkitTask;

public final class ScheduleManager
{
    private final JavaPlugin plugin;
    private final MessageService messages;
    private final ConfigService config;
    private final KothManager kothManager;
    /**
     * Maps a schedule id to the epoch minute of its last start. The timer polls roughly twice a
     * minute, so without this marker a matching minute could fire twice.
     */
    private final Map<String, Long> lastRunMinute = new ConcurrentHashMap<>();
    private final Random random = new Random();
    private BukkitTask task;

    public ScheduleManager(JavaPlugin plugin, MessageService messages, ConfigService config, KothManager kothManager)
    {
        this.plugin = plugin;
        this.messages = messages;
        this.config = config;
        this.kothManager = kothManager;
    }

    public void start()
    {
        // Stopping first means calling start again never leaves two timers running.
        stop();
        this.task = Bukkit.getScheduler().runTaskTimer(this.plugin, this::tick, 40L, 600L);
    }

    public void stop()
    {
        if (this.task != null)
        {
            this.task.cancel();
            this.task = null;
        }
    }

    public void reload()
    {
        // Only ids that are gone from the config are dropped. Surviving schedules keep their
        // marker, so a reload within a matching minute does not fire them again.
        this.lastRunMinute.keySet().removeIf(id -> !this.config.schedules().containsKey(id));
    }

    public String formattedNext(String scheduleId)
    {
        int seconds = secondsUntilNext(scheduleId, null);
        return TimeUtil.format(seconds, this.config.timerFormat());
    }

    /**
     * Returns the smallest number of seconds until any enabled schedule fires, or -1 when none
     * does. A null scheduleId or kothId means no filter on that field, and ids are compared
     * ignoring case. The search horizon is 370 days in minutes (532800).
     */
    public int secondsUntilNext(String scheduleId, String kothId)
    {
        ZonedDateTime now = ZonedDateTime.now();
        int best = -1;

        for (KothSchedule schedule : this.config.schedules().values())
        {
            if (!schedule.enabled() || (scheduleId != null && !schedule.id().equalsIgnoreCase(scheduleId)))
            {
                continue;
            }

            if (kothId != null && schedule.koths().stream().noneMatch(k -> k.equalsIgnoreCase(kothId)))
            {
                continue;
            }

            try
            {
                int seconds = schedule.expression().secondsUntilNext(now, 370 * 24 * 60);

                // Negative results are skipped; for example, schedules that fire in 120 and 45
                // seconds give 45.
                if (seconds >= 0 && (best < 0 || seconds < best))
                {
                    best = seconds;
                }
            }
            catch (Exception ignored)
            {
                // A schedule whose cron fails only logs a warning and is skipped; the other
                // schedules still count.
                this.messages.warn("console.config-warning", "message", "Invalid cron for schedule " + schedule.id());
            }
        }

        return best;
    }

    private void tick()
    {
        // The timer keeps running while schedules are switched off, so turning them back on needs
        // no restart.
        if (!this.config.features().schedules())
        {
            return;
        }

        // Seconds and nanos are zeroed so the cron compares whole minutes; for example, epoch
        // second 1700000040 gives minute 28333334.
        ZonedDateTime now = ZonedDateTime.now().withSecond(0).withNano(0);
        long minute = now.toEpochSecond() / 60;

        for (KothSchedule schedule : this.config.schedules().values())
        {
            if (!schedule.enabled() || schedule.koths().isEmpty())
            {
                continue;
            }

            try
            {
                if (!schedule.expression().matches(now))
                {
                    continue;
                }

                long last = this.lastRunMinute.getOrDefault(schedule.id(), -1L);

                if (last == minute)
                {
                    continue;
                }

                // The minute is recorded before the koths start, so the next poll in the same
                // minute skips this schedule.
                this.lastRunMinute.put(schedule.id(), minute);
                start(schedule);
            }
            catch (Exception ex)
            {
                this.messages.warn("console.config-warning", "message", "Invalid cron for schedule " + schedule.id() + ": " + ex.getMessage());
            }
        }
    }

    private void start(KothSchedule schedule)
    {
        List<String> ids = new ArrayList<>(schedule.koths());

        // Random mode starts one listed koth chosen uniformly; otherwise every listed koth starts
        // in order. tick skips empty lists, so nextInt always gets a positive bound. Ids are
        // lowercased before being passed on.
        if (schedule.random())
        {
            String id = ids.get(this.random.nextInt(ids.size())).toLowerCase(Locale.ROOT);
            this.kothManager.start(id, null, KothManager.StartReason.SCHEDULE);
            return;
        }

        for (String id : ids)
        {
            this.kothManager.start(id.toLowerCase(Locale.ROOT), null, KothManager.StartReason.SCHEDULE);
        }
    }
}
