/*
 * Holds one schedule entry: flags, a cron text, and the KOTH ids it starts.
 */
package me.norrerio.foKoTH.schedule;

import java.util.List;

public record KothSchedule(String id, boolean enabled, boolean random, String cron, List<String> koths)
{
    public CronExpression expression()
    {
        return new CronExpression(this.cron);
    }
}
