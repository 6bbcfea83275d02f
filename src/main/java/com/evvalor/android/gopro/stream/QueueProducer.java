/*
 * Turns a BlockingQueue into a source for an Observable. call keeps polling while subscriber.c()
 * is false and hands each element it takes to subscriber.a. Elements come out in queue order, and
 * each one is delivered to only one subscriber.
 */
package com.evvalor.android.gopro.stream;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;

import rx.Observable;
import rx.Subscriber;

public class QueueProducer<QueueType> implements Observable.OnSubscribe<QueueType> {
    protected BlockingQueue<QueueType> queue;

    public QueueProducer(BlockingQueue<QueueType> queue) {
        this.queue = queue;
    }

    @Override
    public void call(Subscriber<? super QueueType> subscriber) {
        while (!subscriber.c()) {
            try {
                // The 500 ms poll timeout rechecks the loop condition at least twice a second,
                // even when the queue stays empty. A null result only means the wait timed out.
                QueueType packet = queue.poll(500, TimeUnit.MILLISECONDS);
                if (packet != null) {
                    subscriber.a(packet);
                }
            } catch (InterruptedException e) {
                // An interrupt is printed and the loop carries on.
                e.printStackTrace();
            }
        }
    }
}
