/*
 * Code values for whether a favorites button saves or deletes.
 */
package com.peltatec.androidapp.object.interfaces;

public interface FavoritesButtonType {
    String SAVE = "0";
    String DELETE = "1";
}
