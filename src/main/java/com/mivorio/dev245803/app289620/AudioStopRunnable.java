/*
 * Captures a service and a path so that service.stop(path) runs later, whenever this Runnable is
 * executed.
 */
package com.mivorio.dev245803.app289620;

final class AudioStopRunnable
  implements Runnable
{
  final AudioService service;
  final String path;

  AudioStopRunnable(AudioService service, String path)
  {
    this.service = service;
    this.path = path;
  }

  @Override
  public final void run()
  {
    service.stop(path);
  }
}
