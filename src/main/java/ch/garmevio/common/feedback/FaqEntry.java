package ch.garmevio.common.feedback;

/**
 * A question of the FAQ with its answer.
 */
public class FaqEntry {
	public final String question;
	public final String answer;

	public FaqEntry(String question, String answer) {
		this.question = question;
		this.answer = answer;
	}
}
