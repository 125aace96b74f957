/*
 * Receives audio focus changes. canDuck is true only for a transient loss that permits ducking.
 */
package com.mivorio.dev245803.app289620;

public interface AudioFocusCallback
{
  void onFocusGained();

  void onFocusLost(boolean canDuck);
}
