/*
 * Completion callback handed to DataSync.sync by SplashActivity's first-launch check.
 */
package sig.skreen.unique.callbacks;

public interface SetupCallback {
    void onComplete();
}
