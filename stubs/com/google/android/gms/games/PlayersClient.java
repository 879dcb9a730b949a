// Stand-in for the Play Games Services v2 SDK (not served on Maven Central): the signed-in player.
package com.google.android.gms.games;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public class PlayersClient {
    public Task<Player> getCurrentPlayer() {
        Player player = GamesSignInClient.signedInPlayer;
        return player != null ? Tasks.forResult(player) : GamesSignInClient.<Player>signInRequired();
    }
}
