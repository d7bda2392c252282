/*
 * Callback contract for reporting a title, a progress state, and a result.
 */
package com.jx885.coach.ui.web;

public interface WebInterface {
    public void setTitle(String title);

    public void setProgress(boolean progress);

    public void result(String result);
}
