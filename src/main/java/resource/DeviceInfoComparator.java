package resource;

import java.util.Comparator;

/**
 * Orders resources by their list index; resources without one keep their place behind those
 * that have one (the sort is stable).
 */
public final class DeviceInfoComparator implements Comparator<DeviceInfo> {

    @Override
    public int compare(DeviceInfo a, DeviceInfo b) {
        if (a.hasSortIndex() != b.hasSortIndex()) {
            return a.hasSortIndex() ? -1 : 1;
        }
        return Integer.compare(a.getSortIndex(), b.getSortIndex());
    }
}
