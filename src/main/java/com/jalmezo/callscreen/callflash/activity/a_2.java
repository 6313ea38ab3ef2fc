/*
 * Declares an empty abstract class with no fields or methods.
 */
package com.jalmezo.callscreen.callflash.activity;

public abstract class a_2 {
}
