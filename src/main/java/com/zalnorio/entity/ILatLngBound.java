/*
 * Empty interface that declares no members, so it acts only as a type.
 */
package com.zalnorio.entity;

public interface ILatLngBound {
}
