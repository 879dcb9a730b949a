// Stand-in for the Play Games Services v2 SDK (not served on Maven Central): achievements of the
// signed-in player, kept in memory where a test can read them.
package com.google.android.gms.games;

import android.content.Intent;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public class AchievementsClient {
    public static final String ACTION_SHOW_ACHIEVEMENTS = "com.google.android.gms.games.stub.SHOW_ACHIEVEMENTS";

    /**
     * Static, so kept across players and instances, unlike Play Games, which keeps achievements
     * per player.
     */
    private static final Set<String> unlocked = new HashSet<>();
    private static final Map<String, Integer> steps = new HashMap<>();

    public Task<Intent> getAchievementsIntent() {
        if (GamesSignInClient.signedInPlayer == null) return GamesSignInClient.signInRequired();
        return Tasks.forResult(new Intent(ACTION_SHOW_ACHIEVEMENTS));
    }

    public void unlock(String id) {
        if (GamesSignInClient.signedInPlayer != null) unlocked.add(id);
    }

    public void increment(String id, int numSteps) {
        if (GamesSignInClient.signedInPlayer == null) return;
        Integer old = steps.get(id);
        // No total steps are known, so counts grow without a cap and never unlock, unlike Play
        // Games.
        steps.put(id, (old == null ? 0 : old) + numSteps);
    }

    /** Unlocked achievement ids (for tests). */
    public static Set<String> getUnlocked() {
        return unlocked;
    }

    /** Steps added per incremental achievement id (for tests). */
    public static Map<String, Integer> getSteps() {
        return steps;
    }
}
