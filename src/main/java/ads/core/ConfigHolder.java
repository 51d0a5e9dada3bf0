/*
 * Sorts an ad's stats into three lists by class. merge adds another holder's stats that are due
 * from a given second on, and the getters hand out the lists themselves.
 */
package ads.core;

import java.util.ArrayList;

/**
 * The statistics of an ad: viewability stats (OvvStat), visibility-time stats (MrcStat) and the
 * other stats, each list in the order added.
 */
public class ConfigHolder {
    private final ArrayList ovvStats = new ArrayList();
    private final ArrayList mrcStats = new ArrayList();
    private final ArrayList otherStats = new ArrayList();

    public static ConfigHolder create() {
        return new ConfigHolder();
    }

    public static ConfigHolder newInstance() {
        return new ConfigHolder();
    }

    public void add(BaseStat stat) {
        // The subclasses are checked first, so an OvvStat or an MrcStat never lands in the other
        // list.
        if (stat instanceof OvvStat) {
            ovvStats.add(stat);
        } else if (stat instanceof MrcStat) {
            mrcStats.add(stat);
        } else {
            otherStats.add(stat);
        }
    }

    /**
     * Adds the other holder's stats that are due at fromSeconds or later.
     */
    public void merge(ConfigHolder other, float fromSeconds) {
        // Lists are walked in the order ovv, mrc, other. With fromSeconds 2.5, a stat due at 2 is
        // skipped and one due at 3 is added. Merging the same holder twice adds its stats twice.
        for (ArrayList list : new ArrayList[]{other.ovvStats, other.mrcStats, other.otherStats}) {
            for (Object stat : list) {
                if (((BaseStat) stat).seconds >= fromSeconds) {
                    add((BaseStat) stat);
                }
            }
        }
    }

    /**
     * Same as merge, under another name.
     */
    public void put(ConfigHolder other, float fromSeconds) {
        merge(other, fromSeconds);
    }

    /**
     * The live list, so a tracker that removes fired stats removes them here too.
     */
    public ArrayList getOvvStats() {
        return ovvStats;
    }

    /**
     * Also the live list, like getOvvStats.
     */
    public ArrayList getMrcStats() {
        return mrcStats;
    }
}
