/*
 * Contact page item that carries a section label string, as SectionItem does.
 */
package com.zalnorio.entity;

public interface ISection extends IContactPageItem
{
    String getSection();
}
