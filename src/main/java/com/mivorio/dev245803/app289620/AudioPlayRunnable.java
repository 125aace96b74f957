/*
 * Captures a service and a path so that service.play(path) runs later, whenever this Runnable is
 * executed.
 */
package com.mivorio.dev245803.app289620;

final class AudioPlayRunnable
  implements Runnable
{
  final AudioService service;
  final String path;

  AudioPlayRunnable(AudioService service, String path)
  {
    this.service = service;
    this.path = path;
  }

  @Override
  public final void run()
  {
    service.play(path);
  }
}
