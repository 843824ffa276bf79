package kpn.soft.dev.kpntunnel.cores;

/**
 * Hands each state to the last listener that was created with it.
 */
public class StateNotifier {
	private static StateListener listener;

	public StateNotifier(StateListener listener) {
		StateNotifier.listener = listener;
	}

	public static void notifyState(int state) {
		if(listener != null) {
			listener.onStateChanged(state);
		}
	}
}
