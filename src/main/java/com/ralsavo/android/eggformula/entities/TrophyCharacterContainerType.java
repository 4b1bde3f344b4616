/*
 * Lists the egg containers a trophy character can use, and None for no container. Each one holds a
 * fixed int code.
 */
package com.ralsavo.android.eggformula.entities;

public enum TrophyCharacterContainerType {

    None(0),
    EggBlueDots(1),
    EggGreenDots(2),
    EggBrownDots(3),
    EggBlueDots2(4),
    EggGreenStripe(5),
    EggPinkWhiteBrown(6),
    EggFlowers(7);

    /**
     * The codes run from 0 to 7 in declaration order.
     */
    private final int value;

    private TrophyCharacterContainerType(int value) {
        this.value = value;
    }

    /**
     * @return The int value for this ContainerType object
     */
    public int getValue() {
        return value;
    }

}
