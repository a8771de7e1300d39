/*
 * Memberless common type shared by contact, section and search items.
 */
package com.zalnorio.entity;

public interface IContactPageItem
{
}
