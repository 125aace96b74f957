package com.mivorio.dev245803.app289620;

public abstract interface AudioFocusCallback
{
  public abstract void onFocusGained();

  /**
   * true means the app may lower its volume instead of stopping.
   */
  public abstract void onFocusLost(boolean paramBoolean);
}
