package uk.co.calvanex.system.iface;

/**
* This interfaces defines a replay method that can be implmenented to do replays in the test plugin.
 */
public interface IReplayRecording {
  /**
   * Replays the single recorded input i.
   */
  void replay(IInput i);
}
