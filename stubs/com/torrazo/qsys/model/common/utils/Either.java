/* Stand-in for the host CAD tool's Either: only the members the generator calls. */
package com.torrazo.qsys.model.common.utils;

import java.util.NoSuchElementException;

public final class Either<L, R> {

    private final L left;
    private final R right;
    private final boolean isRight;

    private Either(L left, R right, boolean isRight) {
        this.left = left;
        this.right = right;
        this.isRight = isRight;
    }

    public static <L, R> Either<L, R> left(L value) {
        return new Either<L, R>(value, null, false);
    }

    public static <L, R> Either<L, R> right(R value) {
        return new Either<L, R>(null, value, true);
    }

    public boolean isLeft() {
        return !isRight;
    }

    public boolean isRight() {
        return isRight;
    }

    public L left() {
        if (isRight) {
            throw new NoSuchElementException("Either holds a right value");
        }
        return left;
    }

    public R right() {
        if (!isRight) {
            throw new NoSuchElementException("Either holds a left value");
        }
        return right;
    }
}
