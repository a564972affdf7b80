package app.sessions.config;

import fa.p_2;

import java.util.Map;

/**
 * Takes a map with separate success and failure callbacks; the result comes back untyped as
 * Object.
 */
public interface ConfigFetcher {
    Object fetch(Map map, p_2 onSuccess, p_2 onFailure, w9.d_2 continuation);
}
