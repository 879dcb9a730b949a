// Stand-in for the Play Games Services v2 SDK (not served on Maven Central): leaderboard scores of the
// signed-in player, kept in memory (the best per leaderboard) where a test can read them.
package com.google.android.gms.games;

import android.content.Intent;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.HashMap;
import java.util.Map;

public class LeaderboardsClient {
    public static final String ACTION_SHOW_LEADERBOARD = "com.google.android.gms.games.stub.SHOW_LEADERBOARD";

    private static final Map<String, Long> bestScores = new HashMap<>();

    public Task<Intent> getLeaderboardIntent(String leaderboardId) {
        if (GamesSignInClient.signedInPlayer == null) return GamesSignInClient.signInRequired();
        // This intent carries a made-up action and the id as an extra, not the Play Games
        // leaderboard screen the SDK's intent opens.
        return Tasks.forResult(new Intent(ACTION_SHOW_LEADERBOARD).putExtra("leaderboardId", leaderboardId));
    }

    public void submitScore(String leaderboardId, long score) {
        if (GamesSignInClient.signedInPlayer == null) return;
        Long old = bestScores.get(leaderboardId);
        if (old == null || score > old) bestScores.put(leaderboardId, score);
    }

    /** Best submitted score per leaderboard id (for tests). */
    public static Map<String, Long> getBestScores() {
        return bestScores;
    }
}
