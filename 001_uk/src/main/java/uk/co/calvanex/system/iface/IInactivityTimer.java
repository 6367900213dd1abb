/*
 * A timer contract: reset it, switch its active flag, and get or set its integer timeout.
 */
package uk.co.calvanex.system.iface;

public interface IInactivityTimer {
    void resetTimer();

    boolean getTimerActive();

    void setTimerActive(boolean timerActive);

    int getTimeout();

    void setTimeout(int timeout);
}
