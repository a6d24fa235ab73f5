/*
 * Emits each click on a set of registered views as an RxJava stream of the clicked View. Views
 * must be added before subscribing, because call only wires the views in the list at that moment.
 */
package com.eldero.sunred.camera;

import android.view.View;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import rx.Observable;
import rx.Subscriber;
import rx.android.MainThreadSubscription;

public class ViewClickOnSubscribe implements Observable.OnSubscribe<View> {

    private List<View> clickViews = new ArrayList<View>();

    public void addOnClickListener(View clickView) {
        clickViews.add(clickView);
    }

    @Override
    public void call(final Subscriber<? super View> subscriber) {
        View.OnClickListener itemListener = new View.OnClickListener() {
            @Override
            public void onClick(View myView) {
                // Drops clicks that arrive after unsubscription but before the listeners are
                // removed.
                if (!subscriber.isUnsubscribed()) {
                    subscriber.onNext(myView);
                }
            }
        };
        for (View mclickView : clickViews) {
            mclickView.setOnClickListener(itemListener);
        }
        // On unsubscribe, on the main thread, each listener is cleared and the list is emptied, so
        // a later subscription wires nothing until views are added again.
        subscriber.add(new MainThreadSubscription() {
            @Override
            protected void onUnsubscribe() {
                for (Iterator<View> it = clickViews.iterator(); it.hasNext(); ) {
                    View mClickItemView = it.next();
                    mClickItemView.setOnClickListener(null);
                    it.remove();
                }
            }
        });
    }
}
