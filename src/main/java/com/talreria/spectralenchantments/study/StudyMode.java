/*
 * Names the two lectern rituals, and gives the lowercase name used to build their translation
 * keys.
 */
package com.talreria.spectralenchantments.study;

import net.minecraft.util.StringRepresentable;

public enum StudyMode implements StringRepresentable
{
    STUDYING("studying"),
    COPYING("copying");

    private final String name;

    StudyMode(final String name)
    {
        this.name = name;
    }

    @Override
    public String getSerializedName()
    {
        return name;
    }
}
