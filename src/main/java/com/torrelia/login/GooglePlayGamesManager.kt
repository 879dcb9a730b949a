/*
 * Wraps the Play Games Services v2 client for sign-in, achievements, events and leaderboards. The
 * SDK is initialised once, when the object is first touched, and if that throws, every public
 * method returns at once without doing anything. Sign-in is a chain of asynchronous tasks: a
 * silent authentication check, then interactive sign-in if needed, then loading the current
 * player, with the outcome sent to a ReportAdapter. Event loads report through a DataCallBack. The
 * achievement and leaderboard screens are started with fixed request codes, which callers can read
 * through the getters. Unlocks, increments and score submissions attach no listener.
 */
package com.torrelia.login

import android.app.Activity
import android.util.Log
import com.google.android.gms.common.api.ApiException
import com.google.android.gms.games.AnnotatedData
import com.google.android.gms.games.AuthenticationResult
import com.google.android.gms.games.GamesSignInClient
import com.google.android.gms.games.PlayGames
import com.google.android.gms.games.PlayGamesSdk
import com.google.android.gms.games.Player
import com.google.android.gms.tasks.Task
import com.torrora.android.sdk.SDKImpl
import com.torrora.android.sdk.listener.DataCallBack

object GooglePlayGamesManager {
    /**
     * Set only by the init block; every public method except the two request-code getters checks
     * it first.
     */
    private var initialized: Boolean = false
    private val achievementsRequestCode = 9003
    private val leaderboardRequestCode = 9004


    /**
     * Runs on the first access to the object, so SDKImpl must already hold a context by then.
     * Class.forName comes first so that a missing Play Games library shows up as a
     * ClassNotFoundException, which the catch below handles.
     */
    init {
        try {
            Class.forName("com.google.android.gms.games.PlayGamesSdk")
            PlayGamesSdk.initialize(SDKImpl.getInstance().getContext())
            initialized = true
            Log.w(TAG, "init finish")
        } catch (ex: Exception) {
            Log.w(TAG, "init ex " + ex.message)
        }
    }
    /**
     * If initialisation failed, this returns without calling the callback, so the caller hears
     * nothing back.
     */
    fun signIn(activity: Activity, callback: ReportAdapter?) {
        if (!initialized) return

        val gamesSignInClient = PlayGames.getGamesSignInClient(activity)

        gamesSignInClient.isAuthenticated().addOnCompleteListener { isAuthenticatedTask ->
            onIsAuthenticatedComplete(activity, gamesSignInClient, callback, isAuthenticatedTask)
        }
    }

    private fun onIsAuthenticatedComplete(
        activity: Activity,
        gamesSignInClient: GamesSignInClient,
        callback: ReportAdapter?,
        isAuthenticatedTask: Task<*>
    ) {
        // isSuccessful is checked before result is read, because reading the result of a failed
        // Task throws. A failed check therefore counts as not authenticated.
        val isAuthenticated = isAuthenticatedTask.isSuccessful && (isAuthenticatedTask.result as AuthenticationResult).isAuthenticated
        if (isAuthenticated) {
            loadCurrentPlayer(activity, gamesSignInClient, callback)
        } else {
            // Starts the interactive sign-in, reached both when the player is signed out and when
            // the silent check failed.
            gamesSignInClient.signIn()
                .addOnCompleteListener { signInTask ->
                    onSignInComplete(activity, gamesSignInClient, callback, signInTask)
                }
        }
    }

    private fun onSignInComplete(
        activity: Activity,
        gamesSignInClient: GamesSignInClient,
        callback: ReportAdapter?,
        signInTask: Task<*>
    ) {
        // Uses the same two-part test as the silent check. On failure, the exception message is
        // reported when there is one, otherwise a fixed text; both cases use open type "17".
        if (signInTask.isSuccessful && (signInTask.result as AuthenticationResult).isAuthenticated) {
            loadCurrentPlayer(activity, gamesSignInClient, callback)
        } else {
            if (signInTask.exception != null) {
                Log.e(TAG, "Sign-in failed: ${signInTask.exception?.message}")
                callback?.onLoginFailure("17", signInTask.exception?.message)
            } else {
                Log.e(TAG, "Sign-in failed: Unknown error")
                callback?.onLoginFailure("17", "failed: Unknown error")
            }
        }
    }

    private fun loadCurrentPlayer(
        activity: Activity,
        @Suppress("UNUSED_PARAMETER") gamesSignInClient: GamesSignInClient,
        callback: ReportAdapter?
    ) {
        // The player is read from a PlayersClient, which needs only the activity.
        val playersClient = PlayGames.getPlayersClient(activity)
        playersClient.currentPlayer.addOnCompleteListener { playerTask ->
            onPlayerLoaded(callback, playerTask)
        }
    }

    private fun onPlayerLoaded(
        callback: ReportAdapter?,
        playerTask: Task<*>
    ) {
        // A failed load is reported like a failed sign-in, with open type "17".
        if (!playerTask.isSuccessful) {
            callback?.onLoginFailure("17", playerTask.exception?.message)
            return
        }
        Log.d(TAG, "login success ${(playerTask.result as Player).playerId}")

        val player = playerTask.result as Player
        // Fills the callback's slots as uid = playerId, userName = displayName, accessToken = the
        // literal text "null", appToken = empty, openType = "17".
        callback?.onLoginSuccess(player.playerId, player.displayName, "null", "", "17")
    }

