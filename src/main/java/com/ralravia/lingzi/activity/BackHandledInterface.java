/*
 * Declares one callback that receives a BackHandledFragment as the selected fragment.
 */
package com.ralravia.lingzi.activity;

public interface BackHandledInterface {
    public abstract void setSelectedFragment(BackHandledFragment selectedFragment);
}
