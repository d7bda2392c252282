/*
 * withNumber and setDuration return RiseNumberTextView for chaining; setOnEnd registers the end
 * callback and start begins.
 */
package com.jx885.coach.view;

public interface RiseNumberBase {
  public RiseNumberTextView withNumber(float number);

  public RiseNumberTextView withNumber(int number);

  public RiseNumberTextView setDuration(long duration);

  public void setOnEnd(RiseNumberTextView.EndListener callback);

  public void start();
}
