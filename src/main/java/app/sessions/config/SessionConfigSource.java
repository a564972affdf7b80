package app.sessions.config;

import s9.t_2;

/**
 * A source of session settings. The getters return null for values this source does not set.
 */
public interface SessionConfigSource {
    Boolean getSessionEnabled();

    oa.a_2 getRestartTimeout();

    Double getSamplingRate();

    Object loadConfig(w9.d_2 continuation);

    public abstract class ConfigDefaults {
        // Sources without anything to load complete immediately.
        public static Object loadConfig(SessionConfigSource sessionConfigSource, w9.d_2 continuation) {
            return t_2.a;
        }
    }
}
