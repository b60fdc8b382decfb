/*
 * Declares an empty class with no fields, constructors or methods.
 */
package com.midador.boilerplate.ads;

public class StartAppAdManager {
}
