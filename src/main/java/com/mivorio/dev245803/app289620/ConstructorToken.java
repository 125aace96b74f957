/*
 * Empty marker object. Its byte constructor only delegates to the private no-argument one.
 */
package com.mivorio.dev245803.app289620;

public final class ConstructorToken
{
  ConstructorToken(byte paramByte)
  {
    this();
  }

  private ConstructorToken()
  {
  }
}
