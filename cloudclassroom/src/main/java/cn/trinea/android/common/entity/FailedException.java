/*
 * A checked throwable carrying only a message and no cause.
 */
package cn.trinea.android.common.entity;

public class FailedException extends Throwable {
	private static final long serialVersionUID = 1L;

	public FailedException(String message) {
		super(message);
	}
}
