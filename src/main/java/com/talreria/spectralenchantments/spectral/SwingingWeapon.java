package com.talreria.spectralenchantments.spectral;

/**
 * The swing state a spectral weapon exposes to its renderer: the live progress plus the style,
 * mirror and upswing that tell the swing how to move.
 */
public interface SwingingWeapon {
    /**
     * The swing's 0-1 progress from wind-up to follow-through, {@code -1} while at rest.
     */
    float attackProgress(float partial);

    /**
     * Which swing shape to play.
     */
    AttackStyle attackStyle();

    /**
     * Whether to play the swing reversed side to side.
     */
    boolean attackMirrored();

    /**
     * Fraction of the swing spent winding up before the snap begins.
     */
    float attackUpswing();
}
