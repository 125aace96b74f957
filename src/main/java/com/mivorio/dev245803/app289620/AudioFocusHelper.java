package com.mivorio.dev245803.app289620;

import android.content.Context;
import android.media.AudioManager;

public final class AudioFocusHelper
  implements AudioManager.OnAudioFocusChangeListener
{
  AudioManager audioManager;
  AudioFocusCallback listener;

  public AudioFocusHelper(Context paramContext, AudioFocusCallback paramAudioFocusCallback)
  {
    // "audio" is Context.AUDIO_SERVICE.
    audioManager = (AudioManager)paramContext.getSystemService("audio");
    listener = paramAudioFocusCallback;
  }

  public final boolean abandonFocus()
  {
    return 1 == audioManager.abandonAudioFocus(this);
  }

  public final boolean requestFocus(int paramInt)
  {
    // Stream 3 is STREAM_MUSIC. The result is true only on AUDIOFOCUS_REQUEST_GRANTED (1).
    return 1 == audioManager.requestAudioFocus(this, 3, paramInt);
  }

  @Override
  public final void onAudioFocusChange(int paramInt)
  {
    if (listener != null)
    {
      switch (paramInt)
      {
      default:
        return;
      // -1 and -2 are a full and a transient loss. -3 is a transient loss where ducking is
      // allowed.
      case -1:
      case -2:
        listener.onFocusLost(false);
        return;
      case -3:
        listener.onFocusLost(true);
        return;
      // AUDIOFOCUS_GAIN falls out of the switch into onFocusGained. All other values are ignored.
      case 1:
      }
      listener.onFocusGained();
    }
  }
}
