/*
 * Reads session settings from the app's manifest meta-data once, in the constructor, and serves
 * them through SessionConfigSource. Each getter returns null when its key is absent, so a caller
 * can tell an unset value from a real false or zero. The restart timeout is stored as whole
 * seconds and turned into a Kotlin Duration before being passed to a_2.i. loadConfig has nothing
 * to fetch and completes at once through the shared default.
 */
package app.sessions.config;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;

import kotlin.coroutines.Continuation;
import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.time.DurationKt;
import kotlin.time.DurationUnit;

import oa.a_2;

public final class ManifestSessionConfig implements SessionConfigSource {
    private static final Companion Companion = new Companion(null);
    private static final String SESSIONS_ENABLED = "firebase_sessions_enabled";
    private static final String SESSIONS_RESTART_TIMEOUT = "firebase_sessions_sessions_restart_timeout";
    private static final String SESSIONS_SAMPLING_RATE = "firebase_sessions_sampling_rate";
    private final Bundle metaData;

    private static final class Companion {
        private Companion() {
        }

        public Companion(DefaultConstructorMarker defaultConstructorMarker) {
            this();
        }
    }

    public ManifestSessionConfig(Context context) {
        try {
            Bundle bundle;
            // Without GET_META_DATA, applicationInfo.metaData is not filled in.
            ApplicationInfo applicationInfo = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            Bundle appMetaData = applicationInfo.metaData;
            // A null bundle becomes Bundle.EMPTY, so the getters need no null check and every key
            // reads as absent.
            if (appMetaData == null) {
                bundle = Bundle.EMPTY;
            } else {
                bundle = appMetaData;
            }
            this.metaData = bundle;
        } catch (Throwable thrown) {
            // A lookup failure leaves the constructor with its original exception, so no instance
            // exists without metaData.
            throw rethrow(thrown);
        }
    }

    @Override
    public Boolean getSessionEnabled() {
        // The containsKey check matters because getBoolean gives false for a missing key, which
        // would read as disabled.
        return this.metaData.containsKey(SESSIONS_ENABLED) ? Boolean.valueOf(this.metaData.getBoolean(SESSIONS_ENABLED)) : null;
    }

    @Override
    public Double getSamplingRate() {
        return this.metaData.containsKey(SESSIONS_SAMPLING_RATE) ? Double.valueOf(this.metaData.getDouble(SESSIONS_SAMPLING_RATE)) : null;
    }

    @Override
    public Object loadConfig(Continuation continuation) {
        return SessionConfigSource.ConfigDefaults.loadConfig(this, continuation);
    }

    @Override
    public a_2 getRestartTimeout() {
        if (!this.metaData.containsKey(SESSIONS_RESTART_TIMEOUT)) {
            return null;
        }
        // For example, a stored value of 1800 becomes a 30-minute duration.
        return a_2.i(DurationKt.toDuration(this.metaData.getInt(SESSIONS_RESTART_TIMEOUT), DurationUnit.SECONDS));
    }

    // Rethrows a checked exception (such as NameNotFoundException) without declaring it.
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
