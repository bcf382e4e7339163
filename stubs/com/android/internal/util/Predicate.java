// Stand-in for the platform's hidden Predicate, which SDK 35 no longer holds and Fresco 1.5.0 calls.
package com.android.internal.util;

public interface Predicate<T> {
    boolean apply(T t);
}
