/*
 * Declares a source of session settings, namely an enabled flag, a restart timeout and a sampling
 * rate, each boxed so it can be null, plus a suspendable load step.
 */
package app.sessions.config;

import kotlin.Unit;
import kotlin.coroutines.Continuation;

public interface SessionConfigSource {
    Boolean getSessionEnabled();

    oa.a_2 getRestartTimeout();

    Double getSamplingRate();

    Object loadConfig(Continuation continuation);

    public abstract class ConfigDefaults {
        // Sources without anything to load complete immediately.
        public static Object loadConfig(SessionConfigSource sessionConfigSource, Continuation continuation) {
            return Unit.INSTANCE;
        }
    }
}
