/*
 * Replacement for the VPN engine's status hub (the engine is not served anywhere): keeps the current
 * state, starting at "NOPROCESS", and passes each update to the state listeners. A new state
 * listener is told the current state at once. Byte-count listeners are kept; the stand-in tunnel
 * carries no traffic to count.
 */
package de.blinkt.openvpn.core;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class VpnStatus {
    public interface ByteCountListener {
        void updateByteCount(long in, long out, long diffIn, long diffOut);
    }

    public interface StateListener {
        void updateState(String state, String logmessage, int localizedResId, ConnectionStatus level);

        void setConnectedVPN(String uuid);
    }

    private static final List<StateListener> stateListeners = new CopyOnWriteArrayList<>();
    private static final List<ByteCountListener> byteCountListeners = new CopyOnWriteArrayList<>();
    private static String state = "NOPROCESS";
    private static String logmessage = "";
    private static int localizedResId = 0;
    private static ConnectionStatus level = ConnectionStatus.LEVEL_NOTCONNECTED;

    public static synchronized void addStateListener(StateListener listener) {
        stateListeners.add(listener);
        listener.updateState(state, logmessage, localizedResId, level);
    }

    public static void removeStateListener(StateListener listener) {
        stateListeners.remove(listener);
    }

    /**
     * Only stored; the library's hub also gives a new listener the last byte counts at once.
     */
    public static void addByteCountListener(ByteCountListener listener) {
        byteCountListeners.add(listener);
    }

    public static void removeByteCountListener(ByteCountListener listener) {
        byteCountListeners.remove(listener);
    }

    /** The engine's state update: stored as the current state and passed to every state listener. */
    public static synchronized void updateState(String newState, String message, int resId, ConnectionStatus newLevel) {
        state = newState;
        logmessage = message;
        localizedResId = resId;
        level = newLevel;
        // This hub never calls setConnectedVPN; the library's hub does when the connected profile
        // changes.
        for (StateListener listener : stateListeners) {
            listener.updateState(newState, message, resId, newLevel);
        }
    }
}
