/*
 * Observable boolean flag: setState pushes into a BehaviorSubject that starts at false and replays
 * the latest value to each new subscriber.
 */
package com.netease.cc.common.rx2;

import io.reactivex.subjects.BehaviorSubject;

/**
 * 包含状态值
 */
public final class BooleanStateHolder {

    public BehaviorSubject<Boolean> stateSubject;

    public BooleanStateHolder() {
        stateSubject = BehaviorSubject.createDefault(false);
    }

    public final void setState(boolean state) {
        stateSubject.onNext(state);
    }
}
