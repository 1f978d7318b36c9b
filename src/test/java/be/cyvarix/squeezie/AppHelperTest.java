/*
 * Checks that formatTimeAgo names only the largest whole unit, in French, rounding down. For
 * example, ten days and five hours gives "1 semaine", and a date one day in the future gives an
 * empty string. The extra days, hours, minutes or seconds keep each date clear of a unit boundary.
 */
package be.cyvarix.squeezie;

import static org.junit.Assert.assertEquals;

import org.joda.time.DateTime;
import org.junit.Test;

public class AppHelperTest {

    @Test
    public void timeAgoNamesOnlyTheLargestUnitInFrench() {
        DateTime now = new DateTime();
        assertEquals("2 ans", AppHelper.formatTimeAgo(now.minusYears(2).minusDays(1).toDate()));
        assertEquals("1 mois", AppHelper.formatTimeAgo(now.minusMonths(1).minusDays(2).toDate()));
        assertEquals("1 semaine", AppHelper.formatTimeAgo(now.minusDays(10).minusHours(5).toDate()));
        assertEquals("1 jour", AppHelper.formatTimeAgo(now.minusDays(1).minusMinutes(1).toDate()));
        assertEquals("3 heures", AppHelper.formatTimeAgo(now.minusHours(3).minusSeconds(5).toDate()));
        assertEquals("", AppHelper.formatTimeAgo(now.plusDays(1).toDate()));
    }
}
