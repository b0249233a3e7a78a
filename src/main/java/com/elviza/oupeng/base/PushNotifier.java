package com.elviza.oupeng.base;

import java.util.Observable;

/**
 * Tells its observers of each push, with the number of pushes, while reception is on.
 */
public class PushNotifier extends Observable {
    private boolean reception = true;

    public void setReception(boolean reception) {
        this.reception = reception;
    }

    public void notifyPush(int count) {
        if (reception) {
            setChanged();
            notifyObservers(count);
        }
    }
}
