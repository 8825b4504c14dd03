/*
 * Static factories for bounded ArrayBlockingQueue instances; size is the fixed capacity, which the
 * JDK rejects below 1, and fair makes blocked threads wait in FIFO order.
 */
package com.melrotia.util;

import java.util.concurrent.ArrayBlockingQueue;

public class ArrayBlockingQueues {
    public static <E> ArrayBlockingQueue<E> newArrayBlockingQueue(int size) {
        return new ArrayBlockingQueue<>(size);
    }

    public static <E> ArrayBlockingQueue<E> newArrayBlockingQueue(int size, boolean fair) {
        return new ArrayBlockingQueue<>(size, fair);
    }
}
