package com.obsaria.poputchik.server;

// Базовый объект для реализации любых операций связанных с работой с сервером
public abstract class Command {
    public static final String REQUEST_ID_KEY = "request_id";
    public static final String REQUEST_ERROR_KEY  = "request_error";
    public static final String KEY_TEXT = "TEXT";

    public static final int STATUS_REQUEST_ABORTED = -1234;

    // SUPER-комманда, в список которой вхоит данная команда
    private SuperCommand mSuperCmd;

    // Данное поле показывает выполняется ли комманда в настоящее время (АСИНХРОННО!)
    private volatile boolean isRunning;

    public void setSuperCommand(SuperCommand sc) {
        mSuperCmd = sc;
    }

    public SuperCommand getSuperCommand() {
        return mSuperCmd;
    }

    public boolean isAnotherThread() {
        return true;
    }

    /* ОБЩЕЕ */

    public boolean run() {
        // doRun runs synchronously on the calling thread; the flag lets cancel from another thread
        // reach doCancel only during that time.
        isRunning = true;
        boolean result = doRun();
        isRunning = false;
        return result;
    }
    protected abstract boolean doRun();

    // Можно вызывать из любого потока
    public void cancel() {
        if (isRunning) {
            // The flag is cleared first, so a repeated cancel during the same run does nothing.
            isRunning = false;
            doCancel();
        }
    }
    protected abstract void doCancel();
 }
