/*
 * Wraps the system AudioManager to request and abandon music-stream audio focus, registering
 * itself as the focus listener. It turns the system's focus change codes into AudioFocusCallback
 * calls.
 */
package com.mivorio.dev245803.app289620;

import android.content.Context;
import android.media.AudioManager;

public final class AudioFocusHelper
  implements AudioManager.OnAudioFocusChangeListener
{
  AudioManager audioManager;
  AudioFocusCallback listener;

  public AudioFocusHelper(Context context, AudioFocusCallback callback)
  {
    audioManager = (AudioManager)context.getSystemService(Context.AUDIO_SERVICE);
    listener = callback;
  }

  /**
   * True only when the system answers AUDIOFOCUS_REQUEST_GRANTED.
   */
  public final boolean abandonFocus()
  {
    return AudioManager.AUDIOFOCUS_REQUEST_GRANTED == audioManager.abandonAudioFocus(this);
  }

  /**
   * focusGain goes straight to requestAudioFocus, for example AudioManager.AUDIOFOCUS_GAIN. The
   * stream is fixed to STREAM_MUSIC.
   */
  public final boolean requestFocus(int focusGain)
  {
    return AudioManager.AUDIOFOCUS_REQUEST_GRANTED == audioManager.requestAudioFocus(this, AudioManager.STREAM_MUSIC, focusGain);
  }

  @Override
  public final void onAudioFocusChange(int focusChange)
  {
    // With no callback set, every focus change is ignored.
    if (listener != null)
    {
      // Permanent and transient losses both report canDuck false, and a can-duck loss reports
      // true. AUDIOFOCUS_GAIN falls through its empty case to onFocusGained, and any other code
      // returns without a call.
      switch (focusChange)
      {
      default:
        return;
      case AudioManager.AUDIOFOCUS_LOSS:
      case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT:
        listener.onFocusLost(false);
        return;
      case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK:
        listener.onFocusLost(true);
        return;
      case AudioManager.AUDIOFOCUS_GAIN:
      }
      listener.onFocusGained();
    }
  }
}
