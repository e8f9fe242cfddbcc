/*
 * Callback that a CountDownView invokes when its countdown reaches zero.
 */
package bkp.game3824.inc;

public interface CountDownViewListener {
	public void CountDownComplete();
}
