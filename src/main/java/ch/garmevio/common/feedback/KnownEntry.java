package ch.garmevio.common.feedback;

/**
 * A known issue of the app.
 */
public class KnownEntry {
}
