/*
 * Declares no methods; LooperThread keeps a reference of this type as its listener.
 */
package com.garbedex.joikushare;

public interface WorkerCallback {
}
