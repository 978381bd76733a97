/*
 * One-method callback that AppActivity uses to start SDK initialisation after agreement.
 */
package com.lorranor.luan2;

/**
 * Called once the user has agreed to the privacy prompt.
 */
public interface AgreeCallback {
    void onOk();
}
