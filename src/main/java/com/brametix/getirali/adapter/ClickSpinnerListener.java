/*
 * Single no-argument callback that implementers use to react to a spinner click.
 */
package com.brametix.getirali.adapter;

public abstract interface ClickSpinnerListener
{
  public abstract void ClickSpinner();
}
