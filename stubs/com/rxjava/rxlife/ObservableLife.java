// Stand-in for RxLife's ObservableLife (not served): subscriptions disposed when the owner's lifecycle is destroyed.
package com.rxjava.rxlife;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleEventObserver;
import androidx.lifecycle.LifecycleOwner;

import java.util.function.Function;

import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.disposables.CompositeDisposable;
import io.reactivex.rxjava3.disposables.Disposable;
import io.reactivex.rxjava3.functions.Consumer;

public final class ObservableLife<T> {
    private final Observable<T> upstream;
    private final LifecycleOwner owner;

    ObservableLife(Observable<T> upstream, LifecycleOwner owner) {
        this.upstream = upstream;
        this.owner = owner;
    }

    public Disposable subscribe(Consumer<? super T> onNext) {
        return bind(observable -> observable.subscribe(onNext));
    }

    public Disposable subscribe(Consumer<? super T> onNext, Consumer<? super Throwable> onError) {
        return bind(observable -> observable.subscribe(onNext, onError));
    }

    /** Must be called on the main thread, as Lifecycle observers are. */
    private Disposable bind(Function<Observable<T>, Disposable> subscriber) {
        Lifecycle lifecycle = owner.getLifecycle();
        if (lifecycle.getCurrentState() == Lifecycle.State.DESTROYED) return Disposable.disposed();
        CompositeDisposable subscription = new CompositeDisposable();
        LifecycleEventObserver observer = (source, event) -> {
            if (event == Lifecycle.Event.ON_DESTROY) subscription.dispose();
        };
        lifecycle.addObserver(observer);
        subscription.add(subscriber.apply(upstream.doFinally(() -> lifecycle.removeObserver(observer))));
        return subscription;
    }
}
