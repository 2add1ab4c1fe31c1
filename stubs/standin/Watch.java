// Stand-in for the watch (a device, not rebuilt): its GATT table, the bytes it answers to reads, the bytes written to it, and the notifications it sends.
package standin;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Characteristics are keyed by their UUID string in upper case, the way the app keys them. The
 * watch answers each read with the next bytes queued for that characteristic and fails the read
 * when none are queued. Notifications go to the link that the GATT hook sets.
 */
public class Watch {

    /** Carries a notification from the watch to the connected GATT client. */
    public interface Link {
        /** False when the client has not subscribed to the characteristic. */
        boolean notify(String characteristic, byte[] bytes);
    }

    private static final Map<String, Watch> WATCHES = new HashMap<>();

    private final String address;
    private final String name;
    private final Map<String, List<String>> services = new LinkedHashMap<>();
    private final Map<String, Deque<byte[]>> answers = new HashMap<>();
    private final Map<String, List<byte[]>> written = new HashMap<>();
    private Link link;

    public Watch(String address, String name) {
        this.address = address.toUpperCase();
        this.name = name;
    }

    /** Makes the watch reachable under its Bluetooth address. */
    public static synchronized void put(Watch watch) {
        WATCHES.put(watch.address, watch);
    }

    public static synchronized void remove(String address) {
        WATCHES.remove(address.toUpperCase());
    }

    public static synchronized Watch find(String address) {
        return address == null ? null : WATCHES.get(address.toUpperCase());
    }

    public String getAddress() {
        return address;
    }

    public String getName() {
        return name;
    }

    /** Adds a characteristic to the watch's GATT table. */
    public synchronized Watch addCharacteristic(String service, String characteristic) {
        List<String> list = services.get(service.toUpperCase());
        if (list == null) {
            list = new ArrayList<>();
            services.put(service.toUpperCase(), list);
        }
        if (!list.contains(characteristic.toUpperCase())) {
            list.add(characteristic.toUpperCase());
        }
        return this;
    }

    /** Service UUID to its characteristic UUIDs, in the order they were added. */
    public synchronized Map<String, List<String>> getServices() {
        Map<String, List<String>> copy = new LinkedHashMap<>();
        for (Map.Entry<String, List<String>> e : services.entrySet()) {
            copy.put(e.getKey(), new ArrayList<>(e.getValue()));
        }
        return copy;
    }

    /** Queues the replies to the next reads of the characteristic, one per read, in order. */
    public synchronized void answer(String characteristic, byte[]... replies) {
        Deque<byte[]> queue = answers.get(characteristic.toUpperCase());
        if (queue == null) {
            queue = new ArrayDeque<>();
            answers.put(characteristic.toUpperCase(), queue);
        }
        for (byte[] reply : replies) {
            queue.add(reply.clone());
        }
    }

    /** The watch side of a read: the next queued reply, or null when the watch has none. */
    public synchronized byte[] read(String characteristic) {
        Deque<byte[]> queue = answers.get(characteristic.toUpperCase());
        return queue == null ? null : queue.poll();
    }

    /** The watch side of a write: the bytes are kept in arrival order. */
    public synchronized void write(String characteristic, byte[] bytes) {
        List<byte[]> list = written.get(characteristic.toUpperCase());
        if (list == null) {
            list = new ArrayList<>();
            written.put(characteristic.toUpperCase(), list);
        }
        list.add(bytes == null ? new byte[0] : bytes.clone());
    }

    /** Every write the characteristic received, oldest first. */
    public synchronized List<byte[]> written(String characteristic) {
        List<byte[]> list = written.get(characteristic.toUpperCase());
        return list == null ? new ArrayList<byte[]>() : new ArrayList<>(list);
    }

    /** The latest write the characteristic received, or null. */
    public synchronized byte[] lastWritten(String characteristic) {
        List<byte[]> list = written.get(characteristic.toUpperCase());
        return list == null || list.isEmpty() ? null : list.get(list.size() - 1);
    }

    public synchronized void setLink(Link link) {
        this.link = link;
    }

    /** Sends a notification; false when no client is linked or subscribed. */
    public boolean push(String characteristic, byte[] bytes) {
        Link current;
        synchronized (this) {
            current = link;
        }
        if (current == null) {
            return false;
        }
        return current.notify(characteristic.toUpperCase(), bytes.clone());
    }
}
