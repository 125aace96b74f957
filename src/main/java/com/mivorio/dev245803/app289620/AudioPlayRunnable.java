package com.mivorio.dev245803.app289620;

final class AudioPlayRunnable
  implements Runnable
{
  final AudioService service;
  final String path;

  /**
   * Keeps the path so play runs with it later.
   */
  AudioPlayRunnable(AudioService paramAudioService, String paramString)
  {
    service = paramAudioService;
    path = paramString;
  }

  @Override
  public final void run()
  {
    service.play(path);
  }
}
