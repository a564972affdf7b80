/*
 * Declares one suspendable fetch that takes a map plus separate success and failure callbacks.
 */
package app.sessions.config;

import java.util.Map;

import kotlin.coroutines.Continuation;
import kotlin.jvm.functions.Function2;

public interface ConfigFetcher {
    Object fetch(Map map, Function2 onSuccess, Function2 onFailure, Continuation continuation);
}
