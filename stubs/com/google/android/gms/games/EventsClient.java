// Stand-in for the Play Games Services v2 SDK (not served on Maven Central): event counts of the
// signed-in player, kept in memory where a test can read them; a load answers a copy of the counts.
package com.google.android.gms.games;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.HashMap;
import java.util.Map;

public class EventsClient {
    private static final Map<String, Long> counts = new HashMap<>();

    public Task<AnnotatedData<Map<String, Long>>> load(boolean forceReload) {
        if (GamesSignInClient.signedInPlayer == null) return GamesSignInClient.signInRequired();
        // Answers the counts as a plain map copy, while the Play Games SDK answers an EventBuffer
        // of Event objects.
        return Tasks.forResult(new AnnotatedData<Map<String, Long>>(new HashMap<>(counts)));
    }

    public Task<AnnotatedData<Map<String, Long>>> loadByIds(boolean forceReload, String... eventIds) {
        if (GamesSignInClient.signedInPlayer == null) return GamesSignInClient.signInRequired();
        Map<String, Long> found = new HashMap<>();
        for (String id : eventIds) {
            if (counts.containsKey(id)) found.put(id, counts.get(id));
        }
        return Tasks.forResult(new AnnotatedData<>(found));
    }

    public void increment(String eventId, int amount) {
        if (GamesSignInClient.signedInPlayer == null) return;
        Long old = counts.get(eventId);
        counts.put(eventId, (old == null ? 0L : old) + amount);
    }

    /** Event counts by id (for tests). */
    public static Map<String, Long> getCounts() {
        return counts;
    }
}
