/*
 * Memberless subtype of IContactPageItem, which ContactItem implements.
 */
package com.zalnorio.entity;

public interface IContactItem extends IContactPageItem
{
}
