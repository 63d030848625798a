/*
 * A process-wide count per ad position id, kept in one shared instance: record adds one and count
 * reads the total.
 */
package cn.ixdania.admobgensdk.biz.exposure;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

// 类说明：曝光记录: how many ads each ad position has shown in this process
public class ExposureRecorder {
    private static final ExposureRecorder INSTANCE = new ExposureRecorder();
    private final Map<String, Integer> counts = new ConcurrentHashMap<>();

    public static ExposureRecorder getInstance() {
        return INSTANCE;
    }

    public void record(String adPosId) {
        if (adPosId != null) {
            // merge stores 1 for a new id and otherwise adds 1 in one atomic step; recording
            // "banner" twice gives count 2.
            counts.merge(adPosId, 1, Integer::sum);
        }
    }

    public int count(String adPosId) {
        Integer count = counts.get(adPosId);
        // An id never recorded counts 0.
        return count == null ? 0 : count;
    }
}
