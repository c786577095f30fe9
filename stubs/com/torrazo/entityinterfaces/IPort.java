/* Stand-in for the host CAD tool's port of a connection point: only the members the generator calls. */
package com.torrazo.entityinterfaces;

public interface IPort {

    enum Direction {
        Input,
        Output,
        Bidir
    }

    enum VhdlType {
        STD_LOGIC,
        STD_LOGIC_VECTOR
    }

    boolean hasExtension(Class<?> clazz);

    <T> T getExtension(Class<T> clazz);

    String getName();

    Direction getDirection();

    int getWidth();

    String getVhdlWidthExpression();

    int getLowerBound();

    VhdlType getVhdlType();

    String getRole();
}
