package me.norrerio.foKoTH.schedule;

import java.time.ZonedDateTime;
import java.time.temporal.ChronoUnit;
import java.util.BitSet;

/**
 * Five-field cron: minute hour day-of-month month day-of-week. Each field is "*", a number, a
 * range "a-b", a step "*&#47;n" or "a-b/n", or a comma list of those. Day-of-week runs 0-7, where 0
 * and 7 are Sunday. When both day fields are restricted, a day matching either one counts, as in
 * standard cron.
 */
public final class CronExpression
{
    private static final String[] NAMES = {"minute", "hour", "day-of-month", "month", "day-of-week"};
    private static final int[] MIN = {0, 0, 1, 1, 0};
    private static final int[] MAX = {59, 23, 31, 12, 7};

    private final BitSet[] fields = new BitSet[5];
    private final boolean anyDayOfMonth;
    private final boolean anyDayOfWeek;

    /**
     * @throws IllegalArgumentException with a message that says what is wrong
     */
    public CronExpression(String expression)
    {
        String[] parts = expression == null ? new String[0] : expression.trim().split("\\s+");
        if (parts.length != 5 || parts[0].isEmpty())
        {
            throw new IllegalArgumentException("Cron needs 5 fields (minute hour day month weekday), got " + (parts.length == 1 && parts[0].isEmpty() ? 0 : parts.length) + ".");
        }
        for (int i = 0; i < 5; i++)
        {
            this.fields[i] = parse(parts[i], i);
        }
        if (this.fields[4].get(7))
        {
            this.fields[4].set(0);
        }
        this.anyDayOfMonth = parts[2].equals("*");
        this.anyDayOfWeek = parts[4].equals("*");
    }

    private static BitSet parse(String field, int index)
    {
        BitSet values = new BitSet();
        for (String item : field.split(",", -1))
        {
            String range = item;
            int step = 1;
            int slash = item.indexOf('/');
            if (slash >= 0)
            {
                range = item.substring(0, slash);
                step = number(item.substring(slash + 1), index);
                if (step < 1)
                {
                    throw new IllegalArgumentException("Step must be 1 or more in the " + NAMES[index] + " field: " + item);
                }
            }
            int from;
            int to;
            if (range.equals("*"))
            {
                from = MIN[index];
                to = MAX[index];
            }
            else
            {
                int dash = range.indexOf('-', 1);
                from = number(dash < 0 ? range : range.substring(0, dash), index);
                to = dash < 0 ? (slash >= 0 ? MAX[index] : from) : number(range.substring(dash + 1), index);
            }
            if (from < MIN[index] || to > MAX[index] || from > to)
            {
                throw new IllegalArgumentException("Out of range " + MIN[index] + "-" + MAX[index] + " in the " + NAMES[index] + " field: " + item);
            }
            for (int value = from; value <= to; value += step)
            {
                values.set(value);
            }
        }
        return values;
    }

    private static int number(String text, int index)
    {
        try
        {
            return Integer.parseInt(text);
        }
        catch (NumberFormatException ex)
        {
            throw new IllegalArgumentException("Not a number in the " + NAMES[index] + " field: '" + text + "'");
        }
    }

    /**
     * True in any second of a minute the expression names.
     */
    public boolean matches(ZonedDateTime time)
    {
        return this.fields[0].get(time.getMinute()) && this.fields[1].get(time.getHour()) && this.fields[3].get(time.getMonthValue()) && dayMatches(time);
    }

    private boolean dayMatches(ZonedDateTime time)
    {
        boolean dayOfMonth = this.fields[2].get(time.getDayOfMonth());
        boolean dayOfWeek = this.fields[4].get(time.getDayOfWeek().getValue() % 7);
        if (!this.anyDayOfMonth && !this.anyDayOfWeek)
        {
            return dayOfMonth || dayOfWeek;
        }
        return dayOfMonth && dayOfWeek;
    }

    /**
     * Seconds from now to the start of the next matching minute after now, looking at most
     * maxMinutes minutes ahead; -1 when none comes in that time. Days and hours that cannot match
     * are skipped whole.
     */
    public int secondsUntilNext(ZonedDateTime now, int maxMinutes)
    {
        ZonedDateTime limit = now.plusMinutes(maxMinutes);
        ZonedDateTime time = now.truncatedTo(ChronoUnit.MINUTES).plusMinutes(1);
        while (!time.isAfter(limit))
        {
            if (!this.fields[3].get(time.getMonthValue()) || !dayMatches(time))
            {
                time = time.truncatedTo(ChronoUnit.DAYS).plusDays(1);
            }
            else if (!this.fields[1].get(time.getHour()))
            {
                time = time.truncatedTo(ChronoUnit.HOURS).plusHours(1);
            }
            else if (!this.fields[0].get(time.getMinute()))
            {
                time = time.plusMinutes(1);
            }
            else
            {
                return (int) ChronoUnit.SECONDS.between(now, time);
            }
        }
        return -1;
    }
}
