/*
 * Section header item that returns the group label it was built with.
 */
package com.zalnorio.entity.impl;

import com.zalnorio.entity.ISection;

public class SectionItem implements ISection
{
    private final String group;

    public SectionItem(String group)
    {
        this.group = group;
    }

    @Override
    public String getSection()
    {
        return group;
    }

}