    @JvmStatic
    fun getLeaderboardRequestCode(): Int {
        return leaderboardRequestCode
    }

    @JvmStatic
    fun getAchievementsRequestCode(): Int {
        return achievementsRequestCode
    }

    fun showAchievements(activity: Activity) {
        if (!initialized) return

        // Only a success listener is attached, so if the intent cannot be built, no screen opens
        // and nothing is reported.
        PlayGames.getAchievementsClient(activity).achievementsIntent
            .addOnSuccessListener { intent ->
                activity.startActivityForResult(intent, getAchievementsRequestCode())
            }
    }

    fun updateAchievement(
        activity: Activity,
        incremental: Boolean,
        achievementsID: String,
        steps: Int,
    ) {

        if (!initialized) return

        // When incremental is false, the achievement is unlocked and steps is ignored; when it is
        // true, it advances by steps.
        if (!incremental) {
            PlayGames.getAchievementsClient(activity).unlock(achievementsID)
        } else {
            PlayGames.getAchievementsClient(activity).increment(achievementsID, steps)
        }
    }

    fun loadEvents(
        activity: Activity,
        callback: DataCallBack?,
    ) {
        if (!initialized) return

        // Passing true asks the client to reload rather than answer from its cache.
        PlayGames.getEventsClient(activity)
            .load(true)
            .addOnCompleteListener { task ->
                handleEventsResult(callback, task)
            }
    }

    private fun handleEventsResult(
        callback: DataCallBack?,
        task: Task<*>
    ) {
        if (task.isSuccessful) {
            // The list is unwrapped from its AnnotatedData before it reaches the callback.
            callback?.onSuccess((task.result as AnnotatedData<*>?)?.get()!!)
        } else {
            val exception = task.exception
            // Defaults to 10 when the failure is not an ApiException; otherwise the ApiException's
            // status code is used. For example, an ApiException with status 4 gives "Error loading
            // events 4".
            var statusCode = 10
            if (exception is ApiException) {
                statusCode = exception.statusCode
            }
            callback?.onFailure("Error loading events $statusCode")
            Log.d(TAG, "Error loading events $statusCode")
        }
    }

    /**
     * Load events from Games' EventsClient by a set of IDs.
     * @param activity The calling activity.
     * @param eventIds List of event IDs to retrieve data for.
     * @param callback Callback that receives the loaded events or the error.
     */
    fun loadEventsByIds(
        activity: Activity,
        eventIds: Array<String>,
        callback: DataCallBack?,
    ) {
        if (!initialized) return

        // The ID array is spread into the vararg parameter, and the result goes through the same
        // success and failure handling as loadEvents.
        PlayGames.getEventsClient(activity)
            .loadByIds(true, *eventIds)
            .addOnCompleteListener { task ->
                handleEventsLoaded(callback, task)
            }
    }

    private fun handleEventsLoaded(
        callback: DataCallBack?,
        task: Task<*>
    ) {
        if (task.isSuccessful) {
            callback?.onSuccess((task.result as AnnotatedData<*>?)?.get()!!)
        } else {
            val exception = task.exception
            var statusCode = 10
            if (exception is ApiException) {
                statusCode = exception.statusCode
            }
            callback?.onFailure("Error loading events $statusCode")
            Log.d(TAG, "Error loading events $statusCode")
        }
    }

    /**
     * Increment progress of a specific event by a given amount in the
     * Games' EventsClient
     * @param activity The calling activity.
     * @param eventId String of the event ID to update progress to, not null.
     * @param amount The amount to update the event by.
     */
    fun incrementEvent(
        activity: Activity,
        eventId: String,
        amount: Int,
    ) {
        if (!initialized) return

        // No listener is attached, so a failed increment is not reported.
        PlayGames.getEventsClient(activity).increment(eventId, amount)
    }

    /**
     * Show the Leaderboard UI for a single leaderboard
     * @param activity The calling activity.
     * @param leaderboardId The leaderboard ID to show.
     */
    fun showLeaderboard(
        activity: Activity,
        leaderboardId: String,
    ) {
        if (!initialized) return

        // As with achievements, a failure to get the intent is ignored.
        PlayGames.getLeaderboardsClient(activity)
            .getLeaderboardIntent(leaderboardId)
            .addOnSuccessListener { intent -> activity.startActivityForResult(intent, getLeaderboardRequestCode()) }
    }

    /**
     * Submits a score to the specified leaderboard.
     * @param activity The calling activity.
     * @param leaderBoardID The ID of the leaderboard to submit the score to.
     * @param score The score value to submit
     */
    fun submitScore(
        activity: Activity,
        leaderBoardID: String,
        score: Long,
    ) {
        if (!initialized) return

        // The submission result is not observed.
        PlayGames.getLeaderboardsClient(activity)
            .submitScore(leaderBoardID, score)
    }

    private const val TAG: String = "GSPlayGameV2Manager"
}
