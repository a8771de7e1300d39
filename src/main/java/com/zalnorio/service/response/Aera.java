/*
 * Empty class with no fields or methods, so its instances carry no data.
 */
package com.zalnorio.service.response;

public class Aera {


}
