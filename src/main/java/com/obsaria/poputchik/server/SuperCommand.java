package com.obsaria.poputchik.server;

import android.os.Handler;

import com.obsaria.poputchik.utils.Utils;

import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

// Супер комманда, состоит из списка команд
public class SuperCommand {
    /**
     * Normal sequence numbers count up from 0, and out-of-order ones count down from -1, so the
     * two ranges never meet.
     */
    private static AtomicInteger sSeqNum = new AtomicInteger(0);
    private static AtomicInteger sNegSeqNum = new AtomicInteger(-1);

    public static final Comparator<SuperCommand> PRIORITY_COMPARATOR = new Comparator<SuperCommand>() {
        @Override
        public int compare(SuperCommand c1, SuperCommand c2) {
        // Sorts by ascending sequence number and never returns 0. Out-of-order commands, being
        // negative, come before all others, and the most recently marked one comes first.
        return (c1.mSeqNum > c2.mSeqNum) ? 1 : -1;
        }
    };

    private int mSeqNum = sSeqNum.getAndIncrement();

    // Внутреннее состояние комманды
     // Список команд, который нужно выполнить
    private List<Command> list;
    // Общее хранилище, в котором одна сущность читает сообщение,
    // которое было записано предыдущей
    private HashMap<String, Object> storage;
    // Индекс текущей команды.
    // Перед выполнением любой команды isPreCommandSucceed должен быть равен true
    private int commandIndex = 0;
    private int commandLast = 0;
    // Предыдущая комманда выполнилась успешно
    private boolean isPreCommandSucceed = true;

    /**
     * A no-op client, so results are dropped until setClient is called.
     */
    private Client mClient = new Client() {
        @Override
        public void onResult(SuperCommand sc, boolean success) {

        }
    };

    private Handler handler;

    /**
     * Volatile because cancel reads it from a thread other than the one inside run.
     */
    private volatile Command mRunningCommand;

    /**
     * Must be called before run, since run asserts the storage map exists; it also lets the same
     * command list be run again from the start.
     */
    public void reset() {
        commandIndex = 0;
        commandLast = 0;
        isPreCommandSucceed = true;
        storage = new HashMap<>();
    }

    /**
     * Runs the commands one after another on the calling thread. Each success calls onCommandDone,
     * which calls run again for the next index, and the client is told once: true after the last
     * command succeeds, false at the first failure. An empty list gives a last index of -1, so it
     * reports false.
     */
    public void run() {
        commandLast = getList().size() - 1;

        Utils.asssert(getStorage() != null && getList() != null);
        if (isPreCommandSucceed && (commandIndex <= commandLast)) {
            mRunningCommand = getList().get(commandIndex);
            mRunningCommand.setSuperCommand(this);
            onCommandDone(mRunningCommand.run());
            mRunningCommand = null;
        }
        else {
            onResult(false);
        }
    }

    public void cancel() {
        if (mRunningCommand != null) {
            mRunningCommand.cancel();
        }
    }

    private void onResult(boolean success) {
        mClient.onResult(this, success);
    }

    private void onCommandDone(boolean success) {
        // The index advances before the success check, so after a failure it already points past
        // the failed command.
        commandIndex++;

        if (success) {
            if (commandIndex <= commandLast) {
                run();
            }
            else {
                onResult(true);
            }
        }
        else {
            onResult(false);
        }
    }

    /* Сеттеры и геттеры */

    public void setClient(Client c) {
        Utils.notNull(c);
        mClient = c;
    }

    public Client getClient() {
        return mClient;
    }

    /**
     * Uses the runtime class, so each subclass gets its own tag.
     */
    public String getTag() {
        return this.getClass().getSimpleName();
    }

    public HashMap<String, Object> getStorage() {
        return storage;
    }

    public void setStorage(HashMap<String, Object> storage) {
        this.storage = storage;
    }

    public List<Command> getList() {
        return list;
    }

    public void setList(List<Command> list) {
        this.list = list;
    }

    public Handler getHandler() {
        return handler;
    }

    public void setHandler(Handler handler) {
        this.handler = handler;
    }

    public void setOutOfOrder() {
        // Moves this command ahead of all normally numbered ones under PRIORITY_COMPARATOR.
        mSeqNum = sNegSeqNum.getAndDecrement();
    }

    public int getSeqNum() {
        return mSeqNum;
    }

    // Интерфейс описывающий callback
    public interface Client {
        void onResult(SuperCommand sc, boolean success);
    }
}
