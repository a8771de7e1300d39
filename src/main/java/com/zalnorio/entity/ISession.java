/*
 * Concrete class with no fields, whose public constructor does nothing.
 */
package com.zalnorio.entity;

public class ISession {

    public ISession() {


    }

}
