/* Stand-in for the host CAD tool's Quartus edition information: only the members the generator calls. */
package com.torrazo.infrastructure.common;

public class QuartusPrime {

    private static final QuartusPrime INSTANCE = new QuartusPrime(false);

    private final boolean pro;

    private QuartusPrime(boolean pro) {
        this.pro = pro;
    }

    public static QuartusPrime instance() {
        return INSTANCE;
    }

    public boolean isPro() {
        return pro;
    }
}
