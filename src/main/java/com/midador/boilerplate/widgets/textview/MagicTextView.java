/*
 * Declares an empty class with no fields, constructors or methods.
 */
package com.midador.boilerplate.widgets.textview;

public class MagicTextView {
}
