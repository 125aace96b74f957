/*
 * Holds one shared ConstructorToken, created when this class is initialized.
 */
package com.mivorio.dev245803.app289620;

final class ConstructorTokenHolder
{
  public static final ConstructorToken token = new ConstructorToken((byte)0);
}
