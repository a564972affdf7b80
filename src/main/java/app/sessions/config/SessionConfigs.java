/*
 * Holds one immutable set of session settings, together with a cache duration and the time that
 * cache was last updated. Every field may be null, and equality, hashing and the string form all
 * cover the same five fields in the same order.
 */
package app.sessions.config;

import kotlin.jvm.internal.Intrinsics;

public final class SessionConfigs {
    private final Integer cacheDuration;
    private final Long cacheUpdatedTime;
    private final Boolean sessionEnabled;
    private final Integer sessionRestartTimeout;
    private final Double sessionSamplingRate;

    /**
     * Arguments come in a different order from the field declarations: enabled, sampling rate,
     * restart timeout, cache duration, then updated time.
     */
    public SessionConfigs(Boolean sessionEnabled, Double sessionSamplingRate, Integer sessionRestartTimeout, Integer cacheDuration, Long cacheUpdatedTime) {
        this.sessionEnabled = sessionEnabled;
        this.sessionSamplingRate = sessionSamplingRate;
        this.sessionRestartTimeout = sessionRestartTimeout;
        this.cacheDuration = cacheDuration;
        this.cacheUpdatedTime = cacheUpdatedTime;
    }

    public final Integer getCacheDuration() {
        return this.cacheDuration;
    }

    public final Long getCacheUpdatedTime() {
        return this.cacheUpdatedTime;
    }

    public final Boolean getSessionEnabled() {
        return this.sessionEnabled;
    }

    public final Integer getSessionRestartTimeout() {
        return this.sessionRestartTimeout;
    }

    public final Double getSessionSamplingRate() {
        return this.sessionSamplingRate;
    }

    @Override
    public boolean equals(Object other) {
        if (this == other) {
            return true;
        }
        if (!(other instanceof SessionConfigs)) {
            return false;
        }
        SessionConfigs sessionConfigs = (SessionConfigs) other;
        // Intrinsics.areEqual treats two nulls as equal and otherwise uses equals, so the Double
        // values compare by Double.equals, where NaN equals NaN and 0.0 differs from -0.0.
        return Intrinsics.areEqual(this.sessionEnabled, sessionConfigs.sessionEnabled) && Intrinsics.areEqual(this.sessionSamplingRate, sessionConfigs.sessionSamplingRate) && Intrinsics.areEqual(this.sessionRestartTimeout, sessionConfigs.sessionRestartTimeout) && Intrinsics.areEqual(this.cacheDuration, sessionConfigs.cacheDuration) && Intrinsics.areEqual(this.cacheUpdatedTime, sessionConfigs.cacheUpdatedTime);
    }

    /**
     * Combines the fields as a base-31 polynomial with null counted as 0 and silent int overflow;
     * for example, only sessionEnabled set to true gives 1231 × 31⁴ = 1136854351, and all nulls
     * give 0.
     */
    public int hashCode() {
        Boolean enabled = this.sessionEnabled;
        int result1 = (enabled == null ? 0 : enabled.hashCode()) * 31;
        Double samplingRate = this.sessionSamplingRate;
        int result2 = (result1 + (samplingRate == null ? 0 : samplingRate.hashCode())) * 31;
        Integer restartTimeout = this.sessionRestartTimeout;
        int result3 = (result2 + (restartTimeout == null ? 0 : restartTimeout.hashCode())) * 31;
        Integer duration = this.cacheDuration;
        int result4 = (result3 + (duration == null ? 0 : duration.hashCode())) * 31;
        Long updatedTime = this.cacheUpdatedTime;
        return result4 + (updatedTime != null ? updatedTime.hashCode() : 0);
    }

    /**
     * Null fields print as the word null.
     */
    public String toString() {
        return "SessionConfigs(sessionEnabled=" + this.sessionEnabled + ", sessionSamplingRate=" + this.sessionSamplingRate + ", sessionRestartTimeout=" + this.sessionRestartTimeout + ", cacheDuration=" + this.cacheDuration + ", cacheUpdatedTime=" + this.cacheUpdatedTime + ')';
    }
}
